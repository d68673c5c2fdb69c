/*
 * Runs an event sign-up screen: it collects account details, checks them on the device, and sends
 * them to the server on background threads. onCreate reads the "from" extra and wires the views in
 * initView. The code button starts sendCode with the phone number. The register button calls
 * submitInfo, which copies every input into the String fields and, once all checks pass, starts
 * registerAsy; that task reads those same fields in doInBackground. A result code of "0" stores
 * the returned login keys in default shared preferences and opens EnentOverActivity. ydDialog is
 * shown before the request and dismissed when it ends or in onPause.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.util.Calendar;
import java.util.HashMap;

/**
 *用户注册 
*/
public class EventUserRegisterActivity extends BaseActivity{

	EditText nameedit, numedit, passwordedit, nicknameedit, phoneedit,
			addressedit;
	/**
	 * The "warm" labels take the place of an input after the server rejects its value; tapping one
	 * restores the input.
	 */
	TextView britx, editnamewarm,editnicknamewarm,testnumwarm;
	Button regbtn,gettestbtn;
	ImageView ad;
	
	
	private RadioGroup etGender = null;

	/** 出生日期 */
	private Calendar defaultCalendar = null;

	private static final int DIALOG_DATEPICKER = 2;
	Button right_btn;
	/**
	 * Starts at "3", meaning no choice yet; submitInfo always overwrites it with "1" when the
	 * woman button is checked and "0" otherwise.
	 */
	private String gender = "3";// 0 男 1 女
	private String name;
	private String nickname;
	private String password;
	private String encryptPassword;
	private String phone;
	private String brithday;
	private String address;
	private String testnum;
	CommonDialog ydDialog = null;
	UserHttpRequest request;

