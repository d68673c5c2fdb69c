/*
 * Runs the login screen, which signs a user in either with a name and password or through Sina
 * Weibo or QQ. The password path hands the trimmed fields to the loginAsy task, which calls
 * UserHttpRequest. The third-party paths get a profile from ShareSDK or the Tencent SDK, then go
 * through login(String), handleMessage and otherLogin, which posts the platform id to the server.
 * Both paths save the account to the default SharedPreferences, record the city and broadcast
 * "loginstatechange". They then finish with RESULT_OK after a 1.5 s delay, or first open
 * UserFansActivity when a third-party account logs in for the first time. ydDialog, userInfo, the
 * qq* fields and handler are shared across these asynchronous callbacks.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.bbdtek.gather.common.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.more.activity.FindName;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that ShareSDK's UIHandler can deliver login and error messages to
 * handleMessage.
 */
public class UserLoginActivity extends BaseActivity implements Handler.Callback {

	/**
	 * One progress dialog shared by every login path: shown before a request and dismissed in its
	 * callbacks, in onPause and in onPostExecute.
	 */
	CommonDialog ydDialog = null;
	/**
	 * Request code for UserRegisterActivity; onActivityResult finishes this screen when
	 * registration returns RESULT_OK.
	 */
	private int REG_FLAG = 1000;
	/**
	 * Request code for UserFansActivity after a first third-party login; its return always
	 * broadcasts the login change and finishes.
	 */
	private static final int RESULT_COM = 8;

	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	EditText nameedit, passwordedit;
	/**
	 * Profile map from the ShareSDK onComplete callback, read by handleMessage and by otherLogin's
	 * Sina branch.
	 */
	HashMap<String, Object> userInfo;
	/**
	 * Filled by getQqInfo from the Tencent openid and user-info responses before login("QQ") is
	 * queued.
	 */
	String qqAvatar, qqNickName, qqOpenId, qqgender;
	// 存放新浪微薄用户信息
	HashMap<String, String> sinaInfo = new HashMap<String, String>();
	private Handler handler = new Handler();
	CheckBox isrember;
	String qqAppid = "YOUR_QQ_APP_ID";
	// 存放QQ用户信息
	HashMap<String, String> qqInfo = new HashMap<String, String>();

	@ViewInject(R.id.forget_name_textView)
	TextView forget_name_textView;
	@ViewInject(R.id.forgettxt)
	TextView forgettxt;
	UserHttpRequest request;
	String name;
	String password;
	String encryptPassword;
	String device_id;

	Button btnregister;

	TextView daytxt, weektxt, datetxt;
	Button right_btn;
	// 区分从哪儿进入的登录页面
	String isusermain = null;

