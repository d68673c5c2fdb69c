/*
 * Settings screen built from the preference XML resource. Four of its check-box preferences each
 * get a change listener that passes the new value to savePreference, which writes it into the
 * default SharedPreferences. savePreference picks the typed put from the value's exact class and
 * falls back to the value's string form. The back key finishes the screen with RESULT_OK for the
 * caller.
 */
package com.zalnelix.phone.android.yaodian;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;


public class CouponPreferences extends PreferenceActivity {

    /**
     * Log tag, and the preference keys shared by the XML resource and the readers of these
     * settings.
     */
    public static final String TAG="CouponPreferences";
    public static final String KEY_AUTO_VERSION_CHECK="setting_auto_version_check";
    public static final String KEY_AUTO_LOADMORE="setting_auto_loadmore";
    //是否显示详细列表中的图片 
    public static final String KEY_SHOW_LIST_PIC="setting_show_list_pic";
    //是否加载详细图片
    public static final String KEY_LOAD_DETAIL_IMAGE="setting_load_detail_image";
    public static final String KEY_CLEAN_SEARCH_HISTORY="setting_clean_search_history";
    
    private SharedPreferences prefs = null;
    
    private CheckBoxPreference autoVersionCheckPref=null; 
    private CheckBoxPreference autoLoadMorePref=null;
    private CheckBoxPreference showListPicPref=null;
    private CheckBoxPreference loadDetailImagePref=null;
    private CheckBoxPreference cleanSearchHistoryPref=null;    
      
    //保存修改后的参数
    private void savePreference(String key,Object value){
    	// onCreate sets prefs, so this lookup only matters if a save could come before it.
    	if (prefs==null){
    		prefs=PreferenceManager.getDefaultSharedPreferences(this);
    	}
    	
    	Log.i(TAG, "update "+key+"="+value);
    	SharedPreferences.Editor edit=prefs.edit();
    	// The match is on the exact class: Boolean uses putBoolean, and anything not listed, such
    	// as a String, is stored through toString().
    	if (value.getClass()==Boolean.class){
    		edit.putBoolean(key, (Boolean)value);
    	}else if (value.getClass()==Float.class){
    		edit.putFloat(key, (Float)value);
    	}else if (value.getClass()==Integer.class){
    		edit.putInt(key, (Integer)value);
    	}else if (value.getClass()==Long.class){
    		edit.putLong(key, (Long)value);
    	}else{
    		edit.putString(key, value.toString());
    	}
    	// commit writes synchronously on the calling thread, here the UI thread.
    	edit.commit();  	
    }
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before findPreference, which finds only preferences already added
        // to the screen.
        addPreferencesFromResource(R.xml.preference);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);          
        
        // The casts require that each of these keys is a CheckBoxPreference in the XML.
        autoVersionCheckPref=(CheckBoxPreference) findPreference(KEY_AUTO_VERSION_CHECK);
        autoLoadMorePref=(CheckBoxPreference) findPreference(KEY_AUTO_LOADMORE);
        showListPicPref=(CheckBoxPreference) findPreference(KEY_SHOW_LIST_PIC);
        cleanSearchHistoryPref=(CheckBoxPreference) findPreference(KEY_CLEAN_SEARCH_HISTORY);
        // Listen to changes
        autoVersionCheckPref.setOnPreferenceChangeListener(new AutoVersionCheckChangeListener(this));
        autoLoadMorePref.setOnPreferenceChangeListener(new AutoLoadMoreChangeListener(this));
        showListPicPref.setOnPreferenceChangeListener(new ShowListPicChangeListener(this));
        cleanSearchHistoryPref.setOnPreferenceChangeListener(new CleanSearchHistoryChangeListener(this));
    }    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		
		// Only the back key is handled here; every other key goes to the default handling.
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			// The result is set before finish so it is delivered to the activity that started this
			// screen.
			this.setResult(RESULT_OK);
			finish();
			handled=true;
			break;
		default:
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
    

	/** Saves the new value of KEY_AUTO_VERSION_CHECK. */
	static class AutoVersionCheckChangeListener implements Preference.OnPreferenceChangeListener {
		private final CouponPreferences host;

		AutoVersionCheckChangeListener(CouponPreferences host) {
			this.host = host;
		}

		/**
		 * Returning true lets the preference accept the change and update its own checked state as
		 * well.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			host.savePreference(KEY_AUTO_VERSION_CHECK, newValue);
			return true;
		}
	}

	/** Saves the new value of KEY_AUTO_LOADMORE. */
	static class AutoLoadMoreChangeListener implements Preference.OnPreferenceChangeListener {
		private final CouponPreferences host;

		AutoLoadMoreChangeListener(CouponPreferences host) {
			this.host = host;
		}

		/**
		 * Same contract as the version-check listener: save, then accept.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			host.savePreference(KEY_AUTO_LOADMORE, newValue);
			return true;
		}
	}

	/** Saves the new value of KEY_SHOW_LIST_PIC. */
	static class ShowListPicChangeListener implements Preference.OnPreferenceChangeListener {
		private final CouponPreferences host;

		ShowListPicChangeListener(CouponPreferences host) {
			this.host = host;
		}

		/**
		 * Same contract as the version-check listener: save, then accept.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			host.savePreference(KEY_SHOW_LIST_PIC, newValue);
			return true;
		}
	}

	/** Saves the new value of KEY_CLEAN_SEARCH_HISTORY. */
	static class CleanSearchHistoryChangeListener implements Preference.OnPreferenceChangeListener {
		private final CouponPreferences host;

		CleanSearchHistoryChangeListener(CouponPreferences host) {
			this.host = host;
		}

		/**
		 * Same contract as the version-check listener: save, then accept.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			host.savePreference(KEY_CLEAN_SEARCH_HISTORY, newValue);
			return true;
		}
	}
}
