package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.Expressions;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticalDetailActivity extends FragmentActivity implements
		AppConst, ServerConfig, Html.ImageGetter {

	private boolean cai_flag;
	private BeautyCommentListAdapter commentAdapter;// 评论列表适配器引用
	@ViewInject(R.id.commentlist)
	MyListView commentlist;
	private PopupWindow commentpop;
	Cursor cu;
	CommonDialog delDialog;
	private String[] expressionImageNames;
	private String[] expressionImageNames1;
	private String[] expressionImageNames2;
	private String[] expressionImageNames3;
	private String[] expressionImageNames4;
	private String[] expressionImageNames5;
	private int[] expressionImages;
	private int[] expressionImages1;
	private int[] expressionImages2;
	private int[] expressionImages3;
	private int[] expressionImages4;
	private int[] expressionImages5;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private GridView gView5;
	private GridView gView6;
	private ArrayList<GridView> grids;

	private ImageLoader imageloader;
	@ViewInject(R.id.input_et)
	private EditText inputEt;

	// Footer views
	private LinearLayout loadingLayout;// 加载更多时底部显示loading的条目
	private LinearLayout loadmoreLayout;

	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;
	private ImageView page5;
	SQLiteDatabase sdb;
	String uid;
	private ViewPager viewPager;
	@ViewInject(R.id.zan_bottom_imageView)
	ImageView zan_bottom_imageView;
	@ViewInject(R.id.zan_count)
	private TextView zan_count;

	List<ArticalCommentBean> comments = new ArrayList<ArticalCommentBean>();

	private void initExpression() {
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;
		expressionImages3 = Expressions.expressionImgs3;
		expressionImageNames3 = Expressions.expressionImgNames3;
		expressionImages4 = Expressions.expressionImgs4;
		expressionImageNames4 = Expressions.expressionImgNames4;
		expressionImages5 = Expressions.expressionImgs5;
		expressionImageNames5 = Expressions.expressionImgNames5;
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		page3 = (ImageView) findViewById(R.id.page3_select);
		page4 = (ImageView) findViewById(R.id.page4_select);
		page5 = (ImageView) findViewById(R.id.page5_select);
		viewPager = (ViewPager) findViewById(R.id.feel_viewpager);
		initExpressionViewPager();
	}

	private void initExpressionViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		// 生成28个表情
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 28; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(ArticalDetailActivity.this,
						bitmap);
				SpannableString spannableString = new SpannableString(
						expressionImageNames[arg2]);
				if (spannableString.toString().equals("[a27]")) {
					Utils.delEditText(inputEt);
				} else {
					spannableString.setSpan(imageSpan, 0,
							expressionImageNames[arg2].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					inputEt.append(spannableString);
				}
			}
		});
		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView3);
		gView4 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView4);
		gView5 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView5);
		gView6 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView6);
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(grids.get(arg1));

			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(grids.get(arg1));
				return grids.get(arg1);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 初始化评论列表
	 */
	private void initCommentList() {
		// 优化滑动流畅度
		commentlist.setOnScrollListener(new PauseOnScrollListener(imageloader,
				true, true));
		// 底部加载更多条目
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bottom_load_layout, null, false);

		loadmoreLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.common_loadmore_layout, null, false);
		View.OnClickListener click_more = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onLoadmore();
			}
		};
		loadmoreLayout.setOnClickListener(click_more);
		commentlist.addFooterView(loadmoreLayout, null, true);
		commentlist.setAdapter(getCommentAdapter());
	}

	/**
	 * 获取评论列表的适配器
	 */
	public BeautyCommentListAdapter getCommentAdapter() {
		if (commentAdapter == null) {
			commentAdapter = new BeautyCommentListAdapter();
		}
		return commentAdapter;
	}

	public void initCommentpop(final int position) {
		// 一个自定义的布局，作为显示的内容
		final ArticalCommentBean comment = comments.get(position);
		View popview = LayoutInflater.from(this).inflate(
				R.layout.popwindow_delete_view, null);
		TextView textview = (TextView) popview
				.findViewById(R.id.delete_title_tv);
		textview.setText("确定删除整条评论信息吗？");
		Button bt2 = (Button) popview.findViewById(R.id.popbt2);
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteComment(comment.getCommentId());
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的width
		// 参数3：height 指定PopupWindow的height
		commentpop = new PopupWindow(popview, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		commentpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		commentpop.setAnimationStyle(R.style.mystyle); // 设置动画
	}

	public void initZICommentpop(final String comment_id) {
		// 一个自定义的布局，作为显示的内容
		View popview = LayoutInflater.from(this).inflate(
				R.layout.popwindow_delete_view, null);
		TextView textview = (TextView) popview
				.findViewById(R.id.delete_title_tv);
		Button bt2 = (Button) popview.findViewById(R.id.popbt2);
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteComment(comment_id);
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的width
		// 参数3：height 指定PopupWindow的height
		commentpop = new PopupWindow(popview, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		commentpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		commentpop.setAnimationStyle(R.style.mystyle); // 设置动画
	}

	public void deleteComment(String comment_id) {
		if (uid == null || "".equals(uid)) {
			MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
			return;
		}
		String url = MessageFormat
				.format("http://api.example/new/api/index.php/article_api/del_my_comment?comment_id={0}&uid={1}",
						comment_id, uid);

		HttpUtils http = new HttpUtils(3000);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MUToast.makeText(getApplicationContext(), "删除失败", 1000)
						.show();
				delDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				delDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				delDialog.dismiss();
				if (arg0.result == null || "".equals(arg0.result))
					return;
				try {
					JSONObject jsons = new JSONObject(arg0.result);
					if (jsons.getString("code").equals("-1")) {
						MUToast.makeText(ArticalDetailActivity.this, "删除失败",
								1000).show();
					} else if (jsons.getString("data").equals("success")) {
						loadComments(true);
						MUToast.makeText(ArticalDetailActivity.this, "删除成功!",
								1000).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void doUnLoginLike(final String aid, final int isZan, final boolean isBottom) {
		String url = isBottom ? HttpURLString.ARTICLE_UNLOGIN_ZAN
				: HttpURLString.ARTICAL_DETAILUNLOGIN_ZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0l);
		url = StringUtil.addUrlVersion(ArticalDetailActivity.this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyDBHelper mdb = new MyDBHelper(ArticalDetailActivity.this,
						"mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				try {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						String code = jsons.getString("code");
						JSONObject jsons1 = jsons.getJSONObject("data");
						if (!code.equals("-1")) {
							cu = sdb.rawQuery(
									"select * from unloginzan where artical_id=?",
									new String[] { aid });
							if (cu.moveToFirst()) { // 判断数据库中有没有数据
								ContentValues cv = new ContentValues();
								cv.put("artical_id", aid);
								cv.put("isZan", isZan);
								if (isBottom) {
									cv.put("count_like",
											jsons1.getString("count_like"));
									zan_count.setText(jsons1
											.getString("count_like"));
								} else {
									cv.put("count_like",
											jsons1.getString("count_favor"));
								}
								sdb.update("unloginzan", cv,
										"artical_id=?", new String[] { aid });
								if (isBottom) {
									zan_bottom_imageView
											.setImageResource(R.drawable.zan_yes);
									cai_flag = false;
								} else {
									commentAdapter.notifyDataSetChanged();
								}
							} else {
								ContentValues cv = new ContentValues();
								cv.put("artical_id", aid);
								cv.put("isZan", isZan);
								if (isBottom) {
									cv.put("count_like",
											jsons1.getString("count_like"));
									zan_count.setText(jsons1
											.getString("count_like"));
								} else {
									cv.put("count_like",
											jsons1.getString("count_favor"));
								}
								sdb.insert("unloginzan", null, cv);
								if (isBottom) {
									zan_bottom_imageView
											.setImageResource(R.drawable.zan_yes);
									cai_flag = false;
								} else {
									commentAdapter.notifyDataSetChanged();
								}
							}
							cu.close();
							sdb.close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} finally {
					cu.close();
					sdb.close();
				}
			}
		});
	}

	public void CancelUnLoginLike(final String aid, final int isZan, final boolean isBottom) {
		String url = isBottom ? HttpURLString.ARTICLE_UNLOGIN_CANCELZAN
				: HttpURLString.ARTICAL_DETAILUNLOGIN_CALZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0l);
		url = StringUtil.addUrlVersion(ArticalDetailActivity.this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyDBHelper mdb = new MyDBHelper(ArticalDetailActivity.this,
						"mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				try {
					JSONObject jsons = new JSONObject(arg0.result);
					String code = jsons.getString("code");
					JSONObject jsons1 = jsons.getJSONObject("data");
					if (!code.equals("-1")) {
						ContentValues cv = new ContentValues();
						cv.put("artical_id", aid);
						cv.put("isZan", isZan);
						if (isBottom) {
							cv.put("count_like", jsons1.getString("count_like"));
							zan_count.setText(jsons1.getString("count_like"));
						} else {
							cv.put("count_like", jsons1.getString("count_favor"));
						}
						sdb.update("unloginzan", cv,
								"artical_id=?", new String[] { aid });
						if (isBottom) {
							zan_bottom_imageView
									.setImageResource(R.drawable.zan_nochose);
							cai_flag = true;
						} else {
							commentAdapter.notifyDataSetChanged();
						}
						sdb.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					sdb.close();
				}
			}
		});
	}
}
