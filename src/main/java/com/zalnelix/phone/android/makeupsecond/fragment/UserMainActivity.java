package com.zalnelix.phone.android.makeupsecond.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.user.activity.CoinShopActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.JingChengzhang;
import com.zalnelix.phone.android.makeupsecond.user.activity.MyAllChangeActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.MyAllMessage;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserArticelListActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserBadgeActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserCollectListActivityManager;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserFansActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserInfoActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPictureActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserInfoBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.LoadingViewProcess;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:这个是新版的个人首页界面
 * </p>
 */
@SuppressLint("HandlerLeak")
public class UserMainActivity extends BaseActivity {

	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	@ViewInject(R.id.request_error_layout)
	LinearLayout request_error_layout;

	@ViewInject(R.id.up_view_img)
	ImageView up_image;
	@ViewInject(R.id.up_view)
	LinearLayout up_view;
	@ViewInject(R.id.user_pic_list_layout)
	LinearLayout user_pic_list_layout;

	@ViewInject(R.id.jinbi_shop) LinearLayout jinbi_shop;
	@ViewInject(R.id.iocn_shop) Button iocn_shop;

	@ViewInject(R.id.user_avater) ImageView user_img;
	@ViewInject(R.id.name_text) TextView name_tv;
	@ViewInject(R.id.user_content) private TextView user_content; //这里暂时用来放个性签名了
	@ViewInject(R.id.user_city) private TextView user_city;
	@ViewInject(R.id.tag_name) private LinearLayout tag_name;
	@ViewInject(R.id.user_laber) private TextView user_laber; //这里放的是真实姓名或标签

	@ViewInject(R.id.user_msg_new) Button user_msg_new;
	@ViewInject(R.id.main_more) LinearLayout main_more;
	@ViewInject(R.id.image_more) ImageView img_more;

	@ViewInject(R.id.img1) ImageView img1;
	@ViewInject(R.id.img2) ImageView img2;
	@ViewInject(R.id.img3) ImageView img3;
	@ViewInject(R.id.img4) ImageView img4;
	@ViewInject(R.id.sex_img) ImageView sex_img;

	@ViewInject(R.id.jingling_img) ImageView jingling_img;
	@ViewInject(R.id.jingling_img_linear) LinearLayout jingling_img_linear;
	@ViewInject(R.id.jingling_name) TextView jingling_name;
	@ViewInject(R.id.sig_textView) TextView sig_tv;
	@ViewInject(R.id.grow_process) LoadingViewProcess process_view;
	@ViewInject(R.id.process_textView) TextView process_tv;
	@ViewInject(R.id.jingyan_num) Button jingyan_num;
	@ViewInject(R.id.jingling_grow) LinearLayout jingling_linear;
	
	@ViewInject(R.id.jingling_color)  TextView jingling_color;

	@ViewInject(R.id.attention_tv) TextView attention_tv;
	@ViewInject(R.id.fans_tv) TextView fans_tv;
	@ViewInject(R.id.zan_tv) TextView zan_tv;
	@ViewInject(R.id.money_tv) TextView money_tv;
	@ViewInject(R.id.pic_num) TextView pic_num; //这里放的是图片的总数

	@ViewInject(R.id.fans_linear) LinearLayout fans_linear;//我的粉丝
	@ViewInject(R.id.guangzhu_linear) LinearLayout guangzhu_linear;//关注
	@ViewInject(R.id.zan_linear) RelativeLayout zan_linear;//赞
	@ViewInject(R.id.money_linear) LinearLayout money_linear;//金币

	@ViewInject(R.id.badge_linear) LinearLayout badge_linear;//勋章
	@ViewInject(R.id.save_linear) LinearLayout save_linear;//收藏
	@ViewInject(R.id.edit_linear) LinearLayout ziliao_linear;//个人资料
	@ViewInject(R.id.fabu_linear) LinearLayout fabu_linear;//发布的文章
	@ViewInject(R.id.change_linear) LinearLayout change_linear;//兑换
	@ViewInject(R.id.message_linear) LinearLayout message_linear;//消息 
	
