/*
 * Base class for the app's activities, holding shared state and title-bar helpers. onCreate
 * records the screen size, reads the stored login id and name, and sets up the CacheManager
 * singleton. onResume reads the login values again and reports the resume to UmsAgent; onPause
 * reports the pause. The title, search and button helpers look up fixed view ids, so subclasses
 * must call them after setContentView with a layout that has those ids. Otherwise the lookup
 * returns null and the call throws.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbdtek.android.common.cache.CacheManager;
import com.bbdtek.gather.ums.UmsAgent;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.MkApp;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.util.HashMap;

/**
 * Subclasses use uid, uname, screenWidth and screenHeight directly, so super.onCreate must run
 * before any of them is read.
 */
public class BaseActivity extends Activity {
	/** titlebar */
	protected RelativeLayout	titleWapper	= null; 							// 标题栏
	protected String uid = null;
	protected String uname;
	protected int screenWidth = 0;
	protected int screenHeight = 0;
	protected boolean iscleared = false;
	
	public CacheManager cacheManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		uid =  PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		uname =  PreferenceUtil.getAgency(this).getShared(this, "login_username", "");
		// init must come before instance() so the shared CacheManager exists when cacheManager is
		// read.
		CacheManager.init(this);
		cacheManager = CacheManager.instance();
	}

	/**Activity注册入栈*/
	public void registerActivity(Activity activity){
		// Casting to MkApp works only while the manifest names MkApp as the application class;
		// otherwise it throws ClassCastException.
		MkApp app = (MkApp)this.getApplication();
		app.add(activity);
	}
	
	/**遍历所有Activity并finish*/
	public void finishAllActivity(){
		// Ending every activity is left to MkApp.onTerminate, called here directly rather than by
		// the system.
		MkApp app = (MkApp)this.getApplication();
		app.onTerminate();
	}
	
	protected void initTitleBackView(){
		View main_reload = (View) findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void initTitledeleteView(){
		View main_delete = (View) findViewById(R.id.delete_btn);
		main_delete.setVisibility(View.VISIBLE);
		main_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	protected void initTitleRedBackView(){
		// Same back behaviour as initTitleBackView, but also sets the back icon, so main_reload
		// must be an ImageButton in this layout.
		ImageButton main_reload = (ImageButton) findViewById(R.id.main_reload);
		main_reload.setImageResource(R.drawable.icon_back);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void titleToIndex(Context context){
		View main_exit = (View) findViewById(R.id.main_exit);
		main_exit.setVisibility(View.VISIBLE);
		main_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	/**
	 * 设置标题右侧按钮
	 * @param text 按钮显示文字
	 * @param listener 按钮监听器
	 */
	protected void setTitleRightBtn(String text, View.OnClickListener listener){
		Button btnRight = (Button) findViewById(R.id.right_btn);
		btnRight.setVisibility(View.VISIBLE);
		// An empty text keeps the button's current label and a null listener keeps its current
		// handler; the button is made visible either way.
		if(!TextUtils.isEmpty(text)) {
			btnRight.setText(text);
		}
		if(listener != null) {
			btnRight.setOnClickListener(listener);
		}
	}
	protected void setTitleTextColor(int color){
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setTextColor(color);
	}
	protected void titleRedToIndex(Context context){
		View main_exit = (View) findViewById(R.id.main_exit);
		main_exit.setBackgroundResource(R.drawable.btn_home_red_selector);
		main_exit.setVisibility(View.VISIBLE);
		main_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	/**
	 * 隐藏标题栏
	 */
	public void hideTitle(){
		if (titleWapper != null) {
			titleWapper.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示Toast
	 */
	public void toastLong(CharSequence msg) {
		MUToast.makeText(this, msg, Toast.LENGTH_LONG).show();
	};
	public void toastShort(CharSequence msg) {
		MUToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
		// Read again on every resume, so a login or logout done in another screen shows up when
		// the user comes back here.
		uid =  PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		uname =  PreferenceUtil.getAgency(this).getShared(this, "login_username", "");
		Logger.v(BaseActivity.this.getClass().getSimpleName(),
				getClass().getCanonicalName() + " resumed.");
	}
	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The returned type is picked by the caller and the cast is unchecked, so a wrong type fails
	 * with ClassCastException where the result is assigned.
	 */
	public <T extends View> T getViewByTag(View parent, Object tag) {
		return (T) parent.findViewWithTag(tag);
	}
	
	public <T extends View> T getViewById(int id) {
		return (T) findViewById(id);
	}
	public <T extends View> T getViewById(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	protected void toggleView(View v, int visibility) {
		if(v != null) {
			v.setVisibility(visibility);
		}
	}
	
	protected void setTitle(String title){
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText(title);
	}
	
	protected void setTitle(String title, int size){
		// Only the empty string is skipped; size is applied in scaled pixels (sp).
		if (!"".equals(title)) {
			TextView title_txt = (TextView) findViewById(R.id.title_txt);
			title_txt.setText(title);
			title_txt.setVisibility(View.VISIBLE);
			title_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}
	protected void setTitleBG(int id){
		RelativeLayout title_bg = (RelativeLayout) findViewById(R.id.title_lv);
		title_bg.setBackgroundResource(id);		
	}

    protected void setSearchBG(int layoutbgid, int editbgid, int btnbgid){
		LinearLayout search_layout = (LinearLayout) findViewById(R.id.search_layout);
		LinearLayout search_text = (LinearLayout) findViewById(R.id.edit_lv);
		ImageView search_btn = (ImageView) findViewById(R.id.erweima_imageView);
		search_layout.setBackgroundResource(layoutbgid);
		search_text.setBackgroundResource(editbgid);
		search_btn.setImageResource(btnbgid);
    }
	

	
	/**
	 * Returns a map with "uid" and "uname" keys. If StringUtil.valid rejects either stored value,
	 * both entries are set to "", so callers never get one without the other.
	 */
	protected HashMap<String, String> isLogin(){
		HashMap<String, String> data = new HashMap<String, String>();
		if(!StringUtil.valid(uid, true) || !StringUtil.valid(uname, true)) {
			data.put("uid", "");
			data.put("uname", "");
		} else {
			data.put("uid", uid);
			data.put("uname", uname);
		}
		return data;
	} 

	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
}
