/*
 * Builds the settings screen from groups of rows, each handled by a small static listener that
 * reaches the activity through static accessors. onCreate reads the cached UserInfo and the rule
 * map from GlobalContext, wires the rows, and creates UserUtils with a MoreCallback. UserUtils
 * shows the login and logout dialogs and reports back, so the exit row can name who is logged in.
 * Rule entries equal to "1" hide the recommend row or the about rows. Other rows lead to the home
 * hub, settings, recommended apps, feedback, mail, the update check or a share chooser, and the
 * menu's exit closes every registered screen.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.common.FeedbackService;
import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.update.business.AppUpdate;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.CallBack;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * 设置界面
 * 
 */

public class More extends Activity {

	/** 调试用TAG */
	public static final String more = "More";

	/** 用户未登陆 */
	public static final int more_user_unLogin_index = 1;

	/** 修改密码跳转成功 */
	public static final int gotochangepwd_success_index = 2;

	/** 修改密码跳转失败 */
	public static final int gotochangepwd_faild_index = 3;

	/** 联系我们跳转失败 */
	public static final int contactus_faild_index = 4;

	/** 意见反馈跳转失败 */
	public static final int feedback_faild_index = 5;

	/** 帐号绑定 */
	private LinearLayout more_account_linearlayout;

	/** 分享 */
	private LinearLayout more_share_linearlayout;

	/** 修改密码 */
	private LinearLayout more_change_pwd_linearlayout;

	/** 设置 */
	private LinearLayout more_setsys_linearlayout;

	/** 推荐 */
	private RelativeLayout more_devision_update_relativelayout;

	/**
	 * Row that starts the manual update check.
	 */
	private RelativeLayout more_check_version_relativelayout;

	/** 修改密码 */
	private RelativeLayout more_change_pwd_relativelayout;

	/** 联系我们 */
	private RelativeLayout more_connect_relativelayout;

	/** 意见反馈 */
	private RelativeLayout more_feedback_relativelayout;

	/** 帐号绑定 没登陆 */
	private RelativeLayout more_login_relativelayout;

	/** 帐号绑定 已经登陆 */
	private RelativeLayout more_login_relativelayout_finish;

	/** 关于 */
	private RelativeLayout more_aboutus_relativelayout;

	/** 登陆用户信息 */
	private UserInfo userInfo;

	/** 退出登陆控件 */
	private RelativeLayout more_exit_relativelayout;

	/** 退出登陆 */
	private TextView more_exit_textview;

	/** 用户信息 */
	private TextView more_userinfo_textview;

	/** 版本号 */
	private TextView more_version_textview;

	/** 缓存数据 */
	private DataStore mData = null;

	/** 判断用户是否登陆 */
	private boolean userFlag = true;

	private boolean logOut_flag = false;

	/** 标题图标 */
	private ImageView mTitleIconView = null;

	/**
	 * Shows the login and logout dialogs. It is created last in onCreate, and listeners read it
	 * only when clicked.
	 */
	private UserUtils shareController;

	/**
	 * Callback given to UserUtils; its login and logout hooks rewrite the exit row.
	 */
	private CallBack shareListener;

	/** 返回按钮 */
	private ImageView mBackView;

	/** 隐藏线 */
	private LinearLayout more_menu_linearlayout;

	/**
	 * Update-version mark. The update row hides it when clicked, and a rule entry can hide it.
	 */
	private LinearLayout more_show_updateversion_linearlayout;
	
	/**
	 * Hidden at start in initThirdMenu, though its click still shows the version dialog.
	 */
	private LinearLayout more_about_linearLayout;
	
	private LinearLayout more_linearlayout2;
	
	
	//存放后台返回的数据
	private HashMap<String, String> mHashMap = null;

	public static UserInfo getUserInfo(More activity) {
		return activity.userInfo;
	}

	/** 创建分享回调 */
	private void initShareListener() {

		shareListener = new MoreCallback(this);
	}

	public static boolean setUserFlag(More activity, boolean value) {
		activity.userFlag = value;
		return value;
	}

