/*
 * Shows one shop's detail page: it reads a shop id from the launching Intent, fetches the shop
 * info, stylists and sale items in one GET request, and caches the parsed beans in shopAlldatas. A
 * Handler on the main looper then fills the header, the stylist grid and the sale list from that
 * map. Tapping a stylist opens a PopupWindow and sends a second request that fills it with the
 * avatar, up to four article tiles and a follow button. The follow button drives attHttp, which
 * updates the label that the next tap reads. The shop and stylist requests share one handle, so
 * starting either cancels whichever is still pending.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.product.adapter.CuterHairAdapter;
import com.zalnelix.phone.android.makeupsecond.product.adapter.DiscountAdapter;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.HairCuterBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.HairCuterDetailBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.NearShopBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ShopInfoBean;
import com.zalnelix.phone.android.makeupsecond.product.view.CusListView;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情
 */
public class NearShopActivity extends BaseActivity {
	@ViewInject(R.id.shp_name)
	private TextView shp_name;
	@ViewInject(R.id.no_tip) //特卖响应店铺详情页面，展现数据的列表为空时候的提示文字
	private TextView no_tip;

	@ViewInject(R.id.cuter_grid) //发型师列表grid
	private MyGridView cuter_grid;
	@ViewInject(R.id.discountList) //特卖列表
	private CusListView discountList;
	@ViewInject(R.id.call_someone) //拨打电话图标
	private ImageView call_someone;
	@ViewInject(R.id.scroll) //滚动的整个页面
	private ScrollView scroll;

	@ViewInject(R.id.pic_count) //包含图片的数量
	private TextView pic_count;

	@ViewInject(R.id.ma_pic) //店铺主图
	private ImageView ma_pic;


	@ViewInject(R.id.shop_addres) //包含店铺地址
	private TextView shop_addres;

	@ViewInject(R.id.shop_phone) //店铺电话
	private TextView shop_phone;

	@ViewInject(R.id.consum) //消费的多少
	private TextView consum;

	@ViewInject(R.id.base_progressbar111) //店铺主图加载进度
	private ProgressBar base_progressbar111;
	@ViewInject(R.id.cuter_icon) //左边查看发型师所有、部分的图标
	private ImageView cuter_icon;

	@ViewInject(R.id.more_cuter) //右边查看所有发型师
	private TextView more_cuter;

	@ViewInject(R.id.shop_imge1) //店铺图片区域
	private FrameLayout shop_imge1;

	@ViewInject(R.id.no_haircuter) //如果店铺中没有发型师，显示的文字
	private TextView no_haircuter;


	private LinearLayout request_error_layout; //请求错误layout
	private LinearLayout loading_layout; //加载中layout

	/**
	 * Handle of the latest follow or unfollow request; attHttp cancels it before sending a new
	 * one, so only the last tap's result updates the button.
	 */
	HttpHandler<String> attHandler;

	private final int row = 100; //分页模式，表示每页最多多少数据
	/**
	 * Page size for the sale list, sent as grupn_row next to row in the shop request; both pages
	 * start at 0 and no later page is ever requested.
	 */
	private final int grupn_row = 100;

	/**
	 * Filled by loadDatas under the keys "shop_info" (ShopInfoBean), "hairstyle_list"
	 * (List<HairCuterBean>) and "grupn_list" (List<DiscountBean>), and read back by the Handler
	 * and the main picture click.
	 */
	private HashMap<String, Object> shopAlldatas = new HashMap<String, Object>(); //保存这次请求的所有数据
	private ImageLoader imageloader;
	private DisplayImageOptions options; //加载图片显示形状

	private int screemwidth = 0; //屏幕宽高
	private int screemheight = 0;

	/**
	 * Every parsed stylist in server order. The more_cuter toggle slices this list to collapse or
	 * expand the grid. loadDatas only appends to it and never clears it.
	 */
	private List<HairCuterBean> tmp1 = new ArrayList<HairCuterBean>(); //当前存储所有发型师数据
	private boolean isfull = false; //是否展开显示全部发型师
	/**
	 * Filled by getLocationOnScreen with the x and y of the tapped stylist's head view, in screen
	 * pixels.
	 */
	private int[] loaction = new int[2]; //弹出头像框的位置

