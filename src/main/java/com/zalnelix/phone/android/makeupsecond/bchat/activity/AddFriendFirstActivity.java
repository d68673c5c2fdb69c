/*
 * Lets the user upload the device and SIM phonebooks to look up friends. A click on phone_layout
 * fills phoneMap from both providers, turns it into a bracketed, single-quoted object string and
 * hands that to the uploadPhoneData task. The task shows ydDialog while it posts the string with
 * the user's uid, then dismisses the dialog, shows a toast and opens PhoneFriendDataActivity.
 * phoneMap is keyed by contact name and is never cleared, so its entries build up across clicks
 * within one activity instance.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class AddFriendFirstActivity extends BaseActivity {
	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout request_error_layout;
	/**
	 * Maps contact name to number; a repeated name keeps the last number read, so a SIM entry
	 * replaces a device entry with the same name.
	 */
	HashMap<String, String> phoneMap = new HashMap<String, String>();
	CommonDialog ydDialog = null;
	boolean isuploadPhone = false;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bchat_add_friend_first);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		setTitle("添加好友");
		initTitleBackView();
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在上传");
	}

	@OnClick(R.id.phone_layout)
	public void phoneLayoutClick(View v) {
		getPhoneContacts();
		getSIMContacts();

		// Uploads only when at least one number was found, because hashMapToJson needs a non-empty
		// map.
		if (phoneMap.size() != 0) {

			String jsonPhonehM = "[";
			jsonPhonehM += hashMapToJson(phoneMap);
			jsonPhonehM += "]";
			 
			new uploadPhoneData().execute(jsonPhonehM);
		}
	}

	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };

	/**
	 * Positions in PHONES_PROJECTION; they must follow its column order.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	@SuppressLint("NewApi")
	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();

		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

				// Rows without a number are skipped, so a contact that has only a name is never
				// sent.
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				phoneMap.put(contactName, phoneNumber);

				Logger.i("phoneMap" + phoneMap);
			}

			phoneCursor.close();
		}
	}

	private void getSIMContacts() {
		ContentResolver resolver = getContentResolver();

		// Uses the same projection and index constants as the device query; if the provider
		// returns no cursor, nothing is added.
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

				if (TextUtils.isEmpty(phoneNumber))
					continue;

				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				phoneMap.put(contactName, phoneNumber);

			}

			phoneCursor.close();
		}
	}

	/**
	 * Builds one object string by hand. Backslashes are doubled before quotes are escaped, so the
	 * backslash added for a quote is not doubled again. For example, {O'Neil=123} becomes
	 * {'O\'Neil':'123'}. The trailing comma is cut at lastIndexOf, so an empty map makes substring
	 * throw.
	 */
	public String hashMapToJson(HashMap map) { String string = "{";
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry pairs = (Map.Entry) it.next();
			string += "'" + String.valueOf(pairs.getKey()).replace("\\", "\\\\").replace("'", "\\'") + "':";
			string += "'" + String.valueOf(pairs.getValue()).replace("\\", "\\\\").replace("'", "\\'") + "',";
		}
		string = string.substring(0, string.lastIndexOf(","));
		string += "}";
		return string;
	}

	class uploadPhoneData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, Object> paraDate = new HashMap<String, Object>();
			// uid is inherited from BaseActivity, and params[0] is the string built in
			// phoneLayoutClick.
			paraDate.put("uid", uid);
			paraDate.put("contact_content", params[0]);
			// Records the upload as an event under the stored login_userid, which is empty if none
			// is stored.
			EventHook.getInstance(AddFriendFirstActivity.this).sendEventMsg("上传通讯录", PreferenceUtil.getAgency(AddFriendFirstActivity.this).getShared(AddFriendFirstActivity.this, "login_userid", ""), "");
			return HttpConnector
					.postData("http://server.example/new/api/index.php/user_relate_api/check_contact", paraDate, true);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; the dialog shown in onPreExecute is dismissed whatever the
			// result.
			ydDialog.dismiss();
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("-1")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached for every result, null or not, so the toast and the next screen always
			// follow a finished upload.
			MUToast.makeText(AddFriendFirstActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			isuploadPhone = true;
			Logger.i(isuploadPhone + "");
			if (isuploadPhone) {
				Intent intent = new Intent(AddFriendFirstActivity.this, PhoneFriendDataActivity.class);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the shared dialog from being shown a second time if it is already up.
			if (!ydDialog.isShowing()) {
				ydDialog.show();
			}
		}
	}

}