	public static TextView getExitTextView(More activity) {
		return activity.more_exit_textview;
	}

	
	/**
	 * 退出登陆
	 */
	private void initExit() {
		more_exit_relativelayout = (RelativeLayout) findViewById(R.id.more_exit_relativelayout);
		more_exit_textview = (TextView) findViewById(R.id.more_exit_textview);
		// userInfo must not be null here. When logged in, the row names the user; otherwise it
		// keeps its layout text.
		if (userInfo.login) {
			more_exit_textview.setText("退出登陆当前用户：" + userInfo.uname);
		}
		// The listener checks the login state at click time, not the state seen here.
		more_exit_relativelayout.setOnClickListener(new LogoutClickListener(this));
	}

	public static UserUtils getShareController(More activity) {
		return activity.shareController;
	}

	
	/**
	 * 设置第一级菜单
	 */
	private void initFirstMenu() {
		// Replies to feedback are announced as an alert dialog.
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		more_devision_update_relativelayout = (RelativeLayout) findViewById(R.id.more_devision_update_relativelayout);
		more_connect_relativelayout = (RelativeLayout) findViewById(R.id.more_connect_relativelayout);
		// Without rule data every row stays visible, and each rule applies only when its value is
		// exactly "1".
		if(null != mHashMap && 0 != mHashMap.size()){
			if ("1".equals(mHashMap.get("隐藏推荐"))) {
				more_devision_update_relativelayout.setVisibility(View.GONE);
			}
			if ("1".equals(mHashMap.get("隐藏关于慢乐"))) {
				more_aboutus_relativelayout.setVisibility(View.GONE);
				more_show_updateversion_linearlayout.setVisibility(View.GONE);
			}
		}
		more_feedback_relativelayout= (RelativeLayout) findViewById(R.id.more_feedback_relativelayout);
		more_devision_update_relativelayout.setOnClickListener(new RecommendClickListener(this));
		more_feedback_relativelayout.setOnClickListener(new FeedbackClickListener(this));
		more_connect_relativelayout.setOnClickListener(new ContactClickListener(this));
	}

	
	/**
	 * 设置第二级菜单
	 */
	private void initSecondMenu() {
		more_version_textview = (TextView) findViewById(R.id.more_version_textview);
		// The version string comes from DataStore for this context.
		more_version_textview.setText(mData.getVersion(this));
		more_userinfo_textview = (TextView) findViewById(R.id.more_userinfo_textview);
		// The user line is set to the not-logged-in text, and nothing else in this class changes
		// it.
		more_userinfo_textview.setText(R.string.more_nologin);
		more_show_updateversion_linearlayout = (LinearLayout) findViewById(R.id.more_show_updateversion_linearlayout);
		more_aboutus_relativelayout= (RelativeLayout) findViewById(R.id.more_aboutus_relativelayout);
		// The about row's third child is taken as its NEW mark, so the layout must keep an
		// ImageView at index 2. A missing child gives null, which AboutClickListener allows.
		ImageView imgView = (ImageView)more_aboutus_relativelayout.getChildAt(2);
		more_aboutus_relativelayout.setOnClickListener(new AboutClickListener(this,imgView));
		more_check_version_relativelayout = (RelativeLayout) findViewById(R.id.more_check_version_relativelayout);
		more_check_version_relativelayout.setOnClickListener(new UpdateClickListener(this));
	}

