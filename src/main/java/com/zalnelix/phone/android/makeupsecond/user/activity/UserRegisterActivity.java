/*
 * Runs the account registration screen: it collects username, password, nickname, phone, birthday,
 * gender and an SMS code, and asks the server for a code through sendCode. submitInfo reads every
 * input into shared fields and checks them in a fixed order, stopping at the first failure with a
 * toast. registerAsy then sends those fields through UserHttpRequest on a background thread and
 * turns the server's code into a message. On code "0" it stores the login data, records the city,
 * and after 1.5 seconds opens UserFansActivity for a result. When that screen returns OK,
 * onActivityResult broadcasts the login change and closes this screen with OK.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class UserRegisterActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate; getUDID reads preferences and system services through it.
	 */
	Context s_instance;

	/**
	 * Id given to showDialog when the birthday text is tapped; onCreateDialog builds the date
	 * picker for it.
	 */
	private static final int DIALOG_DATEPICKER = 2;
	
	/**
	 * Request code for UserFansActivity; onActivityResult finishes registration only for this code
	 * with RESULT_OK.
	 */
	private static final int RESULT_COM = 8;

	/**
	 * Holds the last accepted birthday and seeds the picker's starting date, so the picker first
	 * opens at the current day.
	 */
	private Calendar defaultCalendar = null;
	/**
	 * Filled by submitInfo just before registerAsy runs, and read by that task on its background
	 * thread. gender starts at "3"; submitInfo replaces it with "1" for the woman button and "0"
	 * otherwise.
	 */
	private String name, encryptPassword, nickname, password, phone, brithday,
			gender = "3";

	EditText nameedit, passwordedit, nicknameedit, phoneedit, numedit;
	private String testnum;
	TextView britx;
	private RadioGroup etGender = null;
	Button regbtn, gettestbtn, right_btn;
	UserHttpRequest request;
	CommonDialog ydDialog = null;
	String from = null;

	/**
	 * Preferences file and key under which getUDID caches the id it computes.
	 */
	protected static final String PREFS_DEVICE_ID = "gank_device_id";
	protected static final String PREFS_FILE = "gank_device_id.xml";
	/**
	 * Static, so an id computed once is shared by every instance in the process.
	 */
	protected static String uuid = null;
	/**
	 * Created on the UI thread; used to post the delayed jump to UserFansActivity.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_layout);
		defaultCalendar = Calendar.getInstance();
		// Must be set before either task runs, since both call it from doInBackground.
		request = UserHttpRequest.getAgency(this);
		s_instance = this;
		getIntents();
		initView();
	}

	private void getIntents() {
		from = this.getIntent().getStringExtra("from");
	}

	private void initView() {

		setTitle("注册");
		initTitleRedBackView();

		// Progress dialog shown by registerAsy.onPreExecute and dismissed in its onPostExecute and
		// in onPause.
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在注册");

		nameedit = (EditText) findViewById(R.id.editname);		
		passwordedit = (EditText) findViewById(R.id.editpassword);
		nicknameedit = (EditText) findViewById(R.id.editnickname);
		phoneedit = (EditText) findViewById(R.id.editphone);
		britx = (TextView) findViewById(R.id.textbirthday);
		etGender = (RadioGroup) findViewById(R.id.et_gender_info);
		numedit = (EditText) findViewById(R.id.testnum);
		regbtn = (Button) findViewById(R.id.btnregister);
		regbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitInfo();
			}
		});
		britx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATEPICKER);
			}
		});
		gettestbtn = (Button) findViewById(R.id.gettestbtn);
		gettestbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the shared phone field; an empty value or one StringUtil.isPhone rejects
				// only shows a toast, anything else is sent by sendCode.
				phone = phoneedit.getText().toString().trim();
				if (phone == null || "".equals(phone)) {
					MUToast.makeText(UserRegisterActivity.this, "手机号不能为空", MUToast.LENGTH_SHORT).show();
				} else {
					if (StringUtil.isPhone(phone)) {
						new sendCode().execute(phone);
					}else {
						MUToast.makeText(UserRegisterActivity.this, "请输入正确的手机号码", MUToast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	/**
	 * 注册时 选择生日 会用到
	 */
	@Override
	protected Dialog onCreateDialog(int dialog) {
		// Only DIALOG_DATEPICKER is built here; any other id goes to the superclass.
		Dialog dlg = null;
		if (dialog == DIALOG_DATEPICKER) {
			// showDialog reuses the dialog it first created, so this "today" is fixed when the
			// picker is first opened.
			final Calendar today = Calendar.getInstance();

			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datePicker, int year,
						int month, int day) {
					// Rejects a date after today by comparing year, then month, then day. With
					// today at month 5 day 10 of the current year, month 5 day 11 of that year is
					// refused, while month 4 day 30 is accepted.
					if (year > today.get(Calendar.YEAR)) {
						MUToast.makeText(UserRegisterActivity.this,
								"请输入正确的出生年份", MUToast.LENGTH_SHORT).show();
					} else {
						if (year == today.get(Calendar.YEAR)
								&& month > today.get(Calendar.MONTH)) {
							MUToast.makeText(UserRegisterActivity.this,
									"请输入正确的出生日期", MUToast.LENGTH_SHORT).show();
						} else {
							if (year == today.get(Calendar.YEAR)
									&& month == today.get(Calendar.MONTH)
									&& day > today.get(Calendar.DAY_OF_MONTH)) {
								MUToast.makeText(UserRegisterActivity.this,
										"请输入正确的出生日期", MUToast.LENGTH_SHORT).show();
							} else {
								// Only an accepted date updates defaultCalendar and the text,
								// which submitInfo later reads as the birthday.
								defaultCalendar.set(Calendar.YEAR, year);
								defaultCalendar.set(Calendar.MONTH, month);
								defaultCalendar.set(Calendar.DAY_OF_MONTH, day);
								britx.setText(StringUtil.format("yyyy-MM-dd",
										defaultCalendar.getTimeInMillis()));
							}
						}
					}
				}
			};
			dlg = new DatePickerDialog(UserRegisterActivity.this, listener,
					defaultCalendar.get(Calendar.YEAR),
					defaultCalendar.get(Calendar.MONTH),
					defaultCalendar.get(Calendar.DAY_OF_MONTH));

		} else {
			dlg = super.onCreateDialog(dialog);
		}
		return dlg;
	}

	/**
	 * 判断是否只由数字组成
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNumeric(String mobiles) {
		// matches() needs the whole string to be digits, and "*" lets the empty string match too.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(mobiles).matches();

	}

	/**
	 * 提交注册信息
	 */
	private void submitInfo() {
		// Every input is read again on each tap, so edits made after a failed attempt are picked
		// up.
		name = nameedit.getText().toString().trim();
		nickname = nicknameedit.getText().toString().trim();
		password = passwordedit.getText().toString().trim();
		// The trimmed password goes to register unchanged under this name.
		encryptPassword = password;
		phone = phoneedit.getText().toString().trim();
		brithday = britx.getText().toString().trim();
		testnum = numedit.getText().toString().trim();

		// Checks run in this order and stop at the first failure: username, password, birthday,
		// username form, password length, birthday again, gender.
		if (name == null || "".equals(name)) {

			MUToast.makeText(this, "用户名不能为空", MUToast.LENGTH_SHORT).show();

		} else {

			if (etGender.getCheckedRadioButtonId() == R.id.et_gender_info_woman) {
				gender = "1";
			} else {
				gender = "0";
			}

			if (password == null || "".equals(password)) {

				MUToast.makeText(this, "密码不能为空", MUToast.LENGTH_SHORT).show();;

			} else {

				if (brithday == null || "".equals(brithday)) {
					
					MUToast.makeText(this, "生日不能为空", MUToast.LENGTH_SHORT).show();
					
				} else {
					// A username must be all digits or contain "@". "abc" fails here; "a@b"
					// passes; "123456789" passes here but fails the next check with only 9 digits.
					if (!isMobileNumeric(name)&&!name.contains("@")) {
						MUToast.makeText(this, "请输入正确的用户名",MUToast.LENGTH_SHORT).show();
					} else {
							if (isMobileNumeric(name)&&name.length()<10) {
								MUToast.makeText(this, "请输入正确的用户名",MUToast.LENGTH_SHORT).show();
							} else {

								// Fewer than 6 characters is refused; exactly 6 passes.
								if (password.length() < 6) {
									MUToast.makeText(this, "密码必须大于6位",MUToast.LENGTH_SHORT).show();;
								} else {

									if (brithday == null
											|| "".equals(brithday)) {

										MUToast.makeText( this, "请选择生日",MUToast.LENGTH_SHORT).show();

									} else {

										if (gender == null || "".equals(gender)
												|| "3".equals(gender)) {
											MUToast.makeText( this,
													"性别不能为空",MUToast.LENGTH_SHORT).show();
										} else {
											// The phone and test code are not checked here; they
											// go to the server as typed.
											new registerAsy().execute();
										}
									}
								}
							}
					}
				}
			}

		}
	}
	/**
	 * @return 获取mac地址
	 */
	public static String getLocalMacAddress(Context context) {
		// Asks the Wi-Fi service for the current connection info and returns the MAC string it
		// reports.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String getUDID() {
		// The outer test skips locking once the id exists; the inner test under the class lock
		// stops two threads from both computing it.
		if (uuid == null) {
			synchronized (UserRegisterActivity.class) {
				if (uuid == null) {
					final SharedPreferences prefs = s_instance.getSharedPreferences(PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);

					if (id != null) {
						// Use the ids previously computed and stored in the prefs file
						uuid = id;
					} else {

						// Without a cached id, ANDROID_ID is hashed into a name-based UUID. If it
						// equals the constant below, the telephony device id is hashed instead, or
						// a random UUID is used when that is null. The result is then saved to
						// preferences.
						final String androidId = Settings.Secure.getString(s_instance.getContentResolver(), Settings.Secure.ANDROID_ID);

						// Use the Android ID unless it's broken, in which case fallback on deviceId,
						// unless it's not available, then fallback on a random number which we store
						// to a prefs file
						try {
							if (!"9774d56d682e549c".equals(androidId)) {
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
							} else {
								final String deviceId = ((TelephonyManager) s_instance.getSystemService(Context.TELEPHONY_SERVICE))
										.getDeviceId();
								uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID
										.randomUUID().toString();
							}
						} catch (UnsupportedEncodingException e) {
							// "utf8" is a charset every Java platform must support, so this only
							// unwraps a checked exception.
							throw new RuntimeException(e);
						}

						// Write the value out to the prefs file
						prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
					}
				}
			}
		}
		return uuid;
	}

	private void recordCity(String uid) {
		// Posts the new uid and a city id to RECORDCITY with a 20 second timeout; the reply is
		// only logged and parsed.
		String url = HttpURLString.RECORDCITY;
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", uid);
		String cityId;
		// Prefers the static location_code and falls back on the current city id from UserService.
		if (ActivityUtil.location_code!=null) {
			cityId = ActivityUtil.location_code;
		}else {
			cityId = UserService.getService().getCurrentCityId(getApplicationContext());
		}
		params.addBodyParameter("local_city", cityId);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("mytest", "记录城成功" + responseInfo.result);
				JSONObject jsons;
				try {
					// A reply that is not valid JSON only prints a stack trace; nothing is
					// retried.
					jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					if (!"-1".equals(code)) {
						jsons.getString("data");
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UserFansActivity, started with RESULT_COM, returned OK: broadcast "loginstatechange",
		// pass OK back to this screen's caller and close.
		if (resultCode==RESULT_OK&&requestCode==RESULT_COM) {
			Intent intent = new Intent();
			intent.setAction("loginstatechange");
			sendBroadcast(intent);
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		// Dismissed on pause so the progress dialog is not left showing over a paused screen.
		if (ydDialog!=null) {
			ydDialog.dismiss();
			}
		super.onPause();
	}
	
	/**
	 * Runs register off the UI thread with the fields submitInfo set; the execute arguments are
	 * not used.
	 */
	class registerAsy extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {

			// The device id sent comes from Utils.getDeviceID, not from getUDID.
			String imie =Utils.getDeviceID(UserRegisterActivity.this);
			return request.register(name, encryptPassword, nickname,
					phone, brithday, gender, imie,testnum);
		}

		@Override
		protected void onPostExecute(final HashMap<String, String> result) {
			ydDialog.dismiss();
			Log.d("mytest","result"+result);
			// A null map or an empty or missing code gives the generic failure, codes "-1" to "-5"
			// give specific messages, "0" is success, and any other code shows nothing.
			if (result==null || result.equals("")) {
				MUToast.makeText( UserRegisterActivity.this, "注册失败请重新尝试", MUToast.LENGTH_SHORT).show();
			} else {
				if (result.get("code") == null || result.get("code").equals("")) {
					MUToast.makeText( UserRegisterActivity.this, "注册失败请重新尝试", MUToast.LENGTH_SHORT).show();
				} else if (result.get("code").equals("-2")) {
					MUToast.makeText( UserRegisterActivity.this, "验证码错误", MUToast.LENGTH_SHORT).show();
				} else if (result.get("code").equals("-1")) {
					MUToast.makeText( UserRegisterActivity.this, "已经存在此用户", MUToast.LENGTH_SHORT).show();
				} else if (result.get("code").equals("-3")) {
					MUToast.makeText( UserRegisterActivity.this, "手机号重复", MUToast.LENGTH_SHORT).show();
				} else if (result.get("code").equals("-4")) {
					MUToast.makeText( UserRegisterActivity.this, "用户名或昵称不合法", MUToast.LENGTH_SHORT).show();
				} else if (result.get("code").equals("-5")) {
					MUToast.makeText( UserRegisterActivity.this, "昵称重复", MUToast.LENGTH_SHORT).show();
				} else if (result.get("code").equals("0")) {
					MUToast.makeText( UserRegisterActivity.this, "注册成功", MUToast.LENGTH_SHORT).show();

					// Sent before login_userid is written below, so it carries the previously
					// stored id, or "" if there was none.
					EventHook.getInstance(UserRegisterActivity.this).sendEventMsg("用户注册", PreferenceUtil.getAgency(UserRegisterActivity.this).getShared(UserRegisterActivity.this,"login_userid",""), result.get("username"));

					// Saves nickname, username and uid to the default preferences; commit writes
					// them before the next step.
					SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(UserRegisterActivity.this).edit();
					ed.putString("login_nickname", result.get("nickname"));
					ed.putString("login_username", result.get("username"));
					ed.putString("login_userid", result.get("uid"));
					ed.commit();
					recordCity(result.get("uid"));
					SharedPreferences sharepre = getSharedPreferences("sharepre",
							0);
					// Sets the "isfirst" flag in the "sharepre" preferences file.
					sharepre.edit().putBoolean("isfirst", true).commit();
					// After 1.5 seconds opens UserFansActivity with flag "recom"; its result comes
					// back to onActivityResult under RESULT_COM.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(UserRegisterActivity.this,UserFansActivity.class);
							intent.putExtra("flag", "recom");
							startActivityForResult(intent, RESULT_COM);

							// Runs after the commit above, so login_userid here is the new uid.
							EventHook.getInstance(UserRegisterActivity.this).sendEventMsg("用户注册",  PreferenceUtil.getAgency(UserRegisterActivity.this).getShared(UserRegisterActivity.this,"login_userid",""),  result.get("username"));
						}
					}, 1500L);
					
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Shows the progress dialog before the background call starts; onPostExecute dismisses
			// it first.
			ydDialog.show();
			super.onPreExecute();
		}
	}


	class sendCode extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The server answers with a code: "0" sent, "-2" a repeat within 5 minutes, "-1"
			// failed, and anything else, empty or null is a generic failure.
			return request.getVerificationCode(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				if (result.equals("0")) {
					MUToast.makeText(UserRegisterActivity.this, "验证码发送成功请等待接收", MUToast.LENGTH_SHORT).show();
				} else if (result.equals("-2")) {
					MUToast.makeText(UserRegisterActivity.this, "5分钟内不允许重复发送", MUToast.LENGTH_SHORT).show();
				} else if (result.equals("-1")) {
					MUToast.makeText(UserRegisterActivity.this, "发送失败", MUToast.LENGTH_SHORT).show();
				} else {
					MUToast.makeText(UserRegisterActivity.this,
							"验证码发送失败请重新尝试", MUToast.LENGTH_SHORT).show();
				}
			} else {
				MUToast.makeText(UserRegisterActivity.this,
						"验证码发送失败请重新尝试", MUToast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request starts, so the user gets feedback while it
			// runs.
			MUToast.makeText( UserRegisterActivity.this,
					"正在发送验证码请稍后", MUToast.LENGTH_SHORT).show();
			super.onPreExecute();
		}

	}

}