	/**
	 * The popup for the most recent stylist tap; a new window is built on each tap and replaces
	 * this reference.
	 */
	private PopupWindow popupWindow;
	/**
	 * Content view of the current popup. The stylist request callback looks up its children here,
	 * so it always fills whichever popup was inflated last.
	 */
	private View view1;
	/**
	 * Popup anchor in screen pixels: the head view's screen position plus half the tapped item's
	 * width (posx) or height (posy).
	 */
	private int posx = 0;
	private int posy = 0;

	private DiscountAdapter ada; //这次加载的特卖产品
	private CuterHairAdapter ada1; //发型师列表适配器
	private String shop_id;
	private View parent;
	private CommonDialog ydDialog = null;
	/**
	 * The follow TextView in the current popup; attHttp rewrites its text and background after a
	 * successful follow or unfollow.
	 */
	private TextView oth_att_btn;
	/**
	 * Id of the last tapped stylist; the follow click handler reads this field, not a value
	 * captured when the popup was built.
	 */
	private String hairstyle_uid;
	/**
	 * Shared by loadDatas and loadhaircuterDatas, so starting either request cancels a pending one
	 * from the other.
	 */
	private HttpHandler httphandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearshopdetail);
		// Injection must run before any @ViewInject field is touched by the later steps.
		ViewUtils.inject(this);
		// shop_id must be read before initloadDatas, which skips the request when it is null or
		// empty.
		getintent();
		// initView measures the screen and builds imageloader, options and the dialog, which the
		// request callbacks and initView1 use later.
		initView();
		initloadDatas();
		initView1();
	}

	private void initView1() {
		// Makes the shop picture area half as tall as the screen is wide: a 1080-pixel-wide screen
		// gives a full-width box 540 pixels high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screemwidth / 2);
		shop_imge1.setLayoutParams(lp);


		// Toggles the stylist grid between its first four entries and the full list, swapping the
		// arrow icon. With 6 stylists, collapsing shows 4 and expanding shows 6.
		more_cuter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isfull) {
					//收起，只显示前4个发型师
					if (tmp1.size() > 4) {
						// subList is a view backed by tmp1, not a copy.
						ada1.setDatas(tmp1.subList(0, 4));
					} else {
						ada1.setDatas(tmp1);
					}

					cuter_icon.setImageResource(R.drawable.downdown);
					ada1.notifyDataSetChanged();
					isfull = false;
				} else {
					//点击后，将图标变成收缩的
					cuter_icon.setImageResource(R.drawable.upup);
					ada1.setDatas(tmp1);
					ada1.notifyDataSetChanged();
					isfull = true;
				}
			}
		});

		//点击显示店铺图片
		ma_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on the shop request having stored "shop_info"; the picture string is
				// passed as-is to ShowPictrueActivity under "shop_pic".
				ShopInfoBean tmp = (ShopInfoBean) shopAlldatas.get("shop_info");
				String shop_pic = tmp.getShop_pic();
				// An empty picture string opens nothing.
				if (!"".equals(shop_pic)) {
					Intent intent = new Intent(NearShopActivity.this, ShowPictrueActivity.class);
					intent.putExtra("shop_pic", shop_pic);
					startActivity(intent);
				}
			}
		});
	}


	//获取intent值
	private void getintent() {
		// Null when the caller passed no "shop_id" extra; initloadDatas checks for this.
		shop_id = getIntent().getStringExtra("shop_id");
	}

	private void initView() {
		TextView title_txt = ((TextView) findViewById(R.id.title_txt));
		title_txt.setText("店铺详情");
		// This title-bar button is reused as a back button that only closes the page.
		ImageButton bt = (ImageButton) findViewById(R.id.main_reload);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt.setVisibility(View.VISIBLE);
		request_error_layout = (LinearLayout) findViewById(R.id.request_error_layout);
		// Both status layouts start hidden; the shop request's onStart, onSuccess and onFailure
		// callbacks switch them.
		request_error_layout.setVisibility(View.GONE);

		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);

		// Screen pixels read once here; initView1 and the popup sizing scale from screemwidth.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screemwidth = metric.widthPixels; // 屏幕宽度（像素）
		screemheight = metric.heightPixels; // 屏幕高度（像素）


		discountList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each sale row view carries its DiscountBean as its tag, set outside this class,
				// and the grupn_id is read from it.
				DiscountBean bean = (DiscountBean) view.getTag();
				String grupn_id = bean.getGrupn_id();
				String uid = PreferenceUtil.getAgency(NearShopActivity.this).getShared(NearShopActivity.this, "login_userid", "");
				// Without a stored login id, the tap opens the login page instead of the sale
				// detail.
				if (uid != null && !"".equals(uid)) {
					Intent intent = new Intent(NearShopActivity.this, DiscountDetailActivity.class);
					intent.putExtra("grupn_id", grupn_id);
					intent.putExtra("uid", uid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(NearShopActivity.this, UserLoginActivity.class);
					startActivity(intent);
				}

			}
		});


		cuter_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取点击头像
				HairCuterBean tmp = (HairCuterBean) view.getTag();
				// Kept in a field because the follow button's click handler later reads this id to
				// know whom to follow.
				hairstyle_uid = tmp.getId();


				//1、弹出view

				LinearLayout vi = ((LinearLayout) view);
				// Only the head image's position is used, not the whole cell's, so the popup opens
				// over the avatar.
				vi.findViewById(R.id.cuter_hed).getLocationOnScreen(loaction);
				// Example: head at x 300, y 800 in a 200 by 240 cell gives posx 400 and posy 920.
				posx = vi.getWidth() / 2 + loaction[0];
				posy = vi.getHeight() / 2 + loaction[1];
				// A new popup layout is inflated on every tap, so nothing from a previous stylist
				// carries over.
				view1 = getLayoutInflater().inflate(R.layout.popupwindow, null);

				view1.setLayoutParams(new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				view1.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				final ImageView hair_head_img = (ImageView) view1.findViewById(R.id.hair_head_img); //头像
				// Avatar side is 12% of the screen width: 129 pixels on a 1080-pixel screen (1080
				// × 0.12 = 129.6, truncated by the cast).
				hair_head_img.getLayoutParams().width = (int) (screemwidth * 0.12);
				hair_head_img.getLayoutParams().height = (int) (screemwidth * 0.12);
				final ImageView imgg1 = (ImageView) view1.findViewById(R.id.imgg1); //条目框1
				final ImageView imgg2 = (ImageView) view1.findViewById(R.id.imgg2); //条目框2
				final ImageView imgg3 = (ImageView) view1.findViewById(R.id.imgg3); //条目框3
				final ImageView imgg4 = (ImageView) view1.findViewById(R.id.imgg4); //条目框4

				// Each article tile is a square of 20% of the screen width: 216 pixels on a
				// 1080-pixel screen.
				imgg1.getLayoutParams().height = (int) (screemwidth * 0.2);
				imgg1.getLayoutParams().width = (int) (screemwidth * 0.2);
				imgg2.getLayoutParams().height = (int) (screemwidth * 0.2);
				imgg2.getLayoutParams().width = (int) (screemwidth * 0.2);
				imgg3.getLayoutParams().height = (int) (screemwidth * 0.2);
				imgg3.getLayoutParams().width = (int) (screemwidth * 0.2);
				imgg4.getLayoutParams().height = (int) (screemwidth * 0.2);
				imgg4.getLayoutParams().width = (int) (screemwidth * 0.2);

				ImageView img = (ImageView) view1.findViewById(R.id.arraw_up); //上下三角
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
				// Shifts the arrow left by its own measured width from posx, so it points at the
				// tapped avatar.
				param.leftMargin = posx - img.getMeasuredWidth();
				popupWindow = new PopupWindow(NearShopActivity.this);

				popupWindow.setContentView(view1);
				// Full screen width and content height; only the vertical offset posy varies
				// between taps.
				popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
				popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set so that setOutsideTouchable lets a tap outside the
				// window dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				// Inside this listener, the name parent refers to the onItemClick parameter (the
				// grid), so showAtLocation below is anchored to the grid, not to this field.
				NearShopActivity.this.parent = view;

				//点击关闭图标关闭弹窗
				ImageView cuter_img_close = (ImageView) view1.findViewById(R.id.cuter_img_close);
				cuter_img_close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						popupWindow.dismiss();

					}
				});
				// The window is shown empty at once; its avatar, name, articles and follow button
				// are filled when the stylist request returns.
				popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, posx, posy);

				// Not logged in, this call opens the login page and dismisses the popup just
				// shown.
				loadhaircuterDatas(hairstyle_uid);
			}
		});


		// Shared loader and plain square options for the main shop picture; the popup builds its
		// own round and square options per request.
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.white_no)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// One dialog is reused for every follow or unfollow request; attHttp changes its message
		// before showing it.
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在加载数据");

	}


	//加载发型师的信息
	void loadhaircuterDatas(String hairstyle_uid) {

		// Reads the stored login id; an empty or null value takes the else branch, which sends no
		// request.
		final String uid = PreferenceUtil.getAgency(this).getShared(NearShopActivity.this, "login_userid", "");
		if (!(uid == null || "".equals(uid))) {

			// Both ids are put into the query string by MessageFormat with no encoding.
			String url = MessageFormat.format("http://api.shop.example/new/api/index.php/lbs_api/shop_hairstyle?hairstyle_uid={0}&uid={1}", hairstyle_uid, uid);
			HttpUtils http = new HttpUtils(30 * 1000);
			// Cancels any shop or stylist request still in flight, because both use httphandler.
			if (httphandler != null) {
				httphandler.cancel(true);
			}
			httphandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Null or empty bodies and HTTP failures leave the popup as inflated, with no
					// message.
					if (responseInfo.result != null && !"".equals(responseInfo.result)) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							// Unlike the shop request, any non-empty code is accepted here, and
							// the body must contain a "data" object.
							if (!"".equals(code) && code != null) {

								JSONObject data = json.getJSONObject("data");
								Gson gson = new Gson();

								// Gson maps the data object to HairCuterDetailBean: avatar,
								// nickname, Elf_like count, article list and a relate flag.
								HairCuterDetailBean tmp = gson.fromJson(data.toString(), HairCuterDetailBean.class);
								//加载头像图片（圆形）
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnFail(R.drawable.white_no)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.displayer(new RoundedBitmapDisplayer(90))
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();

								// Square options for article tiles; the avatar options above round
								// the corners with a radius of 90.
								DisplayImageOptions options1 = new DisplayImageOptions.Builder()
										.showImageOnFail(R.drawable.white_no)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();

								final ImageView hair_head_img = (ImageView) view1.findViewById(R.id.hair_head_img);
								// The URL is kept under tag_first so the completion listener can
								// tell whether an avatar address came with the data.
								hair_head_img.setTag(R.id.tag_first, tmp.getAvatar());
								// When onLoadingComplete finds no URL in tag_first, it swaps in
								// the default avatar and background.
								imageloader.displayImage(tmp.getAvatar(), hair_head_img, options, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
									}

									@Override
									public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									}

									@Override
									public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
										String ur = (String) ((ImageView) arg1).getTag(R.id.tag_first);
										if (ur == null) {
											((ImageView) arg1).setImageResource(R.drawable.user_avar_bg);
											//设置背景
											((ImageView) arg1).setBackgroundResource(R.drawable.mail_user_icon);
										}
									}

									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
									}
								});
								// The plain tag is separate from the tag_first key, so the stylist
								// id can sit next to the avatar URL; a click opens that user's
								// home page.
								hair_head_img.setTag(tmp.getId());
								hair_head_img.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(NearShopActivity.this, UserPerHomePageActivity.class);
										String str = (String) v.getTag();
										// With no id on the avatar, the tap does nothing.
										if (str != null && !"".equals(str)) {
											intent.putExtra("otheruid", str);
											startActivity(intent);
										}
									}
								});

								TextView nick_name = (TextView) view1.findViewById(R.id.nick_name);
								nick_name.setText(tmp.getNickname());

								TextView guanzhudu = (TextView) view1.findViewById(R.id.guanzhudu);
								guanzhudu.setText(tmp.getElf_like());

								ImageView imgg1 = (ImageView) view1.findViewById(R.id.imgg1);
								ImageView imgg2 = (ImageView) view1.findViewById(R.id.imgg2);
								ImageView imgg3 = (ImageView) view1.findViewById(R.id.imgg3);
								ImageView imgg4 = (ImageView) view1.findViewById(R.id.imgg4);

								// Fills as many tiles as there are articles, in order, each
								// opening its own article. Only counts 1 to 4 have a case, and
								// tiles beyond the count stay blank since the popup is freshly
								// inflated.
								if (tmp.getArticle_arr().size() != 0) {

									switch (tmp.getArticle_arr().size()) {
										case 1:
											imageloader.displayImage(tmp.getArticle_arr().get(0).getImg_full(), imgg1, options1);
											imgg1.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(0).getArticle_id()));
											break;
										case 2:
											imageloader.displayImage(tmp.getArticle_arr().get(0).getImg_full(), imgg1, options1);
											imageloader.displayImage(tmp.getArticle_arr().get(1).getImg_full(), imgg2, options1);
											imgg1.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(0).getArticle_id()));
											imgg2.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(1).getArticle_id()));

											break;
										case 3:
											imageloader.displayImage(tmp.getArticle_arr().get(0).getImg_full(), imgg1, options1);
											imageloader.displayImage(tmp.getArticle_arr().get(1).getImg_full(), imgg2, options1);
											imageloader.displayImage(tmp.getArticle_arr().get(2).getImg_full(), imgg3, options1);
											imgg1.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(0).getArticle_id()));
											imgg2.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(1).getArticle_id()));
											imgg3.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(2).getArticle_id()));

											break;
										case 4:
											imageloader.displayImage(tmp.getArticle_arr().get(0).getImg_full(), imgg1, options1);
											imageloader.displayImage(tmp.getArticle_arr().get(1).getImg_full(), imgg2, options1);
											imageloader.displayImage(tmp.getArticle_arr().get(2).getImg_full(), imgg3, options1);
											imageloader.displayImage(tmp.getArticle_arr().get(3).getImg_full(), imgg4, options1);

											imgg1.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(0).getArticle_id()));
											imgg2.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(1).getArticle_id()));
											imgg3.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(2).getArticle_id()));
											imgg4.setOnClickListener(new OnclickListener(tmp.getArticle_arr().get(3).getArticle_id()));

											break;
									}

								}
								final TextView ganzhu = (TextView) view1.findViewById(R.id.ganzhu);
								// Kept so that attHttp's callback can relabel this button once the
								// server confirms.
								oth_att_btn = ganzhu;
								// Relate flag "0" shows the follow label, "1" the
								// already-following label, "2" the mutual label, and any other
								// value hides the button.
								if ("0".equals(tmp.getRelate_flag())) {
									((TextView) ganzhu).setText("关注");
									((TextView) ganzhu).setBackgroundResource(R.drawable.guanzhu2);
								} else if ("1".equals(tmp.getRelate_flag())) {
									((TextView) ganzhu).setText("已关注");
									((TextView) ganzhu).setBackgroundResource(R.drawable.yiguanzhu);
								} else if ("2".equals(tmp.getRelate_flag())) {
									((TextView) ganzhu).setText("相互关注");
									((TextView) ganzhu).setBackgroundResource(R.drawable.yiguanzhu);
								} else {
									((TextView) ganzhu).setVisibility(View.GONE);
								}

								// Chooses the action from the button's current text, so after a
								// successful follow the next tap unfollows. Both the
								// already-following and mutual labels send an unfollow.
								ganzhu.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										String uid = PreferenceUtil.getAgency(NearShopActivity.this).getShared(NearShopActivity.this, "login_userid", "");
										if (uid != null && !"".equals(uid)) {
											TextView tmp = (TextView) arg0;
											// A hidden button never gets a tap; a label matching
											// none of the three sends nothing.
											if (tmp.getText().equals("关注")) {
												attHttp(0, NearShopActivity.this.hairstyle_uid, "att");
											} else if (tmp.getText().equals("已关注")) {
												attHttp(0, NearShopActivity.this.hairstyle_uid, "no");
											} else if (tmp.getText().equals("相互关注")) {
												attHttp(0, NearShopActivity.this.hairstyle_uid, "no");
											}
										} else {
											//未登录时跳转登录页

											Intent intent = new Intent(NearShopActivity.this, UserLoginActivity.class);
											startActivity(intent);

										}
									}
								});

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} else {
			// The user is not logged in: this opens the login page and closes the popup the caller
			// just showed.
			Intent intent = new Intent(NearShopActivity.this, UserLoginActivity.class);
			startActivity(intent);

			popupWindow.dismiss();

		}
	}


	//aFlag：关注 还是 取消关注
	private void attHttp(int position, String id, String aFlag) {
		// Builds the follow or unfollow URL with uid as the follower and id as the followed user;
		// an aFlag other than "att" or "no" leaves url null.
		String url = null;
		if (aFlag.equals("att")) { //关注
			url = MessageFormat.format("http://api.shop.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uid, id);
		} else if (aFlag.equals("no")) { //取消关注
			url = MessageFormat.format("http://api.shop.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}", uid, id);
		}
		// A new follow request replaces any pending one, so quick repeated taps keep only the
		// last.
		if (attHandler != null) {
			attHandler.cancel(true);
		}
		// The URL is passed through StringUtil.addUrlVersion before sending.
		url = StringUtil.addUrlVersion(this, url);
		HttpUtils http = HttpHelper.getHttpUtils();
		// Both cache expiries are set to 0 so every follow change goes to the server instead of
		// being answered from the HTTP cache.
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		attHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// The dialog text matches the action, and the dialog is shown for the life of the
			// request; onSuccess, onFailure and onStopped each dismiss it.
			public void onStart() {
				if (aFlag.equals("att")) {
					ydDialog.setMessage("正在关注");
				} else if (aFlag.equals("no")) {
					ydDialog.setMessage("正在取消关注");
				}
				ydDialog.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ydDialog.dismiss();
				toastShort("操作失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ydDialog.dismiss();
				// Code "-1" shows a failure toast. Code "0" flips the shared button between its
				// two states. Any other code changes nothing.
				if (arg0.result != null) {
					try {
						JSONObject jsonObject = new JSONObject(arg0.result);
						String code = jsonObject.getString("code");
						if (code.equals("-1")) {
							toastShort("操作失败");
						} else if (code.equals("0")) {
							if (aFlag.equals("att")) {
								oth_att_btn.setText("已关注");
								oth_att_btn.setBackgroundResource(R.drawable.yiguanzhu);
								toastShort("关注成功");
							} else if (aFlag.equals("no")) {
								toastShort("取消关注成功");
								oth_att_btn.setText("关注");
								oth_att_btn.setBackgroundResource(R.drawable.guanzhu2);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void onStopped() {
				ydDialog.dismiss();
			}


		});
	}

	/**
	 * Click listener for one article tile, holding that article's id and passing it as "aid" to
	 * ArticalDetailActivity.
	 */
	private class OnclickListener implements OnClickListener {
		private String aid;

		private OnclickListener(String aid) {
			this.aid = aid;
		}


		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NearShopActivity.this, ArticalDetailActivity.class);
			intent.putExtra("aid", aid);
			startActivity(intent);

		}
	}

	//加载店铺数据
	private void initloadDatas() {


		NearShopBean serializableExtra = (NearShopBean) getIntent().getSerializableExtra("shop_msg");
		// With no shop id, nothing is requested and the page keeps its initial layout, with only a
		// console line written.
		if (shop_id == null || "".equals(shop_id)) {
			System.out.println("shop_id is null " + " or " + "\"\" ");
		} else {
			// Asks for the first page of stylists and sales, up to 100 of each, starting at 0.
			loadDatas(shop_id, 0, row, 0, grupn_row);
		}
	}

	//加载店铺信息--获取店铺详情
	private void loadDatas(String shop_id, int start, int row, int grupn_start, int grupn_row) {

		// 30-second timeout. Cancelling httphandler first also aborts a pending stylist request.
		HttpUtils http = new HttpUtils(30 * 1000);
		if (httphandler != null) {
			httphandler.cancel(true);
		}
		//传入参数
		String url = MessageFormat.format("http://api.shop.example/new/api/index.php/lbs_api/shop_info?shop_id={0}&start={1}&row={2}&grupn_start={3}&grupn_row={4}", shop_id, start, row, grupn_start, grupn_row);
		httphandler = http.send(HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading_layout.setVisibility(View.GONE);
						if (responseInfo.result != null && !"".equals(responseInfo.result)) {
							try {
								// Logs the whole raw response body under the tag "sysout".
								Log.i("sysout", responseInfo.result);
								JSONObject json = new JSONObject(responseInfo.result);
								String code = json.getString("code");
								// Only code "0" is parsed. Any other code shows the error layout,
								// and a JSON parse error only prints a stack trace, leaving both
								// status layouts hidden.
								if ("0".equals(code)) {

									JSONObject data = json.getJSONObject("data");
									JSONObject shop_info = data.getJSONObject("shop_info");
									// data must hold shop_info, hairstyle_list and grupn_list; any
									// one missing throws JSONException and nothing is rendered.
									JSONArray hairstyle_list = data.getJSONArray("hairstyle_list");
									JSONArray grupn_list = data.getJSONArray("grupn_list");
									Gson gson = new Gson();
									//处理店铺信息

									ShopInfoBean tmp = gson.fromJson(shop_info.toString(), ShopInfoBean.class);
									shopAlldatas.put("shop_info", tmp);
									// Each stylist entry carries its bean under "info", which Gson
									// parses from a string. The beans are appended to tmp1, so the
									// grid and the toggle share one list.
									for (int i = 0; i < hairstyle_list.length(); i++) {
										JSONObject t = (JSONObject) hairstyle_list.get(i);
										HairCuterBean tt = gson.fromJson(t.getString("info"), HairCuterBean.class);
										tmp1.add(tt);
									}
									shopAlldatas.put("hairstyle_list", tmp1);
									//处理商品信息
									List<DiscountBean> tmp2 = new ArrayList<DiscountBean>();
									// Gson gives a fixed-size array view; it is copied into
									// ArrayLists before being stored.
									DiscountBean[] arr1 = gson.fromJson(grupn_list.toString(), DiscountBean[].class);
									List<DiscountBean> list2 = Arrays.asList(arr1);
									List<DiscountBean> list3 = new ArrayList<DiscountBean>(list2);
									tmp2.addAll(list3);
									shopAlldatas.put("grupn_list", tmp2);
									// Rendering is posted as message 1 to the main-looper Handler
									// instead of being done here.
									Message msg = Message.obtain();
									msg.what = 1;
									handle.sendMessage(msg);

								} else {
									//请求网路出错
									request_error_layout.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// An empty body counts as an error like a bad code; loading_layout was
							// already hidden at the top of onSuccess.
							request_error_layout.setVisibility(View.VISIBLE);
						}

					}


					@Override
					public void onFailure(HttpException error, String msg) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStart() {
						super.onStart();
						// Shows the loading layout when the request starts; each outcome above
						// hides it again.
						loading_layout.setVisibility(View.VISIBLE);

					}
				});
	}


	/**
	 * Bound to the main looper, so all view updates from a finished shop request run on the UI
	 * thread. Only message 1 is handled.
	 */
	private Handler handle = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: //处理服务器数据
					//渲染头部店铺数据
					if (shopAlldatas.get("shop_info") != null) {
						// Header values come straight from the bean, with labels put in front of
						// the spending amount and the phone number.
						ShopInfoBean tmp = (ShopInfoBean) shopAlldatas.get("shop_info");

						shp_name.setText(tmp.getShop_name());
						consum.setText("消费  : " + tmp.getConsumption());
						shop_addres.setText(tmp.getShop_address());
						if (!"".equals(tmp.getShop_pic())) {
							// The picture count is the number of "|"-separated parts:
							// "a.jpg|b.jpg|c.jpg" splits into 3 and shows "3张".
							pic_count.setText((((ShopInfoBean) shopAlldatas.get("shop_info")).getShop_pic().split("\\|").length) + "张");
						} else {
							pic_count.setText("0张");
						}

						// Only a non-empty phone makes the icon a call button; the number is kept
						// as the icon's tag.
						if (!"".equals(tmp.getPhone())) {
							shop_phone.setText("电话  : " + tmp.getPhone());
							call_someone.setClickable(true);
							call_someone.setTag(tmp.getPhone());
							call_someone.setImageResource(R.drawable.phone_show);

							call_someone.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ImageView btn = (ImageView) v;
									String num = (String) btn.getTag();

									// Builds a direct-call Intent for "tel:" plus the stored
									// number and starts it with no further prompt in this code.
									Intent intent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:" + num));

									startActivity(intent);
								}
							});
						}

					}
					//渲染发型师列表
					List<HairCuterBean> tmp1 = (List<HairCuterBean>) shopAlldatas.get("hairstyle_list");
					// No stylists hides the grid and the more button and shows the no-stylist
					// text.
					if (tmp1 == null || tmp1.size() == 0) {
						//不显示more_cuter
						more_cuter.setVisibility(View.GONE);
						no_haircuter.setVisibility(View.VISIBLE);
						cuter_grid.setVisibility(View.GONE);
					} else {
						ada1 = new CuterHairAdapter(NearShopActivity.this);
						cuter_grid.setAdapter(ada1);
						// Four or fewer stylists fit without the more button. With more, only the
						// first four are shown at first, matching the collapsed state of the
						// toggle in initView1.
						if (tmp1.size() <= 4) {
							more_cuter.setVisibility(View.GONE);
							ada1.setDatas(tmp1);
						} else {
							ada1.setDatas(tmp1.subList(0, 4));
							cuter_icon.setImageResource(R.drawable.downdown);
						}
						ada1.notifyDataSetChanged();
					}
					//渲染特卖列表
					List<DiscountBean> tmp = (List<DiscountBean>) shopAlldatas.get("grupn_list");
					// No sales shows the empty-list tip; otherwise a new DiscountAdapter is
					// attached and filled.
					if (tmp == null || tmp.size() == 0) {
						no_tip.setVisibility(View.VISIBLE);
					} else {
						ada = new DiscountAdapter(NearShopActivity.this);
						discountList.setAdapter(ada);
						ada.setDatas(tmp);
						ada.notifyDataSetChanged();
					}
					// The whole scroll view is revealed only after all three sections have been
					// set.
					scroll.setVisibility(View.VISIBLE);
					ShopInfoBean tmp4 = (ShopInfoBean) shopAlldatas.get("shop_info");
					// The progress bar is stored as the picture's tag so every loading callback
					// can reach it through the view and hide it on success, failure or cancel.
					ma_pic.setTag(base_progressbar111);
					imageloader.displayImage(tmp4.getMain_pic(), ma_pic, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							((ProgressBar) (((ImageView) arg1).getTag())).setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							((ProgressBar) (((ImageView) arg1).getTag())).setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							((ProgressBar) (((ImageView) arg1).getTag())).setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							((ProgressBar) (((ImageView) arg1).getTag())).setVisibility(View.GONE);
						}
					});

					break;
			}
		}
	};


}
