package com.zalnelix.phone.android.yaodian;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.zalnelix.phone.android.makeup.bean.UserInfo;

import unnamed.RegisterRunnable;
import unnamed.RegisterSubmitListener;
import unnamed.LoginManager;
import unnamed.AppContext;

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
		userInfo = AppContext.getInstance().getUserInfo();
		handlerThread = new HandlerThread("user_register");
		handlerThread.start();
		handler3 = new Handler(handlerThread.getLooper());
		// 取控件
		usernameInput = (AutoCompleteTextView) this.findViewById(R.id.register_username_input_view);
		passwordInput = (EditText) this.findViewById(R.id.register_password_input_view);
		confirmInput = (EditText) this.findViewById(R.id.register_password_confirm_view);
		registerButton = (Button) this.findViewById(R.id.register_button);

		registerButton.setOnClickListener(new RegisterSubmitListener(this));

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

}