	String from = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventregisterlayout);
		// Holds the chosen birthday, starting at the current time, and gives the date picker its
		// initial year, month and day.
		defaultCalendar = Calendar.getInstance();
		request = UserHttpRequest.getAgency(this);

		getIntents();
		initView();
	}

	/**
	 * 获取传递过来的参数
	 */
	private void getIntents() {
		from = getIntent().getStringExtra("from");
	}

	private void initView() {
		this.setTitle("注册");
		this.initTitleBackView();
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在注册");

		nameedit = (EditText) this.findViewById(R.id.editname);
		passwordedit = (EditText) this.findViewById(R.id.editpassword);
		nicknameedit = (EditText) this.findViewById(R.id.editnickname);
		phoneedit = (EditText) this.findViewById(R.id.editphone);
		addressedit = (EditText) this.findViewById(R.id.addressedit);
		numedit = (EditText) this.findViewById(R.id.testnum);
		britx = (TextView) this.findViewById(R.id.textbirthday);
		// 性别输入处理
		etGender = (RadioGroup) findViewById(R.id.et_gender_info);
		// Preselecting the man button means a radio button is checked from the start.
		etGender.check(R.id.et_gender_info_man);

		editnamewarm =(TextView) this.findViewById(R.id.editnamewarm);
		// onPostExecute hides nameedit and shows this label when the server reports an existing
		// user (code "-1"). Tapping the label reverses that so the user can edit again.
		editnamewarm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				editnamewarm.setVisibility(View.GONE);
				nameedit.setVisibility(View.VISIBLE);
				nameedit.setFocusable(true);  
				nameedit.setFocusableInTouchMode(true);
			}
		});
		
		editnicknamewarm =(TextView) this.findViewById(R.id.editnicknamewarm);
		editnicknamewarm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				editnicknamewarm.setVisibility(View.GONE);
				nicknameedit.setVisibility(View.VISIBLE);
				nicknameedit.setFocusable(true);  
				nicknameedit.setFocusableInTouchMode(true);
			}
		});
		
		
		testnumwarm =(TextView) this.findViewById(R.id.testnumwarm);
		// Same swap for the verification code input, which onPostExecute hides when the server
		// returns code "-2".
		testnumwarm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				testnumwarm.setVisibility(View.GONE);
				numedit.setVisibility(View.VISIBLE);
				numedit.setFocusable(true);  
				numedit.setFocusableInTouchMode(true);
			}
		});
		
		
		gettestbtn =(Button)this.findViewById(R.id.gettestbtn);
		gettestbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Also stores the phone in the shared field, but submitInfo reads it again before
				// registering, so this value is only used for the code request.
				phone =phoneedit.getText().toString().trim();
				if(phone!=null && !"".equals(phone)){
					if(!StringUtil.isPhone(phone)){
						MUToast.makeText(EventUserRegisterActivity.this, "请输入正确的手机号码", MUToast.LENGTH_SHORT).show();
					}else{
						// The phone is the task's single parameter; sendCode reads it as arg0[0].
						new sendCode().execute(phone);
					}
				}else{
					MUToast.makeText(EventUserRegisterActivity.this, "手机号不能为空", MUToast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		regbtn = (Button) this.findViewById(R.id.btnregister);
		regbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				submitInfo();
			}
		});

		britx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showDialog passes id 2 to onCreateDialog. The Activity caches the dialog it
				// builds, so the picker and its "today" Calendar are created only once for this
				// activity.
				showDialog(DIALOG_DATEPICKER);
			}
		});
		ad = (ImageView) this.findViewById(R.id.ad);
		ad.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(EventUserRegisterActivity.this,NomalWebActivity.class);
				intent.putExtra("url", "http://detail.tmall.com/item.htm?id=20576283516");
				intent.putExtra("title", "注册");
				startActivity(intent);
				// Logs an ad-click event with the saved login_userid, or an empty string when none
				// is stored.
				EventHook.getInstance(EventUserRegisterActivity.this).sendEventMsg("活动注册", PreferenceUtil.getAgency(EventUserRegisterActivity.this).getShared(EventUserRegisterActivity.this, "login_userid", ""), "活动注册有礼注册页广告");
				
			}
		});
		

	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case DIALOG_DATEPICKER:

			final Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							
							// Rejects a date after today by comparing year, then month, then day;
							// both picker and Calendar months are 0-based. Example: if today is
							// day 10 of month index 2 in the current year, day 11 of month 2 fails
							// the third test and any day in month 3 fails the second.
							if(year>c.get(Calendar.YEAR)){
								MUToast.makeText(EventUserRegisterActivity.this, "请输入正确的出生年份", MUToast.LENGTH_SHORT).show();
							}else if(year==c.get(Calendar.YEAR) && monthOfYear > c.get(Calendar.MONTH)){
								MUToast.makeText(EventUserRegisterActivity.this, "请输入正确的出生日期", MUToast.LENGTH_SHORT).show();
							}else if(year==c.get(Calendar.YEAR) && monthOfYear == c.get(Calendar.MONTH) && dayOfMonth > c.get(Calendar.DATE)){
								MUToast.makeText(EventUserRegisterActivity.this, "请输入正确的出生日期", MUToast.LENGTH_SHORT).show();
							
							}else{
							// Only a valid date reaches here, so the label stays empty or keeps
							// the last valid date after a rejection.
							defaultCalendar.set(Calendar.YEAR, year);
							defaultCalendar.set(Calendar.MONTH, monthOfYear);
							defaultCalendar.set(Calendar.DAY_OF_MONTH,
									dayOfMonth);
							// submitInfo reads this label text as the birthday, so an empty label
							// counts as no birthday chosen.
							britx.setText(StringUtil.format(
									"yyyy-MM-dd",
									defaultCalendar.getTimeInMillis()));
							}
							
						}

					}, defaultCalendar.get(Calendar.YEAR),
					defaultCalendar.get(Calendar.MONTH),
					defaultCalendar.get(Calendar.DAY_OF_MONTH));
			break;

		default:
			dialog = super.onCreateDialog(id);

			break;

		}
		return dialog;
	}

	

	/**
	 * Reads every input, then runs the checks in order. The first failing check shows a toast and
	 * stops, so only one problem is reported per tap. The request starts only when every check
	 * passes.
	 */
	private void submitInfo() {

		name = nameedit.getText().toString().trim();
		nickname = nicknameedit.getText().toString().trim();
		password = passwordedit.getText().toString().trim();

		// The password goes to eventregister unchanged through encryptPassword.
		encryptPassword = password;

		phone = phoneedit.getText().toString().trim();
		brithday = britx.getText().toString().trim();
		address = addressedit.getText().toString().trim();
		testnum = numedit.getText().toString().trim();
		// 选择的性别
		int selectId = etGender.getCheckedRadioButtonId();
		if (selectId == R.id.et_gender_info_woman) {
			gender = "1";
		} else {
			gender = "0";
		}

		if (name == null || "".equals(name)) {
			MUToast.makeText(EventUserRegisterActivity.this, "用户名不能为空",
					MUToast.LENGTH_SHORT).show();
		} else if (password == null || "".equals(password)) {
			MUToast.makeText(EventUserRegisterActivity.this, "密码不能为空",
					MUToast.LENGTH_SHORT).show();
		} else if (nickname == null || "".equals(nickname)) {
			MUToast.makeText(EventUserRegisterActivity.this, "昵称不能为空",
					MUToast.LENGTH_SHORT).show();
		} else if (brithday == null || "".equals(brithday)) {
			MUToast.makeText(EventUserRegisterActivity.this, "生日不能为空",
					MUToast.LENGTH_SHORT).show();
		} else if (phone == null || "".equals(phone)) {
			MUToast.makeText(EventUserRegisterActivity.this, "手机号不能为空",
					MUToast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			MUToast.makeText(EventUserRegisterActivity.this, "密码必须大于6位",
					MUToast.LENGTH_SHORT).show();
		} else if (nickname.length() < 2 || nickname.length() > 20) {
			MUToast.makeText(EventUserRegisterActivity.this, "昵称为4到20位字符",
					MUToast.LENGTH_SHORT).show();
		} // 正则验证

		else if (!StringUtil.isPhone(phone)) {
			MUToast.makeText(EventUserRegisterActivity.this, "请输入正确的手机号码",
					MUToast.LENGTH_SHORT).show();
		} else if (testnum == null || "".equals(testnum)) {
			MUToast.makeText(EventUserRegisterActivity.this, "验证码不能为空",
					MUToast.LENGTH_SHORT).show();
		}

		else if (gender == null || "".equals(gender) || "3".equals(gender)) {
			MUToast.makeText(EventUserRegisterActivity.this, "性别不能为空",
					MUToast.LENGTH_SHORT).show();
		} else {
			// The task takes no arguments and reads the fields just assigned above.
			new registerAsy().execute();
		}

	}

	/** 
     * 获取本地MAC地址 
     *  
     * @param c 
     * @return 当前WiFi连接的MAC地址
     */  
    public static String getLocalMacAddress(Context c) {  
        String macAddress= null;  
        // Returns the MAC address reported for the current WiFi connection.
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
        macAddress = wifiInfo.getMacAddress();
        return macAddress;
    } 
    
	class registerAsy extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... arg0) {
			
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
            String imie = tm.getDeviceId();
            // Joins the device id and the MAC address with "-" and hashes the result with
            // StringUtil.MD5R. The hash is sent as the last argument of eventregister.
            imie = StringUtil.MD5R(imie+"-"+EventUserRegisterActivity.getLocalMacAddress(EventUserRegisterActivity.this)); 
            if (isCancelled()) {

			}
			// Returns the server's reply as a map; onPostExecute branches on its "code" entry.
			return request.eventregister(name, encryptPassword,
					nickname, phone, brithday, address, gender, testnum,imie);

		}

		/**
		 * A null map or a missing or empty code shows the generic failure toast. Codes "-2", "-1",
		 * "-3", "-4" and "0" each get their own handling. Any other code only dismisses the
		 * dialog.
		 */
		protected void onPostExecute(HashMap<String, String> result) {
			ydDialog.dismiss();
			if (result == null || result.equals("")) {
				MUToast.makeText(EventUserRegisterActivity.this, "注册失败请重新尝试",
						MUToast.LENGTH_SHORT).show();
			} else if (result.get("code") == null || result.get("code").equals("")) {
				MUToast.makeText(EventUserRegisterActivity.this, "注册失败请重新尝试",
						MUToast.LENGTH_SHORT).show();
			} else if (result.get("code").equals("-2")) {
				MUToast.makeText(EventUserRegisterActivity.this, "验证码错误",
						MUToast.LENGTH_SHORT).show();
				numedit.setVisibility(View.GONE);
				testnumwarm.setVisibility(View.VISIBLE);
			} else if (result.get("code").equals("-1")) {
				MUToast.makeText(EventUserRegisterActivity.this, "已经存在此用户",
						MUToast.LENGTH_SHORT).show();
				nameedit.setVisibility(View.GONE);
				editnamewarm.setVisibility(View.VISIBLE);
			} else if (result.get("code").equals("-3")) {
				MUToast.makeText(EventUserRegisterActivity.this, "手机号重复",
						MUToast.LENGTH_SHORT).show();
			} else if (result.get("code").equals("-4")) {
				MUToast.makeText(EventUserRegisterActivity.this, "用户名或昵称不合法",
						MUToast.LENGTH_SHORT).show();
			} else if (result.get("code").equals("0")) {

				MUToast.makeText(EventUserRegisterActivity.this,
						"注册成功，明天10点，我们会准时抽奖", MUToast.LENGTH_LONG).show();
				
				//发送统计信息  
				EventHook.getInstance(EventUserRegisterActivity.this).sendEventMsg("用户注册",PreferenceUtil.getAgency(EventUserRegisterActivity.this).getShared(EventUserRegisterActivity.this, "login_userid", ""), "用户注册");
				
				// commit writes synchronously, so the nickname, username and uid are saved before
				// the next screen starts.
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(EventUserRegisterActivity.this).edit();
				ed.putString("login_nickname",result.get("nickname"));
				ed.putString("login_username",result.get("username"));
				ed.putString("login_userid",result.get("uid"));
				ed.commit();

				Intent intent = new Intent(
						EventUserRegisterActivity.this,
						EnentOverActivity.class);
				startActivity(intent);
				finish();

				//发送统计信息  
				EventHook.getInstance(EventUserRegisterActivity.this).sendEventMsg("用户注册",PreferenceUtil.getAgency(EventUserRegisterActivity.this).getShared(EventUserRegisterActivity.this, "login_userid", ""), result.get("username"));

			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			ydDialog.show();
			super.onPreExecute();
		}

	}
	/**
	 * Dismisses the progress dialog when the screen leaves the foreground. A running registerAsy
	 * still calls dismiss again when it finishes.
	 */
	protected void onPause() {
		if (ydDialog != null) {
			ydDialog.dismiss();
		}

		super.onPause();
	}
	/**
	 * Requests a verification code for the phone and turns the server's string reply into a toast.
	 */
	class sendCode extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... arg0) {
			return request.getVerificationCode(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if(result == null || "".equals(result)){
				MUToast.makeText(EventUserRegisterActivity.this, "验证码发送失败请重新尝试", MUToast.LENGTH_SHORT).show();
			}else{
				// "0" means the code was sent, "-2" means a resend within five minutes was
				// refused, and "-1" means sending failed. Null, empty or other replies show the
				// generic retry message.
				if(result.equals("0")){
					MUToast.makeText(EventUserRegisterActivity.this, "验证码发送成功请等待接收", MUToast.LENGTH_SHORT).show();
				}else if(result.equals("-2")){
					MUToast.makeText(EventUserRegisterActivity.this, "5分钟内不允许重复发送", MUToast.LENGTH_SHORT).show();
				}else if(result.equals("-1")){
					MUToast.makeText(EventUserRegisterActivity.this, "发送失败", MUToast.LENGTH_SHORT).show();
				}else{
					MUToast.makeText(EventUserRegisterActivity.this, "验证码发送失败请重新尝试", MUToast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request starts, so the user sees this notice at
			// once.
			MUToast.makeText(EventUserRegisterActivity.this, "正在发送验证码请稍后", MUToast.LENGTH_SHORT).show();
			super.onPreExecute();
		}
		

	}
}