	public static boolean getUserFlag(More activity) {
		return activity.userFlag;
	}

	
	public static LinearLayout getUpdateVersionLayout(More activity) {
		return activity.more_show_updateversion_linearlayout;
	}

	
	/**
	 * 设置第三级菜单
	 */
	private void initThirdMenu() {
		// The account row is looked up by the id more_login_relativelayout and used as a
		// LinearLayout.
		more_account_linearlayout = (LinearLayout) findViewById(R.id.more_login_relativelayout);
		more_account_linearlayout.setOnClickListener(new AccountClickListener(this));
		more_change_pwd_linearlayout = (LinearLayout) findViewById(R.id.more_change_pwd_linearlayout);
		more_change_pwd_linearlayout.setOnClickListener(new PasswordClickListener(this));
		more_share_linearlayout = (LinearLayout) findViewById(R.id.more_share_linearlayout);
		more_share_linearlayout.setOnClickListener(new MoreRowListener(this));
		more_setsys_linearlayout = (LinearLayout) findViewById(R.id.more_setsys_linearlayout);
		more_setsys_linearlayout.setOnClickListener(new MoreRowListener2(this));
		more_menu_linearlayout = (LinearLayout) findViewById(R.id.more_menu_linearlayout);
		// The menu row's background is set in code to the toolbar drawable.
		more_menu_linearlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_bg));
		more_menu_linearlayout.setOnClickListener(new MoreRowListener3(this));
		more_about_linearLayout = (LinearLayout) findViewById(R.id.more_aboutMarn_linearLayout);
		// The about row starts hidden even though it gets a listener.
		more_about_linearLayout.setVisibility(View.GONE);
		more_about_linearLayout.setOnClickListener(new MoreRowListener4(this));
	}

	public static LinearLayout getMenuLayout(More activity) {
		return activity.more_menu_linearlayout;
	}

	
	private void initTitleBar() {
		mTitleIconView = (ImageView) findViewById(R.id.TitleImageView);
		// The title icon and the back image both go to the home hub.
		mTitleIconView.setOnClickListener(new TitleIconListener(this));
		mBackView = (ImageView) findViewById(R.id.HomeNew);
		mBackView.setOnClickListener(new BackClickListener(this));
	}

	public static LinearLayout getAccountLayout(More activity) {
		return activity.more_account_linearlayout;
	}

	public static LinearLayout getChangePwdLayout(More activity) {
		return activity.more_change_pwd_linearlayout;
	}

	public static LinearLayout getShareLayout(More activity) {
		return activity.more_share_linearlayout;
	}

	public static LinearLayout getAboutLayout(More activity) {
		return activity.more_about_linearLayout;
	}

	
	
	public static ImageView getTitleIconView(More activity) {
		return activity.mTitleIconView;
	}

	
	public static ImageView getBackView(More activity) {
		return activity.mBackView;
	}

	public static DataStore getDataStore(More activity) {
		return activity.mData;
	}

	/**
	 * Order matters. userInfo and mHashMap are fetched before the menus use them. initSecondMenu
	 * assigns views that initFirstMenu hides, so it runs first. The share listener exists before
	 * UserUtils is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Later code reads fields of this object directly, so the cache must return a UserInfo,
		// not null.
		userInfo = GlobalCache.getInstance().getUserInfo();
		mData = DataStore.getInstance();
		// May be null or empty, in which case initFirstMenu hides nothing.
		mHashMap = GlobalContext.getInstance().getRuleData();// 获取隐藏标志
		initThirdMenu(); // 加载第三级菜单
		initExit(); // 加载退出登陆
		initSecondMenu(); // 加载第二级菜单
		initFirstMenu(); // 加载第一级菜单
		initTitleBar();// 获取控件
		initShareListener(); // 创建分享回调
		// Listeners built above call getShareController only when clicked, so they see this
		// instance.
		shareController = new UserUtils(this, shareListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(more, "onDestroy()");
		super.onDestroy();
	}

	/** 返回键回到首页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always opens the home hub and finishes this screen; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			{
				Intent intent = new Intent();
				intent.setClass(this, HomeNew.class);
				this.startActivity(intent);
				this.finish();
				result = true;
			}
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/** 菜单栏的点击事件：设置、消息设置、退出 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemSetting:
			startActivity(new Intent(this, Setting.class));
			break;
			
		case R.id.itemMessageSetting:
			ServiceManager.viewNotificationSettings(this);
			break;
			
		case R.id.itemExit:
			// Confirming finishes every screen registered in GlobalContext and this one; 取消 only
			// closes the dialog.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("退出", new LogoutConfirmListener(this))
					.setNegativeButton("取消", null)
					.show();
			break;

		}
		// Every item, known or not, is reported as handled.
		return true;
	}

	@Override
	public void onPause() {
		Log.i(more, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(more, "onResume()");
		super.onResume();
		// Read again on each resume so a login made on another screen shows up. When uname is
		// null, the row keeps its current text.
		userInfo = GlobalCache.getInstance().getUserInfo();
		more_exit_textview = (TextView) findViewById(R.id.more_exit_textview);
		if (userInfo.uname != null) {
			more_exit_textview.setText("退出登陆当前用户：" + userInfo.uname);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(more, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(more, "onStop()");
		super.onStop();
	}

	/** Back to the hub, as the back key does. */
	static void goHome(More more) {
		more.startActivity(new Intent(more, HomeNew.class));
		// Finishing after the start keeps this screen off the back stack, so back from the hub
		// does not return here.
		more.finish();
	}

	/** The login dialog when no one is logged in, else who is. */
	static void askLogin(More more) {
		// Uses the UserInfo read at onCreate or at the last resume.
		if (getUserInfo(more).login) {
			Toast.makeText(more, "当前用户：" + getUserInfo(more).uname, Toast.LENGTH_SHORT).show();
		} else {
			// Without a login, UserUtils builds the login dialog; the result comes back through
			// MoreCallback.
			getShareController(more).createDialog(UserUtils.LOGINDIALOG).show();
		}
	}

	/** The exit row follows the login: it names the user logged in. */
	static class MoreCallback implements CallBack {
		private final More more;
		MoreCallback(More more) { this.more = more; }
		public void afterLogin() {
			// userFlag follows what the callback reports, not the cached UserInfo.
			setUserFlag(more, true);
			// The name comes from the UserInfo held since onCreate or the last resume.
			getExitTextView(more).setText("退出登陆当前用户：" + getUserInfo(more).uname);
		}
		/**
		 * A registration is treated the same as a login.
		 */
		public void afterReg() { afterLogin(); }
		public void afterLogout() {
			setUserFlag(more, false);
			getExitTextView(more).setText("退出登陆");
		}
		/**
		 * Message results are ignored on this screen.
		 */
		public void afterPostMessage(String errorcode) {
		}
	}

	/** 分享给好友: the app's name goes to a share chooser. */
	static class MoreRowListener implements View.OnClickListener {
		private final More more;
		MoreRowListener(More more) { this.more = more; }
		public void onClick(View v) {
			// Only the app name, taken from resources, is shared as plain text.
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, "推荐一款应用：" + more.getString(R.string.app_name));
			// The chooser lets the user pick any app that accepts plain text.
			more.startActivity(Intent.createChooser(send, "分享给好友"));
		}
	}

	/** 设置 opens the settings. */
	static class MoreRowListener2 implements View.OnClickListener {
		private final More more;
		MoreRowListener2(More more) { this.more = more; }
		public void onClick(View v) {
			more.startActivity(new Intent(more, Setting.class));
		}
	}

	/** 菜单 opens the options menu. */
	static class MoreRowListener3 implements View.OnClickListener {
		private final More more;
		MoreRowListener3(More more) { this.more = more; }
		public void onClick(View v) {
			more.openOptionsMenu();
		}
	}

	/** 关于 shows the version. */
	static class MoreRowListener4 implements View.OnClickListener {
		private final More more;
		MoreRowListener4(More more) { this.more = more; }
		public void onClick(View v) {
			// Shows only the DataStore version string, with a single 确定 button.
			new AlertDialog.Builder(more).setTitle("关于").setMessage(getDataStore(more).getVersion(more))
					.setPositiveButton("确定", null).show();
		}
	}

	/** The title icon goes back to the hub. */
	static class TitleIconListener implements View.OnClickListener {
		private final More more;
		TitleIconListener(More more) { this.more = more; }
		public void onClick(View v) { goHome(more); }
	}

	/** The back image goes back to the hub. */
	static class BackClickListener implements View.OnClickListener {
		private final More more;
		BackClickListener(More more) { this.more = more; }
		public void onClick(View v) { goHome(more); }
	}

	/** Confirming the menu's exit closes every registered screen and this one. */
	static class LogoutConfirmListener implements DialogInterface.OnClickListener {
		private final More more;
		LogoutConfirmListener(More more) { this.more = more; }
		public void onClick(DialogInterface dialog, int which) {
			// Screens registered in GlobalContext are finished first, then this one explicitly.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			more.finish();
		}
	}

	/** The exit row asks to log out, when someone is logged in. */
	static class LogoutClickListener implements View.OnClickListener {
		private final More more;
		LogoutClickListener(More more) { this.more = more; }
		public void onClick(View v) {
			// Reads the cached UserInfo. With a login, the logout dialog opens; without one, a
			// toast says no one is logged in.
			if (getUserInfo(more).login) {
				getShareController(more).createDialog(UserUtils.LOGOUTDIALOG).show();
			} else {
				Toast.makeText(more, "您还没有登陆！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 精品推荐 lists the recommended apps. */
	static class RecommendClickListener implements View.OnClickListener {
		private final More more;
		RecommendClickListener(More more) { this.more = more; }
		public void onClick(View v) {
			more.startActivity(new Intent(more, RecommendAppList.class));
		}
	}

	/** 意见反馈 opens the feedback conversation. */
	static class FeedbackClickListener implements View.OnClickListener {
		private final More more;
		FeedbackClickListener(More more) { this.more = more; }
		public void onClick(View v) {
			FeedbackService.openFeedbackSDK(more);
		}
	}

	/** 联系我们 writes a mail; without a mail app it says it could not. */
	static class ContactClickListener implements View.OnClickListener {
		private final More more;
		ContactClickListener(More more) { this.more = more; }
		public void onClick(View v) {
			// Starting an intent that no app can handle throws ActivityNotFoundException, which is
			// turned into a toast below.
			try {
				// mailto: with no address leaves the recipient to the user; only the subject is
				// filled in.
				more.startActivity(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"))
						.putExtra(Intent.EXTRA_SUBJECT, "联系我们"));
			} catch (android.content.ActivityNotFoundException e) {
				Toast.makeText(more, "无法打开邮件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 关于我们 shows the version and clears its NEW mark. */
	static class AboutClickListener implements View.OnClickListener {
		private final More more;
		private final ImageView newMark;
		AboutClickListener(More more, ImageView newMark) {
			this.more = more;
			this.newMark = newMark;
		}
		public void onClick(View v) {
			// The mark may be null when the about row has no third child.
			if (newMark != null) {
				newMark.setVisibility(View.GONE);
			}
			// The message is the app name from resources followed by the DataStore version string.
			new AlertDialog.Builder(more).setTitle("关于我们")
					.setMessage(more.getString(R.string.app_name) + " " + getDataStore(more).getVersion(more))
					.setPositiveButton("确定", null).show();
		}
	}

	/** 检查新版本 asks the update server, and the NEW mark goes. */
	static class UpdateClickListener implements View.OnClickListener {
		private final More more;
		UpdateClickListener(More more) { this.more = more; }
		public void onClick(View v) {
			// The NEW mark is hidden before the check runs, whatever the check finds.
			getUpdateVersionLayout(more).setVisibility(View.GONE);
			AppUpdate.getInstance(more).handCheckUpdate();
		}
	}

	/** 帐号绑定 logs in. */
	static class AccountClickListener implements View.OnClickListener {
		private final More more;
		AccountClickListener(More more) { this.more = more; }
		public void onClick(View v) { askLogin(more); }
	}

	/** 修改密码 needs a login first. */
	static class PasswordClickListener implements View.OnClickListener {
		private final More more;
		PasswordClickListener(More more) { this.more = more; }
		/**
		 * Does the same as the account row: with a login it only names the current user, otherwise
		 * it opens the login dialog.
		 */
		public void onClick(View v) { askLogin(more); }
	}
}