	public MyReceiver mr;
	private MyReceiver2 mr2;
	public  ChangeReceiver cr;
	
	private View layoutUserIndex;

	Button right_btn;
	UserInfoBean userInfo = new UserInfoBean();
	HashMap<String, String> data = new HashMap<String, String>();
	public List<ArticalBean> articals = new ArrayList<ArticalBean>();
	private DisplayImageOptions options;

	private ImageLoader imageloader;
	private String uid;

	String AVATOR = null;//用户的头像地址
	
	int all_msg_num = 0;
	
	//加载用户信息用的handler
	HttpHandler<String> userHandler;
	//加载用户信息，第一次初始化进来的时候界面
	private boolean isfirst = true;
	HttpHandler<String> loadHandler;

	/**
	 * The request codes must stay distinct because onActivityResult tells its cases apart by them.
	 */
	private static final int REQUEST_CODE_LOGIN = 2014;
	private static final int REQUEST_CODE_REGISTER = 2015;
	private static final int REQUEST_CODE_EDIT_WITH_DATA = 2016;
//计算用户打开app的次数
	public boolean openFirst = false;
	HttpHandler<String> openappHandler;
	/**
	 * This handler runs the delayed reload posted after a successful login. It shows the content
	 * again and fetches the profile. onDestroy removes its pending messages so it cannot fire
	 * after the screen is gone.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			layoutUserIndex.setVisibility(View.VISIBLE);
			getUserInfo();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_index_layout1);
		ViewUtils.inject(this);
		setTitle("我的空间");
		layoutUserIndex = findViewById(R.id.user_layout_index);
		uid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(),
				"login_userid", "");
		// onCreate only sets up images and receivers. Loading the profile starts from init, a
		// broadcast or a login result.
		invisibleOnScreen();
	}

	/**
	 * The uid is read again because login can change it. An empty uid hides the content and opens
	 * login for REQUEST_CODE_LOGIN, whose result onActivityResult handles.
	 */
	public void init() {
		uid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(),
				"login_userid", "");
		if (StringUtil.isEmpty(uid)) {
			layoutUserIndex.setVisibility(View.GONE);// 将原有的内容隐藏
			Intent intent = new Intent(UserMainActivity.this,
					UserLoginActivity.class);
			intent.putExtra("usermain", "isermain");
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		} else {
			layoutUserIndex.setVisibility(View.VISIBLE);// 将原有的内容显示
			updateViews();
		}
	}

	public void invisibleOnScreen() {

		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mr = new MyReceiver();
		mr2 = new MyReceiver2();
		cr = new ChangeReceiver();
		
		initReceiver();
		initLeftButton();
	}

	public void initLeftButton() {
		main_more.setVisibility(View.VISIBLE);
		main_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity.slidingMenu is static and must already be set when this is tapped.
				if (MainActivity.slidingMenu.isMenuShowing()) {
					MainActivity.slidingMenu.showContent();
				} else {
					MainActivity.slidingMenu.showMenu();
				}

			}
		});
	}

	/**
	 * There are three receivers: new notifications refresh the badge and profile, a login state
	 * change reloads with the new uid, and MainActivity.BROCHANGEBACK opens the exchange list. All
	 * three are unregistered in onDestroy.
	 */
	private void initReceiver() {
		Log.d("mytest", "初始化广播");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnelix.phone.has.notification");
		registerReceiver(mr, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("loginstatechange");
		registerReceiver(mr2, filter2);
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(MainActivity.BROCHANGEBACK);
		registerReceiver(cr, filter3);
		
	}

	private void updateViews() {
		layoutUserIndex.setVisibility(View.VISIBLE);// 将原有的内容显示
		getUserInfo();
		DbUtils db = DbUtils.create(getApplicationContext(),
				"notification_table");
		MessageDb.getInstance(this).getInfo(
				UserMainActivity.this, "fans_flag");
		NotificationBean com_bean = MessageDb.getInstance(this).getInfo(
				UserMainActivity.this, "comment_flag");
		NotificationBean about_bean = MessageDb.getInstance(this).getInfo(
				UserMainActivity.this, "about_flag");
		NotificationBean ask_bean = MessageDb.getInstance(this).getInfo(
				UserMainActivity.this, "ask_flag");
		NotificationBean reply_bean = MessageDb.getInstance(this).getInfo(
				UserMainActivity.this, "reply_flag");
		NotificationBean askmention_bean = MessageDb.getInstance(this).getInfo(
				UserMainActivity.this, "ask_mention_flag");
		
		NotificationBean faver_bean = MessageDb.getInstance(this).getInfo(
                UserMainActivity.this, "faver_lag");
		
		NotificationBean mail_bean = MessageDb.getInstance(this).getInfo(
				UserMainActivity.this, "mail_flag");

		// The counter is reset before summing, so repeated broadcasts do not add up. Only positive
		// counts from non-null records are added. Example: mail 2 and comment 3 with the rest
		// missing show "5".
		all_msg_num = 0;

		if (mail_bean != null && mail_bean.num > 0) {
			all_msg_num = all_msg_num + mail_bean.num;
		}
		
		if (faver_bean != null && faver_bean.num > 0) {
            all_msg_num = all_msg_num + faver_bean.num;
        }
		
		if (com_bean != null && com_bean.num > 0) {
			all_msg_num = all_msg_num + com_bean.num;
		}
		if (about_bean != null && about_bean.num > 0) {
			all_msg_num = all_msg_num + about_bean.num;
		}
		if (ask_bean != null && ask_bean.num > 0) {
			all_msg_num = all_msg_num + ask_bean.num;
		}
		if (reply_bean != null && reply_bean.num > 0) {
			all_msg_num = all_msg_num + reply_bean.num;
		}
		if (askmention_bean != null && askmention_bean.num > 0) {
			all_msg_num = all_msg_num + askmention_bean.num;
		}

		if (all_msg_num > 0) {
			user_msg_new.setText(new StringBuilder(String.valueOf(all_msg_num))
					.toString());
			user_msg_new.setVisibility(View.VISIBLE);
		} else {
			user_msg_new.setVisibility(View.GONE);
		}
		db.close();

	}

	private void getUserInfo() {
		String url = HttpURLString.GETUSERINFOURL;
		uid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(),
				"login_userid", "");
		try {
			// The uid is UTF-8 encoded into the {0} placeholder, and a null uid becomes empty. If
			// the encoding throws, the url keeps its unfilled placeholder.
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		// The handler is kept so onDestroy can cancel the request.
		userHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStart() {
						super.onStart();
						//第一次初始化
						if(isfirst){
							loading_layout.setVisibility(View.VISIBLE);
							isfirst=false;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.GONE);

						HashMap<String, String> datamap = new HashMap<String, String>();
						if (arg0.result != null) {
							String response = arg0.result;
							JSONObject jsons = null;
							String dataTmp = null;
							try {
								jsons = new JSONObject(response);
								// A code of "-1" returns after both layouts were hidden, leaving
								// the previously shown data and fields unchanged.
								if (jsons.getString("code").equals("-1")) {
									return;
								}
								JSONArray jsar = jsons.getJSONArray("data");
								dataTmp = jsar.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// dataTmp stays null when the body is not JSON or "data" is missing or
							// not an array, and the error layout is shown.
							if (jsons != null && dataTmp != null) {
								Gson gson = new Gson();

								UserInfoBean[] temp = gson.fromJson(dataTmp,
										UserInfoBean[].class);
								// The data array must hold at least one element, and only the
								// first is read.
								UserInfoBean bean = temp[0];
								datamap.put("id", temp[0].id);
								datamap.put("username", temp[0].username);
								datamap.put("nickname", temp[0].nickname);
								datamap.put("avatar", temp[0].avatar);
								datamap.put("birthday", temp[0].birthday);
								datamap.put("mobile", temp[0].mobile);
								datamap.put("mobile_ver", temp[0].mobile_ver);
								datamap.put("gender", temp[0].gender);
								datamap.put("signature", temp[0].signature);
								datamap.put("skin", temp[0].skin);
								datamap.put("makeup", temp[0].makeup);
								datamap.put("hair", temp[0].hair);
								datamap.put("percentage", temp[0].percentage);
								datamap.put("city", temp[0].city);
								datamap.put("count_following",temp[0].count_following);
								datamap.put("count_follower",temp[0].count_follower);
								datamap.put("address", temp[0].address);
								datamap.put("tag_name", temp[0].tag_name);
								datamap.put("province", temp[0].province);
								datamap.put("truename", temp[0].truename);
								
								if (bean == null || datamap == null
										|| datamap.size() == 0) {
									MUToast.makeText(getApplicationContext(),
											R.string.nodata, MUToast.LENGTH_SHORT);
								} else {
									// data and userInfo must be assigned before initInfoView,
									// which reads both. The article list is loaded only after the
									// profile has been drawn.
									data = datamap;
									userInfo = bean;
									initInfoView();// 加载个人信息的界面

									// 加载文章列表
									loadArticals();

								}
							} else {
								request_error_layout.setVisibility(View.VISIBLE);
							}
						} else {
							request_error_layout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * 初始化个人信息界面
	 */
	public void initInfoView() {
		BitmapUtils bitmaputils = new BitmapUtils(this);
		// RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888. The oval avatar is set
		// as the background, not the image source.
		bitmaputils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 设置图片的解码类型
		bitmaputils.configDiskCacheEnabled(true); // 设置可以有硬盘缓存
		bitmaputils.configMemoryCacheEnabled(true);
		bitmaputils.display(user_img, data.get("avatar"),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						Bitmap imageDrawabletemp = UserPerHomePageActivity.toOvalBitmap(bitmap);
						BitmapDrawable bd = new BitmapDrawable(imageDrawabletemp);
						((ImageView) container).setBackgroundDrawable(bd);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {

					}

				});
		
        //存放头像
        
        if(userInfo.avatar!=null&&!"".equals(userInfo.avatar)){
            // AVATOR changes only for a non-empty avatar, so an empty value keeps the earlier
            // address passed to JingChengzhang.
            AVATOR = userInfo.avatar;
        }
        
        
		// user_laber first gets the real name and is overwritten by tag_name when that is
		// non-empty. tag_name is only ever made visible here, never hidden.
		user_laber.setText(userInfo.truename);
		user_content.setText(userInfo.signature);

		// local_city_name must not be null here. A trailing "市" is dropped, so "北京市" shows "北京",
		// and an empty name shows blank.
		if (!"".equals(userInfo.local_city_name)) {
			if ("市".equals(userInfo.local_city_name.substring(userInfo.local_city_name.length()-1, userInfo.local_city_name.length()))) {
				user_city.setText(userInfo.local_city_name.substring(0,userInfo.local_city_name.length()-1));
			} else {
				user_city.setText(userInfo.local_city_name);
			}
		} else {
			user_city.setText("");
		}

		name_tv.setText(userInfo.nickname);
		// Gender "0" shows the male icon, and any other value, null included, shows the female
		// icon.
		sex_img.setImageResource("0".equals(userInfo.gender) ? R.drawable.sex_male : R.drawable.sexfamale);
		
		if(!"".equals(userInfo.tag_name)){
			tag_name.setVisibility(View.VISIBLE);
			user_laber.setText(userInfo.tag_name);
		}

		//设置精灵图标
		if (userInfo.color_logo != null) {
			imageloader.displayImage(userInfo.color_logo, jingling_img);
		}
		//设置精灵等级
		jingling_name.setText(userInfo.elf_grade_name);
		
		//设置升级进度
		float avgVote = Float.parseFloat(userInfo.elf_score)/Float.parseFloat(userInfo.elf_score_max)*100;
		
		// avgVote is computed before this check. Float division by zero gives Infinity or NaN
		// rather than throwing, so a zero maximum lands here and shows 0 instead. Example: score
		// 30 and max 120 give 25.0. Both fields must be numeric strings or parseFloat throws. Both
		// branches trim a second child the same way, so only the schedule value differs.
		if(Float.parseFloat(userInfo.elf_score_max)==0){
		    if(process_view.getChildCount()==2){
                process_view.removeViewAt(1);
            }
			process_view.setSchedule(0.0f);
		}else{
		    if(process_view.getChildCount()==2){
                process_view.removeViewAt(1);
            }
		    process_view.setSchedule(avgVote);
		}
		
		// This shows text such as "30/120". Next, color_hex must be in a form Color.parseColor
		// accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
		process_tv.setText(new StringBuilder(String.valueOf(userInfo.elf_score)).append("/").append(userInfo.elf_score_max).toString());
		//修改精灵值
		jingyan_num.setText(userInfo.elf_grade);
		//设置修改颜色--修改精灵颜色
		jingling_color.setTextColor(Color.parseColor(userInfo.color_hex));
		jingling_color.setText(userInfo.color_name);
		
		
		//下面是一些个人信息
		if(userInfo.signature!=null&&!userInfo.equals("")){
			sig_tv.setText(userInfo.signature);
		} else {
			sig_tv.setText("");
		}
		
		//设置关注
		attention_tv.setText(dofoamt(userInfo.count_following));
		// The follower, following and like counts must be numeric strings for dofoamt.
		fans_tv.setText(dofoamt(userInfo.count_follower));
		zan_tv.setText(dofoamt(userInfo.elf_like));
		money_tv.setText(userInfo.elf_coin + "");

		//图片数量
		pic_num.setText("个人相册("+userInfo.count_img+")");


		//我的成长状况
		jingling_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toJingchengzhang = new Intent(getApplicationContext(),JingChengzhang.class);
				toJingchengzhang.putExtra("otherUID",uid);
				toJingchengzhang.putExtra("avator", AVATOR);
				startActivity(toJingchengzhang);
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
								"我的成长状况",
								PreferenceUtil.getAgency(UserMainActivity.this)
										.getShared(getApplicationContext(),
												"login_userid", ""), "");
			}
		});
		
		//如何获得金币
		money_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tojifen = new Intent(UserMainActivity.this,JifenRule.class);
                startActivity(tojifen);
                EventHook.getInstance(UserMainActivity.this).sendEventMsg(
                        "如何获得金币",
                        PreferenceUtil.getAgency(UserMainActivity.this)
                                .getShared(UserMainActivity.this,
                                        "login_userid", ""), "");
            }
        });
		
		//金币商城
		
		iocn_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    Intent intent = new Intent(UserMainActivity.this, CoinShopActivity.class);
                // Both shop entry points pass the same coin count under "coin_num".
                intent.putExtra("coin_num", userInfo.elf_coin);
                startActivity(intent);
                EventHook.getInstance(UserMainActivity.this).sendEventMsg(
                        "我的金币小铺", 
                        PreferenceUtil.getAgency(UserMainActivity.this)
                                .getShared(getApplicationContext(), "login_userid", ""), "");
			}
		});
		
		jinbi_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(UserMainActivity.this, CoinShopActivity.class);
				intent.putExtra("coin_num", userInfo.elf_coin);
				startActivity(intent);
				EventHook.getInstance(UserMainActivity.this).sendEventMsg(
						"我的金币小铺", 
						PreferenceUtil.getAgency(UserMainActivity.this)
						.getShared(getApplicationContext(), "login_userid", ""), "");
			}
		});
		
		//个人信息
		ziliao_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserMainActivity.this,
						UserInfoActivity.class);
				// This is started for a result so that returning reloads the profile.
				startActivityForResult(intent, REQUEST_CODE_EDIT_WITH_DATA);
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"我的资料",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "我的资料");
			}
		});
		//我的关注
		guangzhu_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						UserFansActivity.class);
				intent.putExtra("flag", "att");
				startActivity(intent);
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"我的关注",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
			}
		});
		//我的粉丝
		fans_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored fans count is cleared before the fans list opens.
				MessageDb.getInstance(UserMainActivity.this).updateInfo(
						getApplicationContext(), "fans_flag");
				Intent intent = new Intent(getApplicationContext(),
						UserFansActivity.class);
				intent.putExtra("flag", "fans");
				startActivity(intent);
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"我的粉丝",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
			}
		});
		//我的收藏
		save_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到收藏
				Intent intent = new Intent(getApplicationContext(),
						UserCollectListActivityManager.class);
				startActivity(intent);
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"我的收藏",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
			}
		});
		//我发布的文章
		
		fabu_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"我的文章",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
				// 跳转到文章列表
				Intent intent = new Intent(getApplicationContext(),
						UserArticelListActivity.class);
				intent.putExtra("otheruid", uid);
				startActivity(intent);

			}
		});
		//最新勋章
		badge_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"我的徽章",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
				Intent intent = new Intent(getApplicationContext(),UserBadgeActivity.class);
				startActivity(intent);
			}
		});
		//兑换记录
		change_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"我的兑换",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
				Intent intent = new Intent(getApplicationContext(),
						MyAllChangeActivity.class);
				startActivity(intent);
			
			}
		});
		//我的消息
		message_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the on-screen badge and counter are cleared here. The next updateViews
				// rebuilds them from MessageDb.
				all_msg_num = 0;
				user_msg_new.setVisibility(View.GONE);
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"精灵页-我的消息",
						PreferenceUtil.getAgency(UserMainActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
				Intent intent = new Intent(getApplicationContext(),
						MyAllMessage.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Counts above 10000 are shown in units of ten thousand with a "W" suffix. The result is cut
	 * by characters, not rounded. 25000 gives 2.5 and shows "2.5W". 123456 gives 12.3456 and shows
	 * "12.3W". 10001 gives 1.0001 and shows "1.0W". Counts of 10000 or less come back unchanged.
	 * The input must parse as a double: null throws NullPointerException and other text throws
	 * NumberFormatException.
	 */
	private String dofoamt(String string) {
		double x = Double.parseDouble(string);
		if (x > 10000) {
			x = x / 10000;
			string = new StringBuilder(String.valueOf(x)).toString();
			if (x > 9.9) {
				string = new StringBuilder(String.valueOf(string.substring(0, 4)))
						.append("W").toString();
			} else {
				string = new StringBuilder(String.valueOf(string.substring(0, 3)))
						.append("W").toString();
			}

		}
		return string;
	}

	/**
	 * 加载文章列表
	 */
	public void loadArticals() {
		// The request has a 30 second timeout and asks for the first 10 articles, of which at most
		// four are shown. A failure leaves the current pictures in place.
		HttpUtils http = new HttpUtils(30000);
		String url = "http://api.app.example/new/api/index.php/homepage_api/index?start={0}&row={1}";
		url = MessageFormat.format(url, "0", "10");
		url += "&author_uid=" + uid + "&uid=" + uid;
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		loadHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						if (arg0.result != null) {
							ArrayList<ArticalBean> list = parseResult(arg0.result);
							// 解析失败时返回null
							if (list != null) {
								// The list is replaced only on a successful parse. An empty list
								// clears the articles, and initUserImg then returns at once
								// without touching the images.
								articals.clear();
								articals.addAll(list);
								initUserImg();
							}
						}

					}
				});

	}

	/**
	 * 设置个人图片墙
	 */
	private void initUserImg() {
		// With no articles the method returns before the click listener is set, so the picture
		// wall opens nothing until at least one article has loaded.
		if (articals.size() == 0) {
			return;
		}
		user_pic_list_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),UserPictureActivity.class);
                intent.putExtra("otheruid", uid);
                EventHook.getInstance(getApplicationContext()).sendEventMsg(
                        "用户图片墙",
                        uid, uid);
                startActivity(intent);
			}
		});
		// Slots img1 to img4 take articles 0 to 3. Each slot prefers the full image, then the left
		// half, then the right half, and skips empty strings. A slot with none of these is left as
		// it was.
		if (articals.size() > 0) {
			if (articals.get(0).getImgFull() != null
					|| articals.get(0).getImgHalfLeft() != null
					|| articals.get(0).getImgHalfRight() != null) {
				if (articals.get(0).getImgFull() != null
						&& !articals.get(0).getImgFull().equals("")) {
					imageloader.displayImage(articals.get(0).getImgFull(), img1);
				} else if (articals.get(0).getImgHalfLeft() != null
						&& !articals.get(0).getImgHalfLeft().equals("")) {
					imageloader.displayImage(articals.get(0).getImgHalfLeft(),
							img1);
				} else if (articals.get(0).getImgHalfRight() != null
						&& !articals.get(0).getImgHalfRight().equals("")) {
					imageloader
							.displayImage(articals.get(0).getImgHalfRight(), img1);
				}
			}

		}

		if (articals.size() > 1) {
			if (articals.get(1).getImgFull() != null
					|| articals.get(1).getImgHalfLeft() != null
					|| articals.get(1).getImgHalfRight() != null) {
				if (articals.get(1).getImgFull() != null
						&& !articals.get(1).getImgFull().equals("")) {
					imageloader.displayImage(articals.get(1).getImgFull(), img2);
				} else if (articals.get(1).getImgHalfLeft() != null
						&& !articals.get(1).getImgHalfLeft().equals("")) {
					imageloader.displayImage(articals.get(1).getImgHalfLeft(),
							img2);
				} else if (articals.get(1).getImgHalfRight() != null
						&& !articals.get(1).getImgHalfRight().equals("")) {
					imageloader
							.displayImage(articals.get(1).getImgHalfRight(), img2);
				}
			}
		}
		if (articals.size() > 2) {
			if (articals.get(2).getImgFull() != null
					|| articals.get(2).getImgHalfLeft() != null
					|| articals.get(2).getImgHalfRight() != null) {
				if (articals.get(2).getImgFull() != null
						&& !articals.get(2).getImgFull().equals("")) {
					imageloader.displayImage(articals.get(2).getImgFull(), img3);
				} else if (articals.get(2).getImgHalfLeft() != null
						&& !articals.get(2).getImgHalfLeft().equals("")) {
					imageloader.displayImage(articals.get(2).getImgHalfLeft(),
							img3);
				} else if (articals.get(2).getImgHalfRight() != null
						&& !articals.get(2).getImgHalfRight().equals("")) {
					imageloader
							.displayImage(articals.get(2).getImgHalfRight(), img3);
				}
			}
		}
		if (articals.size() > 3) {
			if (articals.get(3).getImgFull() != null
					|| articals.get(3).getImgHalfLeft() != null
					|| articals.get(3).getImgHalfRight() != null) {
				if (articals.get(3).getImgFull() != null
						&& !articals.get(3).getImgFull().equals("")) {
					imageloader.displayImage(articals.get(3).getImgFull(), img4);
				} else if (articals.get(3).getImgHalfLeft() != null
						&& !articals.get(3).getImgHalfLeft().equals("")) {
					imageloader.displayImage(articals.get(3).getImgHalfLeft(),
							img4);
				} else if (articals.get(3).getImgHalfRight() != null
						&& !articals.get(3).getImgHalfRight().equals("")) {
					imageloader
							.displayImage(articals.get(3).getImgHalfRight(), img4);
				}
			}
		}

	}
	//解析结果
	private ArrayList<ArticalBean> parseResult(String result) {
		// Returns null for null input, a trimmed "noresult", code "-1", a missing article_list or
		// a JSON error, and the caller then keeps its old articles. If Gson fails, the list was
		// already created, so an empty list comes back and the picture wall is cleared instead.
		ArrayList<ArticalBean> list = null;
		if (result == null || result.trim().equals("noresult")) {
			return list;
		}
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return list;
			}
			if (jsons.getJSONObject("data").has("article_list")) {
				JSONArray jsar = jsons.getJSONObject("data").getJSONArray(
						"article_list");
				data = jsar.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		if (jsons != null && data != null) {
			list = new ArrayList<ArticalBean>();
			try {
				ArticalBean[] temp = gson.fromJson(data, ArticalBean[].class);
				list.addAll(Arrays.asList(temp));
			} catch (Throwable e) {

			}
		}
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The uid is read again here because the login or register screen is what stores it.
		if (REQUEST_CODE_LOGIN==requestCode||REQUEST_CODE_REGISTER==requestCode) {
			String uidNow = PreferenceUtil.getAgency(this).getShared(
					getApplicationContext(), "login_userid", "");
			if (!TextUtils.isEmpty(uidNow)) {
				// The reload is posted 200 ms later through handler, and only when the login
				// screen left a non-empty uid behind. A cancelled login therefore leaves the
				// content hidden.
				handler.sendMessageDelayed(Message.obtain(), 200);
			}
			if (REQUEST_CODE_REGISTER==requestCode) {
				// 注册登录成功，新用户，打开app次数+1
				loadCountOpenApp();
				LogUtils.e("打印同级的======22222");
			}
		}
		// Returns from the profile editor reload the profile whatever the result code is.
		if (REQUEST_CODE_EDIT_WITH_DATA == requestCode) {
			getUserInfo();
		}
	}
	/**
	 * 统计用户打开app的次数
	 */
	private void loadCountOpenApp() {
		String mUid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(),
				"login_userid", "");
		String url = "http://api.app.example/new/api/"
				+ "index.php/app_open_api/open_app?uid={0}";
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes each open-count request go to the network instead of the
		// xUtils HTTP cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		url = MessageFormat.format(url, mUid);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		openappHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// isNewUser is reached only when the response has "code" and
							// data.app_open_times. Otherwise the JSONException skips it.
							JSONObject object = new JSONObject(arg0.result);
							object.getString("code");
							object.getJSONObject("data").getString("app_open_times");
							BeautyListActivity activity  =new BeautyListActivity();
							activity.isNewUser();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private long firstTime = 0;
	/**
	 * 当返回时，如果侧滑栏是展开的，那么先不退出，而是设置为原有界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag ;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainActivity.slidingMenu.isMenuShowing()) {
				MainActivity.slidingMenu.showContent();
				flag=true;
			} else {
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {
					MUToast.makeText(this, "再按一次退出程序", MUToast.LENGTH_SHORT).show();
					firstTime = secondTime;
					flag=true;
				} else {
					Intent intent = new Intent();
					intent.setClass(this, Welcome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("exit", "1");
					startActivity(intent);
					this.finish();
					flag=super.onKeyDown(keyCode, event);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (MainActivity.slidingMenu.isMenuShowing()) {
				MainActivity.slidingMenu.showContent();
				flag=true;
			} else {
				MainActivity.slidingMenu.showMenu();
				flag=true;
			}
		} else {
			flag=super.onKeyDown(keyCode, event);
		}
	return flag;
	}
	@Override
	protected void onDestroy() {
		// The receivers are unregistered and all three requests cancelled so that no callback
		// touches views after destroy. Pending handler messages are dropped for the same reason,
		// and super runs last.
		if (mr != null) {
			PreferenceUtil.getAgency(this).unRegister(this, mr);
		}
		if (cr != null) {
			PreferenceUtil.getAgency(this).unRegister(this, cr);
		}
		if (mr2 != null) {
			PreferenceUtil.getAgency(this).unRegister(this, mr2);
		}
		if (openappHandler != null) {
			openappHandler.cancel();
		}
		if (userHandler != null) {
			userHandler.cancel();
		}
		if (loadHandler != null) {
			loadHandler.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Any notification broadcast recomputes the badge and reloads the profile.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			UserMainActivity.this.updateViews();
		}

	}

	/**
	 * The uid is refreshed before the reload so the profile follows the newly logged-in account.
	 */
	class MyReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			uid = PreferenceUtil.getAgency(UserMainActivity.this).getShared(
					getApplicationContext(), "login_userid", "");
			layoutUserIndex.setVisibility(View.VISIBLE);// 将原有的内容显示
			UserMainActivity.this.updateViews();
		}

	}

	/**
	 * The broadcast opens the exchange record list from this screen.
	 */
	class ChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("mytest", "yayayayayay收到");
			Intent intentChange = new Intent(UserMainActivity.this, MyAllChangeActivity.class);
			startActivity(intentChange);
		}

	}
}
