/*
 * Setters write notification settings into pull_client_preferences with commit, so they are on
 * disk before PullService next reads them. startService and stopService start and stop PullService
 * through the application context; starting again does not add a second worker, because
 * PullService checks its own worker field.
 */
package com.zalnelix.phone.android.analysis.service.makeup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * 推送服务的设置与启停。设置保存在 pull_client_preferences 中，由 PullService 读取
 */
public class ServiceManager {
	private Context context;
	private SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		// The application context outlives any activity that created this manager.
		this.context = context.getApplicationContext();
		this.sharedPrefs = this.context.getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * 点击通知时打开的 Activity 的全名
	 */
	public void setCallBackClass(String callBackClass) {
		sharedPrefs.edit().putString("CALLBACK_CLASS", callBackClass).commit();
	}

	public void setCallBackPackage(String callBackPackage) {
		sharedPrefs.edit().putString("CALLBACK_PACKAGE", callBackPackage).commit();
	}

	/**
	 * A drawable resource id; 0 falls back to the app icon in PullService.
	 */
	public void setNotificationIcon(int notificationIcon) {
		sharedPrefs.edit().putInt("NOTIFICATION_ICON", notificationIcon).commit();
	}

	/**
	 * 以此开头的消息地址交给回调 Activity 处理
	 */
	public void setUrlPrefix(String urlPrefix) {
		sharedPrefs.edit().putString("URL_PREFIX", urlPrefix).commit();
	}

	public void startService() {
		context.startService(new Intent(context, PullService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, PullService.class));
	}

	/**
	 * 消息设置：打开本应用的系统通知设置
	 */
	public static void viewNotificationSettings(Context context) {
		// The action is looked up by the system, so this only opens where the system has such a
		// settings screen.
		context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
				.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
	}
}
