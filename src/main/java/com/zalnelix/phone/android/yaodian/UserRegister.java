/*
 * Registration screen. A click checks that the boxes are filled and that the two passwords match,
 * then posts the register run onto a HandlerThread's looper. The run calls LoginManager.register
 * with the cached UserInfo and returns to the UI thread, where an error string is shown as a toast
 * and null sets RESULT_OK and finishes. UserLogin opens this screen for a result and closes itself
 * too when it gets RESULT_OK. The worker looper is quit in onDestroy.
 */
package com.zalnelix.phone.android.yaodian;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.LoginManager;

import com.zalnelix.phone.android.makeup.util.GlobalCache;

/**
 * 用户注册界面
 */
public class UserRegister extends BaseActivity {

	static final String TAG = "UserRegister";

	// 登录管理器
	private LoginManager loginManager = LoginManager.getInstance();

	// UI：用户名输入框
	private AutoCompleteTextView usernameInput = null;

	// UI：密码输入框
	private EditText passwordInput = null;

	// UI：确认密码输入框
	private EditText confirmInput = null;

	// UI：注册按钮
	private Button registerButton = null;

	// 注册线程用
	private Handler handler3 = null;

	// 线程用
	private HandlerThread handlerThread = null;

	// 注册控制线程执行单元
	private Runnable registerRunnable = new RegisterRunnable(this);

	// 用户数据件
	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setContentView(R.layout.user_register);
		userInfo = GlobalCache.getInstance().getUserInfo();
		// The thread must be started before getLooper is called; all register runs are then queued
		// on this one looper.
		handlerThread = new HandlerThread("user_register");
		handlerThread.start();
		handler3 = new Handler(handlerThread.getLooper());
		// 取控件
		usernameInput = (AutoCompleteTextView) this.findViewById(R.id.register_username_input_view);
		passwordInput = (EditText) this.findViewById(R.id.register_password_input_view);
		confirmInput = (EditText) this.findViewById(R.id.register_password_confirm_view);
		registerButton = (Button) this.findViewById(R.id.register_button);

		// Only the register button has a listener; the screen itself is left with the back key.
		registerButton.setOnClickListener(new RegisterSubmitListener(this));

	}

	@Override
	protected void onDestroy() {
		if (handlerThread != null) {
			// Quitting the looper discards a register run that is still queued when the screen is
			// destroyed.
			handlerThread.quit();
		}
		super.onDestroy();
	}

	public static AutoCompleteTextView getUsernameInput(UserRegister userRegister) {
		return userRegister.usernameInput;
	}

	public static EditText getPasswordInput(UserRegister userRegister) {
		return userRegister.passwordInput;
	}

	public static EditText getConfirmInput(UserRegister userRegister) {
		return userRegister.confirmInput;
	}

	public static LoginManager getLoginManager(UserRegister userRegister) {
		return userRegister.loginManager;
	}

	public static UserInfo getUserInfo(UserRegister userRegister) {
		return userRegister.userInfo;
	}

	public static Runnable getRegisterRunnable(UserRegister userRegister) {
		return userRegister.registerRunnable;
	}

	public static Handler getHandler(UserRegister userRegister) {
		return userRegister.handler3;
	}

	@Override
	public View getContentView() {
		return null;
	}

	/** Registers on the worker thread, then closes the screen with RESULT_OK or tells why not. */
	static class RegisterRunnable implements Runnable {
		private final UserRegister host;

		RegisterRunnable(UserRegister host) {
			this.host = host;
		}

		public void run() {
			// The confirm box is not read here, because RegisterSubmitListener has already
			// compared it before posting.
			String username = getUsernameInput(host).getText().toString().trim();
			String password = getPasswordInput(host).getText().toString();
			// The same url_login string is passed here as in UserLogin; the call blocks and
			// returns null on success.
			final String error = getLoginManager(host).register(host.getString(R.string.url_login), username, password,
					getUserInfo(host));
			host.runOnUiThread(new Runnable() {
				public void run() {
					if (error != null) {
						Toast.makeText(host, error, Toast.LENGTH_SHORT).show();
						return;
					}
					// This result is what makes UserLogin.onActivityResult close the login screen
					// as well.
					host.setResult(RESULT_OK);
					host.finish();
				}
			});
		}
	}

	/** The three boxes must be filled and the two passwords the same. */
	static class RegisterSubmitListener implements View.OnClickListener {
		private final UserRegister host;

		RegisterSubmitListener(UserRegister host) {
			this.host = host;
		}

		public void onClick(View v) {
			String password = getPasswordInput(host).getText().toString();
			// An empty box is checked before the two passwords are compared, and the comparison is
			// exact with no trimming; "abc " and "abc" count as different.
			if (getUsernameInput(host).getText().toString().trim().length() == 0 || password.length() == 0) {
				Toast.makeText(host, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(getConfirmInput(host).getText().toString())) {
				Toast.makeText(host, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				getHandler(host).post(getRegisterRunnable(host));
			}
		}
	}
}
