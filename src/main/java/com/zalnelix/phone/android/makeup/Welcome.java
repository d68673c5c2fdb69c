/*
 * Startup screen: onCreate sets up analytics, the global context and the background service, shows
 * the version, and starts or stops the service depending on whether a network is found. It then
 * runs DataLoadTask, which loads rule data into GlobalContext and the saved login from the
 * "useraccount" preferences into the cached UserInfo, showing each step on the status line. When
 * loading ends it opens HomeNew and closes itself. The static accessors let the nested task reach
 * the private fields.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.StartupHook;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * 初始加载页面
 * 
 */
public class Welcome extends Activity {

	public static final String TAG = "Welcome";

	private TextView versionView;
	private TextView statusView;

	private UserInfo userInfo;

	private DataStore infoHelper = null;
	
	private ArrayList pendingList = null;
	private QueryUtil sessionManager = null;
	
	private ArrayList cachedList = null;

	private ServiceManager serviceManager = null;

	// 以下静态方法供其他类访问私有字段
	public static UserInfo getUserInfo(Welcome welcome) {
		return welcome.userInfo;
	}

	public static UserInfo setUserInfo(Welcome welcome, UserInfo userInfo) {
		welcome.userInfo = userInfo;
		return userInfo;
	}

	public static DataStore getInfoHelper(Welcome welcome) {
		return welcome.infoHelper;
	}

	public static QueryUtil getSessionManager(Welcome welcome) {
		return welcome.sessionManager;
	}

	public static TextView getStatusView(Welcome welcome) {
		return welcome.statusView;
	}

	private void initModules() {
		
		// GlobalContext is initialised here, before DataLoadTask sets rule data on the same
		// instance.
		GlobalContext.getInstance().init() ;
	}

	private void initService() {
		// serviceManager has to exist before onCreate starts or stops it, which is why initService
		// runs first.
		serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.ic_launcher);
		StartupHook.getInstance(Welcome.this).SendMsg();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		initModules();
		initService();

		infoHelper = DataStore.getInstance();
		sessionManager = QueryUtil.getInstance(Welcome.this);
		versionView = (TextView) findViewById(R.id.aboutView_versionView);
		versionView.setText(infoHelper.getVersion(Welcome.this));
		statusView = (TextView) findViewById(R.id.welcome_statusView);

		// Without a network the service is stopped and the user is warned, but loading still runs
		// and the app goes on to the hub.
		if(NetworkUtil.getNetStatus(Welcome.this)){
			serviceManager.startService();
		}else{
			serviceManager.stopService();
			Toast.makeText(Welcome.this, "未检测到有效网络，您只能查看收藏内容", Toast.LENGTH_LONG).show();
		}
		//加载数据，这里加载各种分享数据、临时数据
		new DataLoadTask(Welcome.this).execute();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		// The analytics pause and resume calls are paired across the lifecycle so the session is
		// timed.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}
	

	/**
	 * Loads the app's rules (which hub entries and rows to hide) and the saved login into the
	 * shared state, saying so on the status line, then opens the hub and closes the welcome.
	 */
	static class DataLoadTask extends AsyncTask<Void, String, Void> {
		private final Welcome welcome;

		DataLoadTask(Welcome welcome) {
			this.welcome = welcome;
		}

		@Override
		protected Void doInBackground(Void... params) {
			publishProgress("正在加载配置…");
			// The fully qualified name is needed because a different QueryUtil, from makeup.util,
			// is imported in this file.
			GlobalContext.getInstance().setRuleData(
					com.zalnelix.phone.android.analysis.utils.QueryUtil.getInstance(welcome).getRule());
			publishProgress("正在加载用户信息…");
			SharedPreferences account = welcome.getSharedPreferences("useraccount", Context.MODE_PRIVATE);
			// setUserInfo stores the shared cached instance and returns it, so the login fields
			// below are written onto the object in GlobalCache.
			UserInfo info = setUserInfo(welcome, GlobalCache.getInstance().getUserInfo());
			// Without a saved login the defaults give login false and null uid and uname.
			info.login = account.getBoolean("login", false);
			info.uid = account.getString("uid", null);
			info.uname = account.getString("uname", null);
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread; each publishProgress call passes a single string.
			getStatusView(welcome).setText(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after doInBackground returns, so the hub opens with rules and user info already
			// loaded, and finish takes this screen off the back stack.
			welcome.startActivity(new Intent(welcome, HomeNew.class));
			welcome.finish();
		}
	}
}
