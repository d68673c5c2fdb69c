/*
 * Runs a background polling loop that asks the server for new notice counts for the logged-in user
 * and records them. Each start first requests the poll interval in getLoopTime, and that request's
 * callback posts Myrunnable on handler. Each run then reschedules itself after loopTime
 * milliseconds. A run only requests notices while an activity of this package is on top.
 * loadMessage saves each positive count to MessageDb and broadcasts HAS_NOTIFICATION. onDestroy
 * stops the loop by cancelling the pending settings request and removing the queued runnable.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
	/**
	 * Created with the service, so runs are posted to the thread that constructed it; every run
	 * and reschedule goes through this handler.
	 */
	Handler handler = new Handler();
	/**
	 * The one runnable used for posting, rescheduling and removeCallbacks; removal works because
	 * every post uses this same instance.
	 */
	Myrunnable mr = new Myrunnable();
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Filled from preferences at each loadMessage; an empty value means no user is logged in, and
	 * the poll is skipped.
	 */
	String uid = "";
	/**
	 * Kept so onDestroy can cancel the interval request.
	 */
	HttpHandler<String> settingHandler; // 轮询时间设置的请求
	/**
	 * Broadcast action sent after each poll answer whose code is not -1, whether or not any count
	 * was saved.
	 */
	public static final String HAS_NOTIFICATION= "com.zalnelix.phone.has.notification";

	/**
	 * Default poll interval, 1000*60*1 = 60000 ms; the settings request overwrites it.
	 */
	int loopTime=1000*60*1;
	
	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients cannot bind; the service only runs through start requests.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Each start request fetches the interval again, and the first run is posted only from
		// that request's callback.
		getLoopTime();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the settings request keeps its answer from starting the loop again, and
		// removing mr cancels the next scheduled run; a notice request already sent still calls
		// back.
		if (settingHandler != null)
			settingHandler.cancel();
		if (handler != null)
			handler.removeCallbacks(mr);
	}

	/**
	 * Asks for the single most recent task and compares its top activity's package with this
	 * app's. It returns true only when this app is in front, and false when there is no task or
	 * the package name is null.
	 */
	private boolean isTopActivity() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			String packgage = this.getPackageName();
			if(packgage == null)
				return false;
			if (packgage.equals(tasksInfo.get(0).topActivity.getPackageName()))
				return true;
		}
		return false;

	}
	
	/**
	 * Requests notice counts for the stored user id. For each category whose notice_flag contains
	 * 1 and whose notice_num is above 0, it saves one NotificationBean tagged with that category's
	 * flag string.
	 */
	private void loadMessage(){
		uid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", "");
		
		if (uid == null || uid.equals("")){
			return;
		}
		
		String url = "http://boss.example/new/api/index.php/realtime_notice_api/receive_notice?uid={0}";
		url = MessageFormat.format(url, uid);
		HttpUtils http = new HttpUtils();
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		Log.d("devlog", "url" + url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
				// Failure only shows a toast; the loop keeps running because run reschedules
				// itself independently of this callback.
				MUToast.makeText(getApplicationContext(), "获取消息通知失败", 1000).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					
					if (responseInfo.result != null) {
						Log.d("mytest", "tuisong--"+responseInfo.result);
						JSONObject jsons = new JSONObject(responseInfo.result);

						String code = jsons.getString("code");
						// A code of -1 ends the handling with nothing saved and no broadcast.
						if (!code.equals("-1")) {
							
							// All eight categories are read before any save, and getJSONObject
							// throws when one is missing; the exception is caught below, so a
							// missing category means nothing is saved or broadcast for that
							// answer.
							JSONObject data_com = jsons.getJSONObject("data").getJSONObject("article_commented");
							JSONObject data_about = jsons.getJSONObject("data").getJSONObject("mentioned");
							JSONObject data_ask = jsons.getJSONObject("data").getJSONObject("qna_commented");
							JSONObject data_fans = jsons.getJSONObject("data").getJSONObject("follower");
							JSONObject data_mail = jsons.getJSONObject("data").getJSONObject("user_messaged");
							JSONObject data_reply = jsons.getJSONObject("data").getJSONObject("qna_answered");
							JSONObject data_askmention = jsons.getJSONObject("data").getJSONObject("qna_mentioned");
							JSONObject data_faver = jsons.getJSONObject("data").getJSONObject("favor_mentioned");
							
							
							String comment_flag = data_com.getString("notice_flag").toString();
							String aboutme_flag = data_about.getString("notice_flag").toString();
							String ask_flag = data_ask.getString("notice_flag").toString();
							String fans_flag = data_fans.getString("notice_flag").toString();
							String mail_flag = data_mail.getString("notice_flag").toString();
							String reply_flag = data_reply.getString("notice_flag").toString();
							String askmention_flag = data_askmention.getString("notice_flag").toString();
							String faver_flag = data_faver.getString("notice_flag").toString();
							
							
							// contains matches any flag string holding a 1, such as "1" or "10".
							// For example, notice_flag "1" with notice_num "3" saves a bean with
							// flag "faver_lag" and num 3, while notice_num "0" saves nothing.
							if(faver_flag.contains("1")){
								int faver_num = Integer.parseInt(data_faver.getString("notice_num"));
								if(faver_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "faver_lag";
									bean.num = faver_num;
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
								
							}
							
							
							if (comment_flag.contains("1")) {
								int comment_num = Integer.parseInt(data_com.getString("notice_num"));
								if(comment_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "comment_flag";
									bean.num = comment_num;
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
							}
							if (aboutme_flag.contains("1")) {
								int aboutme_num = Integer.parseInt(data_about.getString("notice_num"));
								if(aboutme_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "about_flag";
									bean.num = aboutme_num;
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
							}
							if (ask_flag.contains("1")) {
								int ask_num = Integer.parseInt(data_ask.getString("notice_num"));
								if(ask_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "ask_flag";
									bean.num = ask_num;
									Log.d("mytest","ask_num"+ask_num);
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
							}
							if (fans_flag.contains("1")) {
								int fans_num = Integer.parseInt(data_fans.getString("notice_num"));
								if(fans_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "fans_flag";
									bean.num = fans_num;
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
							}
							if (mail_flag.contains("1")) {
								int mail_num = Integer.parseInt(data_mail.getString("notice_num"));
								if(mail_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "mail_flag";
									bean.num = mail_num;
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
							}
							if (reply_flag.contains("1")) {
								int reply_num = Integer.parseInt(data_reply.getString("notice_num"));
								if(reply_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "reply_flag";
									bean.num = reply_num;
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
							}
							if (askmention_flag.contains("1")) {
								int askmention_num = Integer.parseInt(data_askmention.getString("notice_num"));
								if(askmention_num > 0){
									NotificationBean bean = new NotificationBean();
									bean.flag = "ask_mention_flag";
									bean.num = askmention_num;
									MessageDb.getInstance(MessageService.this).saveInfo(MessageService.this.getApplicationContext(), bean);
								}
							}
							// Sent for every answer that reaches this point, even when every count
							// was zero and nothing was saved.
							Intent intent = new Intent(HAS_NOTIFICATION);
							sendBroadcast(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Fetches the poll interval and then starts the loop. A failure, a null or noresult body, code
	 * -1 or a JSON error each falls back to 60000 ms or keeps the old value, and each still posts
	 * mr.
	 */
	private void getLoopTime(){
		String url = "http://boss.example/new/api/index.php/app_setting_api/index";
		HttpUtils http = new HttpUtils();
		url = StringUtil.addUrlVersion(this, url);
		settingHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				loopTime = 1000*60*1;
				handler.post(mr);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String sub = responseInfo.result;
				if (sub == null || sub.trim().equals("noresult")){
					loopTime = 1000*60*1;
				} else{
					try {
						JSONObject jsons = new JSONObject(sub);
						// For example, a setting_list with poll_interval_ms "30000" makes the loop
						// poll every 30 s; a JSON error keeps the previous loopTime, which is
						// 60000 ms on a fresh service.
						if(jsons.getString("code").equals("-1")){
							loopTime = 1000*60*1;
						}else{
							
							JSONObject jsons1 = jsons.getJSONObject("data").getJSONObject("setting_list");
							loopTime = Integer.parseInt(jsons1.getString("poll_interval_ms"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.post(mr);
			}
		});
		
	}
	

	/**
	 * One step of the loop: it checks the foreground, polls if the app is on top, then queues
	 * itself again after loopTime, so a change to loopTime takes effect at the next reschedule.
	 */
	class Myrunnable implements Runnable {
		@Override
		public void run() {

			if (isTopActivity()) {
				loadMessage();
			}
			// Rescheduling happens even when the app is in the background, so the loop keeps
			// checking every loopTime until onDestroy removes it.
			handler.postDelayed(mr, loopTime);
		}
	}
	
}
