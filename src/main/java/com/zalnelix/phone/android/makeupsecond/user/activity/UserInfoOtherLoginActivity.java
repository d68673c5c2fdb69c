/*
 * Shows and edits a user's profile (nickname, mobile, signature, birthday, gender, province and
 * city, real name, address, avatar) and sends changes to the server. onCreate fills the province
 * spinner from a bundled SQLite database. When a "flag" extra is present it loads the profile in
 * the getUserInfo task; otherwise it starts from an empty map, and initView and initviewdata then
 * bind the map into the views. The title button toggles edit mode, and leaving edit mode runs
 * changeUserInfo with the current view values; an avatar goes from camera or gallery to the crop
 * screen and then to a multipart upload. The back key, the next button, the prompt dialog's cancel
 * button and a successful save all open UserFansActivity with RESULT_COM, and its return finishes
 * this activity with RESULT_OK.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.CropImageActivity;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.AssetsDatabaseManager;
import com.zalnelix.phone.android.makeupsecond.util.BitmapHelper;
import com.zalnelix.phone.android.makeupsecond.util.ChooseAndCropImage;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoOtherLoginActivity extends BaseActivity {
	ImageView user_img;
	EditText nicknameedit;
	EditText phoneedit;
	EditText sigedit;
	TextView birtx;
	TextView gendertx;
	UserHttpRequest request;
	/**
	 * Profile fields keyed by server names such as "nickname", "mobile", "birthday", "gender",
	 * "province", "city" and "avatar". The map is replaced wholesale by the loaded result, or is
	 * an empty map when no flag extra is given; only the avatar upload writes into it, storing the
	 * returned "code".
	 */
	HashMap<String,String> data;
	@ViewInject(R.id.addressttx) EditText addressttx;
	@ViewInject(R.id.relnamettx) EditText relnamettx;
	@ViewInject(R.id.provinces) Spinner province;
	@ViewInject(R.id.city) Spinner city;
	@ViewInject(R.id.loading_layout) LinearLayout loading_layout;
	/**
	 * DIALOG_DATEPICKER and DIALOG_AVATAR are the ids passed to showDialog and dispatched in
	 * onCreateDialog.
	 */
	private final static int DIALOG_DATEPICKER = 1;
	public static final int DIALOG_AVATAR = 2;
	/**
	 * Request codes read in onActivityResult: FLAG_CHOOSE_IMG for the gallery pick and
	 * FLAG_CHOOSE_PHONE for the camera capture. FLAG_MODIFY_FINISH equals the literal 3024 used to
	 * start the crop screen, whose result falls through to the final else branch.
	 */
	public static final int FLAG_CHOOSE_IMG = 5;
	public static final int FLAG_CHOOSE_PHONE = 6;
	public static final int FLAG_MODIFY_FINISH = 3024;
	/**
	 * Holds the chosen birthday; it is seeded from the loaded "birthday" and supplies the date
	 * picker's initial date.
	 */
	private Calendar defaultCalendar = null;
	/**
	 * True while the form is editable and the title button reads "保存"; nextButtonClick checks it
	 * to decide whether to confirm before leaving.
	 */
	boolean isedit=false;
	Button button2;
	String flag=null;
	CommonDialog ydDialog=null;
	String from=null;
	Dialog saveDialog;
	LinearLayout bottom_operation_layout = null;
	String province_str;
	String city_str;
	/**
	 * While true, each city spinner callback tries to move the selection to the loaded city; it is
	 * cleared once a match is found, so later user choices are not overridden.
	 */
	boolean setCity=false;
	AssetsDatabaseManager mg;
	RelativeLayout user_img_layout;
	/**
	 * Camera photos are written under makeup/images/screenshots on external storage; onCreate and
	 * selectCamera create that folder if it is missing.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final String IMAGE_PATH = "makeup";
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
	/**
	 * Name of the pending camera file. selectCamera sets it and the FLAG_CHOOSE_PHONE result reads
	 * it back; because it is static, all instances share it.
	 */
	public static String localTempImageFileName = "";
	private File FILE_AVATAR_SAVED = null;
	private static final int RESULT_COM = 8;//存取结果码
	RelativeLayout birthday_layout;
	RelativeLayout sex_layout;
	Dialog deleteDialog;
	/**
	 * Backing lists for the province and city adapters; citset is cleared and refilled in place
	 * each time a province is chosen.
	 */
	private List<String> proset = new ArrayList<String>();
	private List<String> citset = new ArrayList<String>();
	/**
	 * Order matters here. initSelector runs before any profile exists, so the spinner callbacks
	 * must cope with data being null, and the loaded city is applied later through setCity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_other_login_edit_layout);
		ViewUtils.inject(this);
		// initManager has to run before getManager, because getProSet and getCitSet read
		// "province_city.db" through mg.
		AssetsDatabaseManager.initManager(getApplication());
		mg=AssetsDatabaseManager.getManager();
		defaultCalendar = Calendar.getInstance();
		flag=getIntent().getStringExtra("flag");
		from=getIntent().getStringExtra("from");
		request=UserHttpRequest.getAgency(this);
		ydDialog=new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("请稍后");
		if(!FILE_PIC_SCREENSHOT.exists()){
			FILE_PIC_SCREENSHOT.mkdirs();
		}
		// Set before initSelector, so the first city callback after the province adapter loads
		// tries to select the saved city.
		setCity=true;
		initSelector();
		// A non-empty "flag" extra means the profile comes from the server. Views are bound only
		// in onPostExecute, so button2 and the edit fields stay null until then.
		if(flag!=null&&!flag.equals("")){
			new getUserInfo().execute();
		}else{
			data=new HashMap<String,String>();
			initView();
			initviewdata();
		}
		// Shows the prompt dialog right away in both branches.
		initDialog();
		
	}
	/**
	 * Scans citset for the saved "city". On a match it selects that row, records it in city_str
	 * and clears setCity. With no match, or with data still null, nothing changes and setCity
	 * stays true, so the next city callback tries again.
	 */
	public void initCitySpinner() {
		if(data!=null&&citset!=null){
			for(int i =0;i<citset.size();i++){
				if(citset.get(i).equals(data.get("city"))){
					city.setSelection(i);
					this.city_str=data.get("city");
					setCity=false;
					break;
				}
			}
		}
	}
	/**
	 * Reads distinct province names ordered by the ids column and appends them to proset without
	 * clearing it; only initSelector calls it, once per onCreate.
	 */
	public List<String> getProSet(){
		SQLiteDatabase db1=null;
		db1=mg.getDatabase("province_city.db");
		Cursor cursor=db1.query(true, "province_city", new String[] {  
				"province"}, null, null, null,  
				null, "ids asc", null);  
		while(cursor.moveToNext()){
			String pro=cursor.getString(cursor.getColumnIndexOrThrow("province"));
			proset.add(pro);
		}
		cursor.close();
		return proset;
	}
	/**
	 * Replaces citset's contents with the distinct cities whose province column equals the given
	 * name; a name with no rows leaves the list empty.
	 */
	public List<String> getCitSet(String province){
		citset.clear();
		SQLiteDatabase db1=null;
		db1=mg.getDatabase("province_city.db");
		Cursor cursor=db1.query(true, "province_city", new String[] {  
				"city"}, "province=?", new String[] { String.valueOf(province) }, null,  
				null, null, null);  
		while(cursor.moveToNext()){
			String pro=cursor.getString(cursor.getColumnIndexOrThrow("city"));
			citset.add(pro);
		}
		cursor.close();
		return citset;
	}
	/**
	 * Builds a new city adapter over the shared citset for province_str, so province_str must be
	 * set first.
	 */
	public ArrayAdapter<String> getAdapter(){
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,R.layout.user_info_spinner_item, getCitSet(province_str));
		return adapter1;
	}
	public void initSelector(){
		//当页面初始化的时候对相应的控件进行初始化
		ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,R.layout.user_info_spinner_item, getProSet());
		province.setAdapter(pro_adapter);
		//添加省份的监听事件
		province.setOnItemSelectedListener(new SelectProvince());
		//添加城市的监听事件
		city.setOnItemSelectedListener(new SelectCity());
	}
	/**
	 * Records the picked city. Example: the cities reload with position 0 selected and the saved
	 * city sits at index 3. initCitySpinner selects row 3, but city_str still gets row 0 here; the
	 * callback fired by the new selection then stores row 3's name.
	 */
	class SelectCity implements  AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if(setCity){
				initCitySpinner();
			}
			city_str = parent.getItemAtPosition(position).toString();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	/**
	 * Each province change rebuilds the city adapter, which resets the city spinner and fires
	 * SelectCity again.
	 */
	class SelectProvince implements  AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			province_str = parent.getItemAtPosition(position).toString();
			
			city.setAdapter(getAdapter());
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	/**
	 * The back key opens the fans screen before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(UserInfoOtherLoginActivity.this,UserFansActivity.class);
			intent.putExtra("flag", "recom");
			UserInfoOtherLoginActivity.this.startActivityForResult(intent, RESULT_COM);
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * ViewUtils binds this to R.id.button2. In edit mode it asks for confirmation first: OK leaves
	 * for the fans screen without submitting, and cancel stays on this screen.
	 */
	@OnClick(R.id.button2)
	public void nextButtonClick(View view){
		if(isedit){
			saveDialog = new Dialog(UserInfoOtherLoginActivity.this, R.style.YaoDianDialog);
			View vvv = (LinearLayout) LayoutInflater.from(UserInfoOtherLoginActivity.this).inflate(R.layout.user_info_save_dialog, null); 
			saveDialog.setContentView(vvv);
			Button btok = (Button) vvv.findViewById(R.id.daren_btn_ok);
			btok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(UserInfoOtherLoginActivity.this,UserFansActivity.class);
					intent.putExtra("flag", "recom");
					UserInfoOtherLoginActivity.this.startActivityForResult(intent, RESULT_COM);
					saveDialog.dismiss();
				}
			});
			Button btca = (Button) vvv.findViewById(R.id.daren_btn_cancel);
			btca.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDialog.dismiss();
				}
			});
			saveDialog.show();
		}else{
			Intent intent=new Intent(UserInfoOtherLoginActivity.this,UserFansActivity.class);
			intent.putExtra("flag", "recom");
			UserInfoOtherLoginActivity.this.startActivityForResult(intent, RESULT_COM);
		}
	}
	/**
	 * Builds the user_info_dialog prompt and shows it at once. Its OK button only dismisses it;
	 * its cancel button dismisses it and opens the fans screen like the other exit paths.
	 */
	public void initDialog(){
		deleteDialog = new Dialog(this, R.style.YaoDianDialog);
		View vvv = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.user_info_dialog, null); 
		deleteDialog.setContentView(vvv);
		Button btok = (Button) vvv.findViewById(R.id.daren_btn_ok);
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		Button btca = (Button) vvv.findViewById(R.id.daren_btn_cancel);
		btca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				Intent intent=new Intent(UserInfoOtherLoginActivity.this,UserFansActivity.class);
				intent.putExtra("flag", "recom");
				UserInfoOtherLoginActivity.this.startActivityForResult(intent, RESULT_COM);
			}
		});
		deleteDialog.show();
	}
	/**
	 * Looks up the remaining views and wires the title button as an edit/save toggle. It sets
	 * isedit true and labels the button "保存", matching the editable state the fields start in.
	 */
	private void initView() {
		setTitle("我的资料");
		birthday_layout=(RelativeLayout) findViewById(R.id.birthday_layout);
		sex_layout=(RelativeLayout) findViewById(R.id.sex_layout);
		button2 = (Button) findViewById(R.id.right_btn);
		button2.setVisibility(View.VISIBLE);
		button2.setText("保存");
		isedit=true;
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while editing locks the fields, logs an analytics event with the stored
				// login_userid, and submits. The label switches to "编辑" before the server answers,
				// and a failed save does not return the form to edit mode.
				if(isedit){
					button2.setText("编辑");
					isedit=false;
					startEditView(false);
					EventHook.getInstance(UserInfoOtherLoginActivity.this).sendEventMsg("用户资料",PreferenceUtil.getAgency(UserInfoOtherLoginActivity.this).getShared(UserInfoOtherLoginActivity.this, "login_userid", ""), "用户资料更新");
					submitInfo();
				}else{
					button2.setText("保存");
					isedit=true;
					startEditView(true);
				}
			}
		});
		nicknameedit=(EditText) findViewById(R.id.nickedittx);
		phoneedit=(EditText) findViewById(R.id.phoneedittx);
		sigedit=(EditText) findViewById(R.id.sigedittx);
		birtx=(TextView) findViewById(R.id.birthtx);
		gendertx=(TextView) findViewById(R.id.gendertx);
		user_img=(ImageView) findViewById(R.id.user_img);
		user_img_layout=(RelativeLayout) findViewById(R.id.user_img_layout);
		initOnclikListen();
	}
	
	/**
	 * Here data is the result Intent and hides the profile map field. A RESULT_COM result, coming
	 * back from the fans screen, ends this activity. Gallery and camera results become a file path
	 * for CropImageActivity, started with 3024. Every other request code, including the crop
	 * result, goes to ChooseAndCropImage.modifyFinishHandle, and any file it returns is uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==RESULT_COM){
			setResult(RESULT_OK);
			finish();
			return;
		}
		
		if (resultCode == RESULT_OK && requestCode == 3) {
			Bundle bundle = data.getExtras();
			String city = bundle.getString("city_selected");
		}
		//图库
		if (FLAG_CHOOSE_IMG == requestCode) {
			Logger.i("对图片进行处理之后进入到图片截取界面");
			if (data != null) {
				Uri uri = data.getData();
				// A content URI carries an authority and is resolved to a file path through the
				// MediaStore DATA column; a plain file URI has no authority, so its path is used
				// as is.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						toastShort("图片没找到");
						return;
					}
					// 光标移动至开头 获取图片路径
					String path = null;
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (index >= 0) {
							path = cursor.getString(index);
						}
					}
					cursor.close();
					if (path == null) {
						toastShort("图片没找到");
						return;
					}
					Intent intent = new Intent(this, CropImageActivity.class);
					Logger.i("图库图片地址：" + path);
					intent.putExtra("path", path);
					startActivityForResult(intent, 3024);
				} else {
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 3024);
				}
			}
		}
		//拍照
		else if (FLAG_CHOOSE_PHONE == requestCode) {
			// A cancelled capture leaves no photo, so nothing is sent to cropping.
			if (resultCode != RESULT_OK) {
				return;
			}
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Logger.i("拍照后的图片路径：  " + f.getAbsolutePath());
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, 3024);
		} else {
			Set<View> views = new HashSet<View>();
			views.add(user_img);
			FILE_AVATAR_SAVED = ChooseAndCropImage.modifyFinishHandle(requestCode, data, views);
			// A null file means no cropped avatar came back, so no upload happens.
			if (null != FILE_AVATAR_SAVED) {
				updateAvatar(FILE_AVATAR_SAVED);
			}
		}
	}
	
	/**
	 * Posts user_id and the cropped file as a multipart body to HttpURLString.CHANGEAVA. Success
	 * needs a body other than "noresult" that parses as JSON with code "0". A missing body,
	 * "noresult", a parse error, "-1", any other code or a network failure all show the same retry
	 * toast.
	 */
	private void updateAvatar(File file4Update) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("file", file4Update);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, HttpURLString.CHANGEAVA, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null && !responseInfo.result.trim().equals("noresult")) {
					String code = null;
					try {
						code = new JSONObject(responseInfo.result).getString("code");
						// Inside this callback data is the profile map field, so the response code
						// is stored under "code".
						data.put("code", code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (code != null && !code.equals("-1")) {
						if (code.equals("0")) {
							MUToast.makeText(UserInfoOtherLoginActivity.this, "更换头像成功", Toast.LENGTH_SHORT).show();

						} else {
							MUToast.makeText(UserInfoOtherLoginActivity.this, "提交头像失败请重试", Toast.LENGTH_SHORT).show();
						}

					} else {
						MUToast.makeText(UserInfoOtherLoginActivity.this, "提交头像失败请重试", Toast.LENGTH_SHORT).show();
					}

				} else {
					MUToast.makeText(UserInfoOtherLoginActivity.this, "提交头像失败请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MUToast.makeText(UserInfoOtherLoginActivity.this, "提交头像失败请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void initviewdata(){
		nicknameedit.setText(data.get("nickname"));
		phoneedit.setText(data.get("mobile"));
		sigedit.setText(data.get("signature"));
		birtx.setText(data.get("birthday"));
		
		// The birthday is expected as yyyy-MM-dd. For example, "1990-05-17" gives year 1990,
		// Calendar.MONTH 4 because months are zero-based, and day 17.
		if(data.get("birthday")!=null&&!data.get("birthday").equals("")&&data.get("birthday").contains("-")){
			String[] tempstr=data.get("birthday").split("-");
			defaultCalendar.set(Calendar.YEAR, Integer.parseInt(tempstr[0]));
			defaultCalendar.set(Calendar.MONTH, Integer.parseInt(tempstr[1])-1);
			defaultCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tempstr[2]));
		}
		
		// Gender codes: "0" shows 男 and "1" shows 女, while null, empty or "3" show a blank;
		// changeUserInfo maps them back the same way. Any other code leaves the label as it was.
		if(data.get("gender")!=null&&!data.get("gender").equals("")&&!data.get("gender").equals("3")){
			if(data.get("gender").equals("0")){
				gendertx.setText("男");
			}else if(data.get("gender").equals("1")){
				gendertx.setText("女");
			}
		}else{
			gendertx.setText("");
		}
		for(int i=0;i<proset.size();i++){
			if(proset.get(i).equals(data.get("province"))){
				// Selecting the saved province triggers SelectProvince, which reloads citset.
				province.setSelection(i);
				break;
			}
		}
		// At this point citset still holds the cities of whichever province was loaded last, so
		// the saved city may not be found here; the setCity path in SelectCity covers the reload
		// that follows.
		for(int i=0;i<citset.size();i++){
			if(citset.get(i).equals(data.get("city"))){
				city.setSelection(i);
				break;
			}
		}
		relnamettx.setText(data.get("truename"));
		addressttx.setText(data.get("address"));
		if(data.get("avatar")!=null&&!data.get("avatar").equals("")){
			BitmapHelper.getBitmapUtils(this).display(user_img, data.get("avatar"));
		}
	}
	/**
	 * Fetches the profile for the inherited uid on a background thread behind the wait dialog. A
	 * null or empty map shows a no-data toast and closes the screen. Otherwise the map becomes
	 * data, the views are bound, and the form opens in edit mode.
	 */
	class getUserInfo extends AsyncTask<Void, Void, HashMap<String,String>>{
		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			return request.getUserInfo(uid);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			ydDialog.dismiss();
			if(result==null||result.size()==0){
				MUToast.makeText(UserInfoOtherLoginActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
				finish();
			}else{
				data=result;
				initView();
				initviewdata();
				startEditView(true);
				button2.setText("保存");
				isedit=true;
				
			}
		}

		@Override
		protected void onPreExecute() {
			ydDialog.setMessage("正在加载数据");
			ydDialog.show();
			super.onPreExecute();
		}
		
	}
	
	
	/**
	 * The birthday row opens the date picker. The gender row toggles between 男 and 女, and a blank
	 * becomes 男. The avatar image and its row both open the photo source chooser.
	 */
	private void initOnclikListen(){
		birthday_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATEPICKER);
			}
		});
		sex_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gendertx.getText().toString().trim()!=null&&!gendertx.getText().toString().trim().equals("")){
					if(gendertx.getText().toString().trim().equals("男")){
						gendertx.setText("女");
					}else if(gendertx.getText().toString().trim().equals("女")){
						gendertx.setText("男");
					}
				}else{
					gendertx.setText("男");
				}
			}
		});
		user_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_AVATAR);
			}
		});
		user_img_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_AVATAR);
			}
		});
	}
	/**
	 * showDialog builds each id only once, so c and the picker's start date are those from its
	 * first opening. Future dates are refused: if today is in June, July of the same year or any
	 * later year gets a toast. monthOfYear and Calendar.MONTH are both zero-based, so they compare
	 * directly. An accepted date updates defaultCalendar and shows as yyyy-MM-dd.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		if(id==DIALOG_DATEPICKER){
			final Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					if(year>c.get(Calendar.YEAR)){
						MUToast.makeText(UserInfoOtherLoginActivity.this, "请输入正确的出生年份", Toast.LENGTH_SHORT).show();
					}else if(year==c.get(Calendar.YEAR)&&monthOfYear>c.get(Calendar.MONTH)){
						MUToast.makeText(UserInfoOtherLoginActivity.this, "请输入正确的出生日期", Toast.LENGTH_SHORT).show();
					}else if(year==c.get(Calendar.YEAR)&&monthOfYear==c.get(Calendar.MONTH)&&dayOfMonth>c.get(Calendar.DATE)){
						MUToast.makeText(UserInfoOtherLoginActivity.this, "请输入正确的出生日期", Toast.LENGTH_SHORT).show();
					}else{
						defaultCalendar.set(Calendar.YEAR, year);
						defaultCalendar.set(Calendar.MONTH, monthOfYear);
						defaultCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						birtx.setText(StringUtil.format("yyyy-MM-dd", defaultCalendar
								.getTimeInMillis()));
					}
				}
			}, defaultCalendar.get(Calendar.YEAR), defaultCalendar
					.get(Calendar.MONTH), defaultCalendar
					.get(Calendar.DAY_OF_MONTH));
		}
		else if (id==DIALOG_AVATAR){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择");
			// Item 0 is the camera and item 1 is the gallery, matching the branches in
			// chooseAvatar.
			builder.setItems(new String[] { "拍摄照片", "本地相册" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					chooseAvatar(which);
				}
			});
			dialog=builder.create();
		}else{
			dialog=super.onCreateDialog(id);
		}
		
		return dialog;		
	}
	private void chooseAvatar(int which) {
		if (which == 0) {
			//拍摄照片
			selectCamera();
		} else if (which == 1) {
			//本地相册
			selectSD();
		}
	}
	private void submitInfo(){
		new changeUserInfo().execute();
	}
	
	/**
	 * Collects the current view values with the inherited uid, province_str and city_str, and
	 * sends them through request.changeUserInfo. A result of "0" confirms the save and opens the
	 * fans screen, and "-2" reports a duplicate nickname. Anything else, including null, empty or
	 * "-1", reports failure.
	 */
	class changeUserInfo extends AsyncTask<Void, Void, String>{
		HashMap<String,String> infodata=new HashMap<String, String>();
		@Override
		protected String doInBackground(Void... params) {
			infodata.put("user_id", uid);
			infodata.put("nickname", nicknameedit.getText().toString().trim());
			infodata.put("birthday", birtx.getText().toString().trim());
			infodata.put("mobile", phoneedit.getText().toString().trim());
			// A blank gender goes out as "3", the same code initviewdata treats as unset.
			if(gendertx.getText()==null||gendertx.getText().equals("")){
				infodata.put("gender", "3");
			}else if(gendertx.getText().equals("男")){
				infodata.put("gender", "0");
			}else if(gendertx.getText().equals("女")){
				infodata.put("gender", "1");
			}
			infodata.put("signature", sigedit.getText().toString().trim());
			infodata.put("province", province_str);
			infodata.put("city", city_str);
			infodata.put("address", addressttx.getText().toString().trim());
			infodata.put("truename", relnamettx.getText().toString().trim());
			return request.changeUserInfo(infodata);
		}

		@Override
		protected void onPostExecute(String result) {
			ydDialog.dismiss();
			if(result!=null&&!result.equals("")&&!result.equals("-1")){
				if(result.equals("0")){
					MyToast.makeText(UserInfoOtherLoginActivity.this, "保存成功！", 1500).show();
					Intent intent=new Intent(UserInfoOtherLoginActivity.this,UserFansActivity.class);
					intent.putExtra("flag", "recom");
					UserInfoOtherLoginActivity.this.startActivityForResult(intent, RESULT_COM);
					if(flag!=null&&!flag.equals("")&&flag.equals("register")){
					}
				}else if(result.equals("-2")){
					MUToast.makeText(UserInfoOtherLoginActivity.this, "昵称重复", Toast.LENGTH_SHORT).show();
				}else{
					MUToast.makeText(UserInfoOtherLoginActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				MUToast.makeText(UserInfoOtherLoginActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ydDialog.setMessage("正在保存");
			ydDialog.show();
		}
		
	}
	/**
	 * Dismisses any dialog that may be showing before the screen is paused.
	 */
	@Override
	protected void onPause() {
		if (ydDialog != null) {
			ydDialog.dismiss();
		}
		if (saveDialog != null) {
			saveDialog.dismiss();
		}
		if(deleteDialog!=null){
			deleteDialog.dismiss();
		}
		super.onPause();
	}
	/**
	 * The parameter flag hides the field of the same name and enables or disables every input,
	 * both row layouts and the avatar image. Disabling also clears the row backgrounds, and
	 * enabling does not put them back.
	 */
	private void startEditView(boolean flag){
		RelativeLayout name_layout=(RelativeLayout) findViewById(R.id.name_layout);
		RelativeLayout phone_layout=(RelativeLayout) findViewById(R.id.phone_layout);
		RelativeLayout txt_layout=(RelativeLayout) findViewById(R.id.txt_layout);
		if(flag){
			birthday_layout.setEnabled(true);
			sex_layout.setEnabled(true);
			nicknameedit.setEnabled(true);
			nicknameedit.requestFocus();
			phoneedit.setEnabled(true);
			sigedit.setEnabled(true);
			birtx.setEnabled(true);
			gendertx.setEnabled(true);
			relnamettx.setEnabled(true);
			addressttx.setEnabled(true);
			province.setEnabled(true);
			city.setEnabled(true);
			user_img.setEnabled(true);
		}else{
			birthday_layout.setEnabled(false);
			sex_layout.setEnabled(false);
			name_layout.setBackgroundResource(0);
			phone_layout.setBackgroundResource(0);
			birthday_layout.setBackgroundResource(0);
			sex_layout.setBackgroundResource(0);
			txt_layout.setBackgroundResource(0);
			nicknameedit.setEnabled(false);
			phoneedit.setEnabled(false);
			sigedit.setEnabled(false);
			birtx.setEnabled(false);
			gendertx.setEnabled(false);
			relnamettx.setEnabled(false);
			addressttx.setEnabled(false);
			province.setEnabled(false);
			city.setEnabled(false);
			user_img.setEnabled(false);
		}
	}
	
	/**
	 * Acts only when external storage is mounted; otherwise nothing happens. It names the file
	 * from currentTimeMillis plus ".png", passes its file URI as EXTRA_OUTPUT, and starts the
	 * capture with FLAG_CHOOSE_PHONE; exceptions are only logged.
	 */
	private void selectCamera(){
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			try {     
				localTempImageFileName = "";
				localTempImageFileName = String.valueOf(System.currentTimeMillis())+".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, localTempImageFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
		}
	}
	/**
	 * Opens a picker for any image type; the result returns with FLAG_CHOOSE_IMG.
	 */
	private void selectSD(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}
}
