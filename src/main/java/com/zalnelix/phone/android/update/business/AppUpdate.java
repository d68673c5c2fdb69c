/*
 * Asks a server whether a newer app version exists and shows the answer. One shared instance keeps
 * the app id and icon from init and the context from the latest getInstance call. handCheckUpdate
 * fetches on a new thread and posts the reply to the main thread, where showResult shows a dialog
 * or a toast and stores in the default preferences whether an update exists.
 */
package com.zalnelix.phone.android.update.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.update.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测与更新提示
 */
public class AppUpdate {
	private static AppUpdate instance;
	private Context mContext;
	private String appId;
	private int icon;
	/**
	 * Main looper, so the reply is handled on the UI thread, where dialogs and toasts can be
	 * shown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private AppUpdate() {
	}

	/**
	 * 提示框显示在最近一次传入的 context 上
	 */
	public static AppUpdate getInstance(Context context) {
		if (instance == null) {
			instance = new AppUpdate();
		}
		instance.mContext = context;
		return instance;
	}

	/**
	 * @param appId 应用 id
	 * @param icon 更新提示框的图标
	 */
	public void init(String appId, int icon) {
		this.appId = appId;
		this.icon = icon;
	}

	/**
	 * 手动检查更新：服务器应答 "0" 表示已是最新版本，JSON（version、url、info）表示有新版本
	 */
	public void handCheckUpdate() {
		// Taken before the thread starts, so a later getInstance call can't redirect this reply to
		// another context.
		final Context context = mContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				GlobalUtil globalutil = GlobalUtil.getInstance();
				// Needs init first; otherwise string concatenation puts app_id=null in the query.
				String url = context.getString(globalutil.getResid(context, "string", "pull_version_check_url"))
						+ "&os=android" + "&type=check" + "&app_id=" + appId + "&version=" + globalutil.getAppVersion(context);
				Logger.i("versionCheck.url：" + url);
				final String result = globalutil.httpGet(url);
				Logger.i("versionCheck.result：" + result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(context, result);
					}
				});
			}
		}).start();
	}

	private void showResult(final Context context, String result) {
		// A reply arriving after the activity began finishing is dropped silently, with no dialog,
		// toast or preference change.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Null, or any text not starting with '{' other than exactly "0", falls through to the
		// failure toast.
		if (result != null && result.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(result);
				// A missing url throws before the flag is stored and ends at the failure toast; an
				// absent version or info shows as an empty string.
				final String url = json.getString("url");
				// 有新版本的标志，“更多”界面据此显示更新标记
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_IS_HAVE_NEW_VERSION", true).commit();
				new AlertDialog.Builder(context)
						.setIcon(icon)
						.setTitle("发现新版本 v" + json.optString("version"))
						.setMessage(json.optString("info"))
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
				return;
			} catch (JSONException e) {
				Logger.e(e.getMessage(), e);
			}
		} else if ("0".equals(result)) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_IS_HAVE_NEW_VERSION", false).commit();
			Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
