/*
 * Collects a feedback message with name, phone, age and gender, checks the message and phone, and
 * posts everything as a form to a feedback endpoint. onCreate fills the age arrays and then wires
 * the views: initView creates the progress dialog and the content field, initSpinner binds the
 * fields and spinners, and initButton hooks up the send button. On each touch the spinners switch
 * to arrays without the prompt row, and their listeners copy the picked text into agetx and
 * gendertx, which submitFeedBack reads.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.more.util.MoreHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends BaseActivity implements View.OnClickListener {

	private EditText edtTextUserName;
	private EditText edtTextPhone;
	ArrayAdapter<String> adapterage;
	ArrayAdapter<String> adaptergender;
	/**
	 * Age choices: ageid keeps a prompt row at index 0 and "保密" at index 1, while ageid1 drops the
	 * prompt row; both hold 70 entries, filled in onCreate.
	 */
	String[] ageid=new String[70];
	String[] ageid1=new String[70];
	/**
	 * The gender prompt row comes first; the touch handler swaps in a list without it.
	 */
	String[] genderid={"性别：","保密","女性","男性"};
	
	private String uid;
	
	LinearLayout feedbackrl;
	LinearLayout bindingrl;
	LinearLayout sharerl;
	LinearLayout attentionrl;
	LinearLayout layout_tel_us;
	
	TextView agetx;
	TextView gendertx;
	public Spinner agespinner;
	public Spinner genderspinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.feed_back_layout);
		// The user id is read once here; if no login id is stored the default "" is used and sent
		// as uid.
		uid = PreferenceUtil.getAgency(FeedBack.this).getShared(FeedBack.this, "login_userid", "");
		ageid[0]="年龄：";
		ageid[1]="保密";
		// i moves in step with a, so for a = 2..69 this writes ages 10..77, and ageid ends at "77"
		// with all 70 slots filled.
		for(int i=10,a=2;a<=69;i++,a++)
		{
			ageid[a]=i+"";
		}
		ageid1[0]="保密";
		// The same fill shifted by one: a = 1..69 gives ages 10..78, so ageid1 holds one more age
		// than ageid but has no prompt row.
		for(int i=10,a=1;a<=69;i++,a++)
		{
			ageid1[a]=i+"";
		}
		// Each init step only finds views and attaches listeners; the values they gather are read
		// later, when the send button is tapped.
		initView();
		initSpinner();
		initButton();
	}

	
	private void initSpinner() {
		edtTextUserName = (EditText) findViewById(R.id.more_edtText_username_feedback);
		edtTextPhone = (EditText) findViewById(R.id.more_edtText_tel_feedback);
		gendertx=(TextView)findViewById(R.id.gendertx);
		agetx=(TextView)findViewById(R.id.agetx);
		agespinner = (Spinner)findViewById(R.id.agespinner);
		genderspinner = (Spinner)findViewById(R.id.genderspinner);
		
		adapterage = new ArrayAdapter<String>(this,R.layout.spinner_item,ageid);
		adapterage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		adaptergender = new ArrayAdapter<String>(this,R.layout.spinner_item,genderid);
		adaptergender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		agespinner.setOnItemSelectedListener(new AgeSpinnerSelectedListener());
		agespinner.setSelection(0);
		agespinner.setAdapter(adapterage);
		// Every finger-down replaces the age adapter with one over ageid1, so positions then refer
		// to the list without the prompt row; for example position 1 now means "10" instead of
		// "保密".
		agespinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					adapterage = new ArrayAdapter<String>(FeedBack.this,R.layout.spinner_item,ageid1);
					adapterage.notifyDataSetChanged();
					adapterage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					agespinner.setAdapter(adapterage);
					
					break;
				default:
					break;
				}
				// Returning false leaves the event to the spinner, so it still handles the touch
				// normally.
				return false;
			}
		});
		
 		genderspinner.setOnItemSelectedListener(new GenderSpinnerSelectedListener());
 		genderspinner.setSelection(0);
		genderspinner.setAdapter(adaptergender);
		genderspinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The same swap for gender: after a touch, position 0 means "保密" rather than
					// the prompt row.
					String[] genderid1={"保密","女性","男性"};
					adaptergender = new ArrayAdapter<String>(FeedBack.this,R.layout.spinner_item,genderid1);
					adaptergender.notifyDataSetChanged();
					adaptergender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					genderspinner.setAdapter(adaptergender);
					break;
				default:
					break;
				}
				return false;
			}
		});
		
	}
	public void initButton() {
		Button send_button = (Button) findViewById(R.id.send_button);
		send_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is reported to the event hook before any check, so rejected taps are
				// counted too.
				EventHook.getInstance(FeedBack.this).sendEventMsg("意见反馈", "点击事件",PreferenceUtil.getAgency(FeedBack.this).getShared(FeedBack.this, "login_userid", ""));
				// Checks run in order: non-empty content, non-empty phone, then
				// StringUtil.isPhone; the first failure shows a toast and nothing is sent.
				if (edit.getText() != null && !"".equals(edit.getText().toString())) {
					if (TextUtils.isEmpty(edtTextPhone.getText().toString())) {
						
						toastShort("请填写您的联系方式");
						return;
					}

					if (!StringUtil.isPhone(edtTextPhone.getText().toString())) {

						toastShort("请填写正确的手机号");
						return;
					}
					submitFeedBack();
				} else {
					MUToast.makeText(FeedBack.this, "请填写内容", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	public void submitFeedBack() {
		RequestParams params = new RequestParams();
		Log.d("mytest", "yijian----uid" + uid);
		// Age and gender come from the text views the spinner listeners fill, so they carry the
		// text of the last row reported as selected.
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("content", edit.getText().toString());
		params.addBodyParameter("age", agetx.getText().toString());
		params.addBodyParameter("gender", gendertx.getText().toString());
		params.addBodyParameter("name", edtTextUserName.getText().toString());
		params.addBodyParameter("contact", edtTextPhone.getText().toString());
		String url = "http://api.shop.example/new/api/index.php/member_api/feed_back_send";
		StringUtil.addUrlVersion(getApplicationContext(), url);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The same dialog is shown at start and again on each progress callback,
						// and it is dismissed in both onSuccess and onFailure.
						ydDialog.show();
					}


					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						ydDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ydDialog.dismiss();
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							// Only code "0" counts as success; any other code shows the failure
							// toast, and the screen closes in both cases. A reply that is not JSON
							// or lacks "code" throws JSONException, which is only printed, so the
							// dialog is gone but the screen stays open.
							String code = object.getString("code");
							if("0".equals(code)) {
								MUToast.makeText(FeedBack.this, "提交成功", Toast.LENGTH_SHORT).show();
							} else {
								MUToast.makeText(FeedBack.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only hides the dialog; no message is shown and the
						// entered text stays on screen.
						ydDialog.dismiss();
					}
				});
	}
	EditText edit = null;
	CommonDialog ydDialog = null;

	private void initView() {
		// The dialog is created once here and reused by every send; onPause and the request
		// callbacks dismiss it.
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在提交");
		setTitle("意见反馈");
		initTitleBackView();
		edit = (EditText) findViewById(R.id.edit);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Opens TextActivity with the title "联系我们"; any other id does nothing.
		case R.id.layout_tel_us: //联系我们
			intent = new Intent(this,TextActivity.class); 
			intent.putExtra("title", "联系我们");
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Returns the versionName from the package manager, or "" when the lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersion(Context context) {
		String versionname = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionname = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionname;
	}
	/**
	 * 保存是否有新版本，并显示或隐藏更新标记
	 * @param isHaveNewVersion 是否有新版本
	 */
	public void setVersionUpdateStatus(boolean isHaveNewVersion) {
		// Both branches write the same key with commit(), which stores it synchronously, and then
		// show or hide img_update_flag; refreshVersionUpdateStatus reads that key back.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FeedBack.this);
		SharedPreferences.Editor ed;
		View imgUpdateFlag = findViewById(R.id.img_update_flag);
		if (isHaveNewVersion) {
			
			ed = pref.edit();
			ed.putBoolean("PREF_IS_HAVE_NEW_VERSION", true);
			ed.commit();

			imgUpdateFlag.setVisibility(View.VISIBLE);
		} else {
			ed = pref.edit();
			ed.putBoolean("PREF_IS_HAVE_NEW_VERSION", false);
			ed.commit();
			
			imgUpdateFlag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 根据保存的状态刷新更新标记
	 */
	public void refreshVersionUpdateStatus() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The value defaults to false, so with nothing stored the update flag is hidden.
		boolean isHaveNewVersion = pref.getBoolean("PREF_IS_HAVE_NEW_VERSION", false);
	
		View imgUpdateFlag = findViewById(R.id.img_update_flag);
		if (isHaveNewVersion) {

			imgUpdateFlag.setVisibility(View.VISIBLE);
		} else {
			
			imgUpdateFlag.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		// The dialog is closed before the activity leaves the foreground so it is not left showing
		// over a paused screen.
		if (ydDialog != null) {
			ydDialog.dismiss();
		}
		super.onPause();
	}
	
	/**
	 * 意见反馈异步任务
	 *
	 */
	public class FeedBackSendAsyncTask extends AsyncTask<String, String, String> {

		
		@Override
		protected String doInBackground(String... args) {
			// execute must be given five strings, which are passed in order after uid to
			// feedBackSend; fewer than five throws ArrayIndexOutOfBoundsException in the
			// background.
			return MoreHttpRequest.getAgency(FeedBack.this).feedBackSend(uid,args[0],args[1],args[2],args[3],args[4]);
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			
			ydDialog.dismiss();
			// A null reply is the only failure case here: any non-null string counts as success
			// and closes the screen, with no check of a code as in submitFeedBack.
			if (json == null) {
				MUToast.makeText(FeedBack.this, "提交失败", Toast.LENGTH_SHORT).show();
			} else {
				MUToast.makeText(FeedBack.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opens on the UI thread before the request starts and closes in
			// onPostExecute.
			ydDialog.show();
		}
	}
	class AgeSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{  
		  
		
        
        /**
         * The chosen row's text goes into agetx, which submitFeedBack sends as "age";
         * onNothingSelected keeps the last value.
         */
        @Override  
        public void onItemSelected(AdapterView<?> parent, View view, int position,  
                long id) { 
        	// 触摸后适配器会换成 ageid1，因此按当前适配器取值
        	agetx.setText(String.valueOf(parent.getItemAtPosition(position)));
        	
        }  
  
        @Override  
        public void onNothingSelected(AdapterView<?> arg0) {  
        } 
          
      }     
	 /**
	  * Works like the age listener: the selected gender text goes into gendertx, which is sent as
	  * "gender", and onNothingSelected leaves it unchanged.
	  */
	 class GenderSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {     
	      @Override
	      public void onItemSelected(AdapterView<?> parent, View view,     
	                int position, long id) {     
	        	// 触摸后适配器会换成 genderid1，因此按当前适配器取值
	        	gendertx.setText(String.valueOf(parent.getItemAtPosition(position)));
	      }     
	      @Override
	      public void onNothingSelected(AdapterView<?> arg0) {     
	      }     
	    }     
}