	Calendar curreCalendar;
	private Tencent mTencent;
	public static QQAuth mQQAuth;
	UserInfo QqUserInfo;
	public HttpUtils httpUtils;
	/**
	 * Handle of the current third-party login request, kept so a new request or onDestroy can
	 * cancel it.
	 */
	HttpHandler<String> otherloginHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);
		// Must run before initView, which calls methods on the @ViewInject fields forgettxt and
		// forget_name_textView.
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);
		setTitle("登录/注册");
		curreCalendar = Calendar.getInstance();
		request = UserHttpRequest.getAgency(this);
		// Both QQ objects use the same app id: mQQAuth is used for session checks and tokens,
		// mTencent for the login dialog.
		mQQAuth = QQAuth.createInstance(qqAppid, getApplicationContext());
		mTencent = Tencent.createInstance(qqAppid, this);

		initView();
		initTitleBack();
		if (getIntent().getStringExtra("usermain") != null) {
			isusermain = "isusermain";
		} else {
			isusermain = "";
		}
		// 20-second timeout; a cache expiry of 0 keeps GET responses (used by submitInfo) from
		// being served from cache.
		httpUtils = new HttpUtils(20 * 1000);
		httpUtils.configDefaultHttpCacheExpiry(0);

	}

	/**
	 * The title-bar back view always sets MainActivity.unlogin_exit and returns result code 100,
	 * unlike the hardware back key, which sets the flag only when opened with "usermain".
	 */
	private void initTitleBack() {
		View main_reload = findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.unlogin_exit = true;
				setResult(100);
				finish();
			}
		});
	}

	/**
	 * The username is stored under rem_login_username only while the remember box is checked,
	 * otherwise it is cleared; initView reads this key to prefill the name field and re-check the
	 * box. login_userid is the key the EventHook calls read.
	 */
	public void savePreference(String uid, String nickName, String userName) {
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		ed.putString("login_username", userName);
		if (isrember.isChecked()) {
			ed.putString("rem_login_username", userName);
		} else {
			ed.putString("rem_login_username", null);
		}
		ed.putString("login_userid", uid);
		ed.putString("login_nickname", nickName);
		ed.commit();
	}

	// 第三方登陆
	public void otherLogin(final String platName, String wb_id, String wb_name) {
		// Cancels any request still in flight so that only the latest third-party login can save
		// preferences and finish the screen.
		if (otherloginHandler != null) {
			otherloginHandler.cancel(true);
		}
		RequestParams params = new RequestParams();
		// Both the wb_* and qq_* pairs carry the same id and name whatever the platform; only the
		// URL chosen below differs.
		params.addBodyParameter("wb_id", wb_id);
		params.addBodyParameter("wb_name", wb_name);
		params.addBodyParameter("qq_id", wb_id);
		params.addBodyParameter("qq_name", wb_name);
		String url = null;
		if (SinaWeibo.NAME.equals(platName)) {
			url = "http://api.example/new/api/index.php/member_api/wb_user_login";
		} else if ("QQ".equals(platName)) {
			url = "http://api.example/new/api/index.php/member_api/qq_user_login";
		}
		Log.d("mytest", "saveid---<" + wb_id);
		HttpUtils http = new HttpUtils();
		otherloginHandler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				ydDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				ydDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ydDialog.dismiss();
				String result = responseInfo.result;
				Log.d("mytest", "result---" + result);
				// A null body or the literal "noresult" counts as failure before any JSON parsing
				// is tried.
				if (result == null || result.trim().equals("noresult")) {
					// 返回为空
					MUToast.makeText(UserLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jsons;
				try {
					jsons = new JSONObject(result);
					String code = jsons.getString("code");
					if (code.equals("-1")) {
						MUToast.makeText(UserLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					} else {
						// From here the "data" object must hold uid, nickname, username and
						// first_flag; if any key is missing, a JSONException ends the handler
						// after the steps already done.
						JSONObject jsons1 = jsons.getJSONObject("data");
						// 保存用户信息到sharepreferrence
						savePreference(jsons1.getString("uid"), jsons1.getString("nickname"), jsons1.getString("username"));
						// 记录用户登录城市
						recordCity(jsons1.getString("uid"));
						if ("QQ".equals(platName)) {
							qqInfo.put("uid", jsons1.getString("uid"));
							qqInfo.put("avatar", qqAvatar);
							// QQ gender maps "男" to "0", any other non-empty value to "1", and
							// null or empty to "3"; e.g. "女" gives "1".
							if (qqgender != null && !"".equals(qqgender)) {
								if (qqgender.equals("男")) {
									qqInfo.put("gender", "0");
								} else {
									qqInfo.put("gender", "1");
								}
							} else {
								qqInfo.put("gender", "3");
							}
							qqInfo.put("nickname", jsons1.getString("nickname"));
						}
						if (SinaWeibo.NAME.equals(platName)) {
							sinaInfo.put("uid", jsons1.getString("uid"));
							sinaInfo.put("nickname", jsons1.getString("nickname"));
							// Sina gender maps "m" to "0", any other non-empty value to "1", and
							// missing or empty to "3"; the avatar comes from the profile's
							// avatar_hd.
							if (userInfo.get("gender") != null && !"".equals(userInfo.get("gender").toString())) {
								if (userInfo.get("gender").toString().equals("m")) {
									sinaInfo.put("gender", "0");
								} else {
									sinaInfo.put("gender", "1");
								}
							} else {
								sinaInfo.put("gender", "3");
							}
							sinaInfo.put("avatar", userInfo.get("avatar_hd").toString());
						}
						// first_flag "1" marks a new account: the platform profile is pushed with
						// changeUserInfo, "isfirst" is set in the "sharepre" preferences, and the
						// recommendation screen opens after 1.5 s. Its result is handled under
						// RESULT_COM in onActivityResult.
						if ("1".equals(jsons1.getString("first_flag"))) {
							if (SinaWeibo.NAME.equals(platName)) {
								changeUserInfo(platName, sinaInfo);
							}
							if ("QQ".equals(platName)) {
								changeUserInfo(platName, qqInfo);
							}
							SharedPreferences sharepre = getSharedPreferences("sharepre", MODE_PRIVATE);
							sharepre.edit().putBoolean("isfirst", true).commit();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(UserLoginActivity.this, UserFansActivity.class);
									intent.putExtra("flag", "recom");
									startActivityForResult(intent, RESULT_COM);

									EventHook.getInstance(UserLoginActivity.this).sendEventMsg("账号首次第三方登陆",
											PreferenceUtil.getAgency(UserLoginActivity.this).getShared(UserLoginActivity.this, "login_userid", ""),
											PreferenceUtil.getAgency(UserLoginActivity.this).getShared(UserLoginActivity.this, "login_username", ""));
								}
							}, 1500);
						} else {
							// 广播刷新
							Intent intent = new Intent();
							intent.setAction("loginstatechange");
							sendBroadcast(intent);
							// The delayed finish is posted on handler, so onDestroy's
							// removeCallbacksAndMessages can drop it if the screen is already
							// gone.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									setResult(RESULT_OK);
									finish();
								}
							}, 1500);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ydDialog.dismiss();
			}
		});
	}

	/**
	 * Posts uid, nickname, gender and avatar from the map as a UTF-8 form with Apache HttpClient
	 * on a new thread. The params are built on the calling thread, and the response's code is read
	 * and logged but nothing is done with it.
	 */
	public void changeUserInfo(String platName, HashMap<String, String> data) {
		String url = HttpURLString.CHANGEINFO;
		final HttpClient client = new DefaultHttpClient();
		final HttpPost httpPost = new HttpPost(url);
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", data.get("uid")));
		params.add(new BasicNameValuePair("nickname", data.get("nickname")));
		params.add(new BasicNameValuePair("gender", data.get("gender")));
		params.add(new BasicNameValuePair("avatar", data.get("avatar")));
		new Thread(new Runnable() {
			@Override
			public void run() {
		try {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					Log.d("mytest", "qqorsina update---->" + result);
					JSONObject jsons;
					try {
						jsons = new JSONObject(result);
						jsons.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			}
		}).start();
	}

	/**
	 * Hands the platform name to handleMessage through UIHandler, so the server login always
	 * starts from handleMessage rather than from the SDK callback that called this.
	 */
	private void login(String plat) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOGIN: {
				String plagName = msg.obj.toString();
				// Only the Sina and QQ branches call otherLogin: Sina with the profile's id
				// (turned into a string by concatenation) and name, QQ with the openid and
				// nickname saved by getQqInfo.
				if (SinaWeibo.NAME.equals(plagName)) {
					String s = (String) userInfo.get("avatar_hd");
					String name = (String) userInfo.get("name");
					String id = userInfo.get("id") + "";
					otherLogin(plagName, id, name);
				} else if (TencentWeibo.NAME.equals(plagName)) {
					String s = (String) userInfo.get("nick");
					String s1 = (String) userInfo.get("openid");
				} else if (QZone.NAME.equals(plagName)) {
					String s = (String) userInfo.get("nickname");
					String s1 = userInfo.get("id") + "";
				} else if ("QQ".equals(plagName)) {
					otherLogin(plagName, qqOpenId, qqNickName);
				}
			}
				break;
			case MSG_AUTH_ERROR:
				MUToast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
		}
		return false;
	}

	// 新浪登陆
	PlatformActionListener plistener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// Only action value 8 is handled in each of these callbacks; other actions are
			// ignored.
			if (action == 8) {
				UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, UserLoginActivity.this);
			}
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// 用户资源都保存到res
			if (action == 8) {
				UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, UserLoginActivity.this);
				// userInfo is set before login() is called, because the queued MSG_LOGIN reads it
				// in handleMessage.
				userInfo = res;

				Log.d("mytest", "sinainfo----->" + userInfo);
				login(platform.getName());
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (action == 8) {
				UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, UserLoginActivity.this);
			}
		}
	};

	/**
	 * Registers plistener and requests the user profile for the named platform; the result comes
	 * back through plistener.onComplete with the profile map.
	 */
	private void authorize(String pname) {
		Platform weibo = ShareSDK.getPlatform(UserLoginActivity.this, pname);
		weibo.setPlatformActionListener(plistener);
		weibo.SSOSetting(true);
		weibo.showUser(null);// 执行登录
	}

	// 新浪登陆
	@OnClick({ R.id.sinaloin })
	public void sinaClick(View v) {
		EventHook.getInstance(this).sendEventMsg("新浪微薄登录", PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "新浪微薄登录");
		authorize(SinaWeibo.NAME);
	}

	// QQ登陆
	@OnClick({ R.id.qqloin })
	public void qqClick(View v) {
		EventHook.getInstance(this).sendEventMsg("QQ登录", PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "QQ登录");
		// When a QQ session is already valid, a tap logs out instead of starting a login, so a
		// second login needs another tap.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					getQqInfo(values);
				}
			};
			mTencent.login(this, "all", listener);
		} else {
			mQQAuth.logout(this);
		}
	}

	/**
	 * Needs a valid mQQAuth session: it saves the openid from the login response, then asks the
	 * Tencent UserInfo API for nickname, figureurl_qq_2 and gender. On success it queues
	 * login("QQ"). The dialog shown here is dismissed on error or cancel, and otherwise by
	 * otherLogin's callbacks.
	 */
	public void getQqInfo(JSONObject values) {
		ydDialog.show();
		if (mQQAuth != null) {
			if (mQQAuth.isSessionValid()) {
				try {
					qqOpenId = values.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				QqUserInfo = new UserInfo(this, mQQAuth.getQQToken());
				IUiListener listenerUserInfo = new IUiListener() {
					@Override
					public void onError(UiError e) {
						ydDialog.dismiss();

					}

					@Override
					public void onComplete(Object response) {
						try {
							Log.d("mytest", "qqinfo----->" + response.toString());
							qqNickName = ((JSONObject) response).getString("nickname");
							qqAvatar = ((JSONObject) response).getString("figureurl_qq_2");
							qqgender = ((JSONObject) response).getString("gender");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even if reading a field threw, in which case otherLogin gets
						// whatever the qq* fields already held.
						login("QQ");
					}

					@Override
					public void onCancel() {
						ydDialog.dismiss();
					}
				};
				QqUserInfo.getUserInfo(listenerUserInfo);
			}

		}
	}

	/**
	 * Casts each completed response to JSONObject and passes it to doComplete, which subclasses
	 * override; errors post MSG_AUTH_ERROR, which shows the failure toast; cancel does nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, UserLoginActivity.this);
		}

		@Override
		public void onCancel() {
		}
	}

	private void initView() {
		initTitleBackView();
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在登录");
		daytxt = (TextView) findViewById(R.id.daytxt);
		weektxt = (TextView) findViewById(R.id.weektxt);
		datetxt = (TextView) findViewById(R.id.datetxt);

		passwordedit = (EditText) findViewById(R.id.editpassword);
		isrember = (CheckBox) findViewById(R.id.checkBox1);

		initDateView();
		forgettxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgettxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, ForgotPassword.class);
				startActivity(intent);
			}
		});

		forget_name_textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forget_name_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserLoginActivity.this, FindName.class));
			}
		});

		// The name field is prefilled only when a non-empty remembered username was saved by
		// savePreference.
		String tempname = PreferenceUtil.getAgency(this).getShared(this, "rem_login_username", "");
		nameedit = (EditText) findViewById(R.id.editname);
		if (tempname != null && !tempname.equals("")) {
			nameedit.setText(tempname);
			isrember.setChecked(true);
		}

		loginbtn = (Button) findViewById(R.id.btnlogin);
		loginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		btnregister = (Button) findViewById(R.id.btnregister);
		btnregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
				intent.putExtra("from", "login");
				startActivityForResult(intent, REG_FLAG);
			}
		});
	}

	/**
	 * Registration returning RESULT_OK ends this screen too; a return from the recommendation
	 * screen always broadcasts the login change and finishes with RESULT_OK, whatever its result
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REG_FLAG) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == RESULT_COM) {
			Intent intent = new Intent();
			intent.setAction("loginstatechange");
			sendBroadcast(intent);
			setResult(RESULT_OK);
			finish();
		}
	}

	Button loginbtn;

	/**
	 * Both fields are trimmed and must be non-empty; the name is checked first, so with both empty
	 * only the username toast shows. Only then is a new loginAsy started.
	 */
	public void login() {
		name = nameedit.getText().toString().trim();
		password = passwordedit.getText().toString().trim();

		encryptPassword = password;

		if (name != null && !"".equals(name)) {
			if (password != null && !"".equals(password)) {
				new loginAsy().execute();
			} else {
				MUToast.makeText(UserLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			MUToast.makeText(UserLoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	class loginAsy extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			// Runs off the UI thread and reads the name and encryptPassword fields set by login()
			// just before execute.
			return isCancelled() ? null : request.login(name, encryptPassword);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (ydDialog != null && ydDialog.isShowing()) {
				ydDialog.dismiss();
			}

			LogUtils.i((result != null ? result.get("code") : null) + "dddddddddddddd");
			// Codes map to toasts: "-2" wrong password, "-1" no such user, "0" success; any other
			// non-empty code shows nothing and leaves the screen open.
			if (result == null || result.equals("")) {
				MUToast.makeText(UserLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			} else if (result.get("code") == null || result.get("code").equals("")) {
				MUToast.makeText(UserLoginActivity.this, "登录失败请重新尝试", Toast.LENGTH_SHORT).show();
			} else if (result.get("code").equals("-2")) {
				MUToast.makeText(UserLoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
			} else if (result.get("code").equals("-1")) {
				MUToast.makeText(UserLoginActivity.this, "不存在此用户", Toast.LENGTH_SHORT).show();
			} else if (result.get("code").equals("0")) {
				MUToast.makeText(UserLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

				uid = result.get("uid");
				LogUtils.i(uid + "555555555555555555");

				// 上传信息
				submitInfo(uid);
				EventHook.getInstance(UserLoginActivity.this).sendEventMsg("用户登录", PreferenceUtil.getAgency(UserLoginActivity.this).getShared(UserLoginActivity.this,
						"login_userid", ""), "用户登录");
				savePreference(result.get("uid"), result.get("nickname"), result.get("username"));
				Intent intent = new Intent();
				intent.setAction("loginstatechange");
				sendBroadcast(intent);
				recordCity(result.get("uid"));

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				}, 1500);
			}

		}

		@Override
		protected void onPreExecute() {
			ydDialog.show();

			super.onPreExecute();
		}

	}

	/**
	 * DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday) and is mapped to a label; e.g. 4 gives "周三". The
	 * time-of-day word from isTime is appended to it.
	 */
	private void initDateView() {

		daytxt.setText(String.valueOf(curreCalendar.get(Calendar.DAY_OF_MONTH)));
		String mWay = String.valueOf(curreCalendar.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "周天";
		} else if ("2".equals(mWay)) {
			mWay = "周一";
		} else if ("3".equals(mWay)) {
			mWay = "周二";
		} else if ("4".equals(mWay)) {
			mWay = "周三";
		} else if ("5".equals(mWay)) {
			mWay = "周四";
		} else if ("6".equals(mWay)) {
			mWay = "周五";
		} else if ("7".equals(mWay)) {
			mWay = "周六";
		}
		weektxt.setText(mWay + isTime());

		// Calendar.MONTH is zero-based, hence the +1: March is 2 and shows as "-3".
		datetxt.setText(String.valueOf(curreCalendar.get(Calendar.YEAR)) + "-"
				+ String.valueOf(curreCalendar.get(Calendar.MONTH) + 1));
	}

	/**
	 * Maps the current hour: 7–11 give "上午", 12–19 give "下午", and 0–6 and 20–23 give "夜晚"; e.g.
	 * hour 3 skips the first branch and returns "夜晚" at the end.
	 */
	public static String isTime() {

		Calendar cal = Calendar.getInstance();
		int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);
		if (timeOfDay >= 0 && timeOfDay < 12) {
			if (timeOfDay > 6) {
				return "上午";
			}
		} else if (timeOfDay >= 12 && timeOfDay < 20) {
			return "下午";
		} else if (timeOfDay >= 20 && timeOfDay < 24) {
			return "夜晚";
		}
		if (timeOfDay < 20 && timeOfDay > 6) {
			return null;
		}
		return "夜晚";
	}

	/**
	 * 提交设备信息
	 */
	private void submitInfo(String uid) {
		// Sends uid and device id to the device-record endpoint as a GET, with the form-encoded
		// body parameters appended as the query string.
		device_id = CommonUtil.getDeviceID(this);

		String url = "http://api.example/new/api/index.php/app_setting_api/device_record";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("device_id", device_id);
		try {
			url += "?" + EntityUtils.toString(params.getEntity());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		LogUtils.i(url + "---------------------");
		// Uses the shared httpUtils from onCreate, so the 20 s timeout and zero cache expiry
		// apply; the response is only parsed, not stored.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result + "5555555555555555");
				JSONObject jsons;
				try {
					jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					if (!"-1".equals(code)) {
						String data = jsons.getString("data");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("mytest", "失败222" + error + msg);
			}
		});
	}

	// 记录用户所在城市
	private void recordCity(String uid) {
		String url = HttpURLString.RECORDCITY;
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", uid);
		String cityId;
		// The city id comes from ActivityUtil.location_code when set, otherwise from UserService's
		// current city.
		if (ActivityUtil.location_code != null) {
			cityId = ActivityUtil.location_code;
		} else {
			cityId = UserService.getService().getCurrentCityId(getApplicationContext());
		}
		params.addBodyParameter("local_city", cityId);
		// The URL gets its version parameter from StringUtil.addUrlVersion before the POST; the
		// result is only parsed.
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsons;
				try {
					jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					if (!"-1".equals(code)) {
						String data = jsons.getString("data");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("mytest", "记录城失败" + error + msg);
			}
		});

	}

	@Override
	protected void onPause() {
		// Dismissed here so the dialog is not left showing once the screen is no longer in front.
		if (ydDialog != null && ydDialog.isShowing()) {
			ydDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the request and removing all pending callbacks stops a delayed finish or
		// UserFansActivity launch from running after destroy.
		if (otherloginHandler != null) {
			otherloginHandler.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// MainActivity.unlogin_exit is set only when this screen was opened with the
			// "usermain" extra; the screen finishes on back either way.
			if (isusermain != null && !isusermain.equals("")) {
				MainActivity.unlogin_exit = true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
