/*
 * Login screen. It fills in the last stored username, checks both boxes on click, and then runs
 * the login through LoginManager on a HandlerThread's looper, using the cached UserInfo. The
 * outcome returns to the UI thread: an error string is shown as a toast, while null means success,
 * which stores or blanks the username, sets RESULT_OK and finishes. The register button opens
 * UserRegister for request code 1, and its RESULT_OK closes this screen with RESULT_OK as well.
 * The worker looper is quit in onDestroy.
 */
package com.zalnelix.phone.android.yaodian;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.LoginManager;

import com.zalnelix.phone.android.makeup.util.GlobalCache;

/**
 * 用户登录界面 用户名 密码 记住密码
 */
public class UserLogin extends BaseActivity {

	/**
	 * Used only as the log tag in onActivityResult.
	 */
	static final String TAG = "UserLogin";

	// 登录管理器
	private LoginManager loginManager = LoginManager.getInstance();

	// 是否记住用户名密码
	private boolean rememberEnabled = true;

	// UI: 用户名输入框
	private AutoCompleteTextView usernameInput = null;

	// UI：密码输入框
	private EditText passwordInput = null;

	// UI：记住密码复选框
	private CheckBox rememberBox = null;

	// UI：登录按钮
	private Button loginButton = null;

	// UI：转向注册页面的按钮
	private Button registerButton = null;

	// 线程用
	private Handler handler2 = null;

	// 线程用
	private HandlerThread handlerThread = null;

	// 登录控制线程执行单元
	private Runnable loginRunnable = new LoginRunnable(this);

	// 用户数据对象
	private UserInfo userInfo = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult resultCode=" + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK for request code 1 closes the screen; any other result leaves the login
		// form open.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case 1:
					// 注册成功，返回结果并关闭登录界面
					this.setResult(RESULT_OK);
					this.finish();
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setContentView(R.layout.user_login);
		userInfo = GlobalCache.getInstance().getUserInfo();
		// The thread must be started before getLooper is called, because getLooper has no looper
		// to return from a thread that has not started.
		handlerThread = new HandlerThread("user_login");
		handlerThread.start();
		// All login runs are posted to this single looper, so they execute one at a time; two
		// quick taps queue two logins in turn.
		handler2 = new Handler(handlerThread.getLooper());

		// 取控件
		usernameInput = (AutoCompleteTextView) this.findViewById(R.id.login_username_input_view);
		passwordInput = (EditText) this.findViewById(R.id.login_password_input_view);
		rememberBox = (CheckBox) this.findViewById(R.id.login_remember_checkbox);
		loginButton = (Button) this.findViewById(R.id.login_button);

		registerButton = (Button) this.findViewById(R.id.register_button);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty default leaves the box blank when no username has been stored.
		usernameInput.setText((CharSequence) p.getString("last_login_username", ""));

		// This listener is the only writer of rememberEnabled, which starts true, so a user who
		// never touches the box keeps the username stored.
		rememberBox.setOnCheckedChangeListener(new RememberCheckListener(this));

		loginButton.setOnClickListener(new LoginClickListener(this));

		registerButton.setOnClickListener(new GoRegisterListener(this));// 跳转到注册页面监听事件

	}

	public static AutoCompleteTextView getUsernameInput(UserLogin userLogin) {
		return userLogin.usernameInput;
	}

	public static EditText getPasswordInput(UserLogin userLogin) {
		return userLogin.passwordInput;
	}

	public static LoginManager getLoginManager(UserLogin userLogin) {
		return userLogin.loginManager;
	}

	public static UserInfo getUserInfo(UserLogin userLogin) {
		return userLogin.userInfo;
	}

	public static Runnable getLoginRunnable(UserLogin userLogin) {
		return userLogin.loginRunnable;
	}

	public static Handler getHandler(UserLogin userLogin) {
		return userLogin.handler2;
	}

	/**
	 * Returns the value it stored; RememberCheckListener calls it on every toggle.
	 */
	public static boolean setRemembered(UserLogin userLogin,boolean f){
		userLogin.rememberEnabled=f;
		return userLogin.rememberEnabled;
	}
	
	@Override
	public View getContentView() {
		return null;
	}

	@Override
	protected void onDestroy() {
		if (handlerThread != null) {
			// Quitting the looper discards any login runs that are still queued, so no result
			// arrives after the screen is gone.
			handlerThread.quit();
		}
		super.onDestroy();
	}

	/** Logs in on the worker thread with what the two boxes hold, then closes the screen or tells why not. */
	static class LoginRunnable implements Runnable {
		private final UserLogin host;

		LoginRunnable(UserLogin host) {
			this.host = host;
		}

		public void run() {
			// The username is trimmed but the password is not, so spaces in a password are sent
			// exactly as typed.
			final String username = getUsernameInput(host).getText().toString().trim();
			String password = getPasswordInput(host).getText().toString();
			// The login call blocks on this worker thread. A null return means success; any other
			// value is a message for the user.
			final String error = getLoginManager(host).login(host.getString(R.string.url_login), username, password,
					getUserInfo(host));
			host.runOnUiThread(new Runnable() {
				public void run() {
					if (error != null) {
						Toast.makeText(host, error, Toast.LENGTH_SHORT).show();
						return;
					}
					PreferenceManager.getDefaultSharedPreferences(host).edit()
							.putString("last_login_username", host.rememberEnabled ? username : "").commit();
					host.setResult(RESULT_OK);
					host.finish();
				}
			});
		}
	}

	static class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final UserLogin host;

		RememberCheckListener(UserLogin host) {
			this.host = host;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setRemembered(host, isChecked);
		}
	}

	/** Both boxes must be filled before the log in starts. */
	static class LoginClickListener implements View.OnClickListener {
		private final UserLogin host;

		LoginClickListener(UserLogin host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The same rule as LoginRunnable applies: the username is checked after trimming, and
			// the password as typed.
			if (getUsernameInput(host).getText().toString().trim().length() == 0
					|| getPasswordInput(host).getText().toString().length() == 0) {
				Toast.makeText(host, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The same runnable instance is reused for every post; it reads the boxes at the
			// moment it runs, not at the moment of the click.
			getHandler(host).post(getLoginRunnable(host));
		}
	}

	/** Opens the register screen; its RESULT_OK closes this one too (onActivityResult). */
	static class GoRegisterListener implements View.OnClickListener {
		private final UserLogin host;

		GoRegisterListener(UserLogin host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.startActivityForResult(new Intent(host, UserRegister.class), 1);
		}
	}
}
