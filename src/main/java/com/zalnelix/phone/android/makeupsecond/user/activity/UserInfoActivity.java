/*
 * Shows and edits the user's profile for uid, which a background task loads and UserHttpRequest
 * saves back. onCreate fills the province spinner from the bundled province_city database and
 * starts getUserInfo. Its result replaces data; then initView binds the widgets, initviewdata
 * copies the map into them and the form opens in edit mode. Choosing a province reloads the shared
 * city list, and the setCity flag lets the stored city be selected once that list matches. Avatar
 * changes go from camera or gallery to the crop screen and then a multipart upload, chained
 * through onActivityResult request codes.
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
import android.util.Log;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class UserInfoActivity extends BaseActivity {
	TextView gendertx, birtx;
	EditText nicknameedit, phoneedit, sigedit;
	@ViewInject(R.id.relnamettx)
	EditText relnamettx;
	@ViewInject(R.id.addressttx)
	EditText addressttx;
	RelativeLayout sex_layout, birthday_layout,user_img_layout,city_layout;
	@ViewInject(R.id.provinces)
	Spinner province;
	@ViewInject(R.id.city)
	Spinner city;
	ImageView user_img ;
	/**
	 * Birth date behind the date picker. initviewdata seeds it from the loaded birthday, and each
	 * accepted pick overwrites it.
	 */
	private Calendar defaultCalendar = null;
	Button button2;
	/**
	 * True while the form is editable; the right button then reads 保存 and its next click saves.
	 */
	boolean isedit = false;
	String flag = null;
	CommonDialog ydDialog = null;
	String from = null;

	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	LinearLayout bottom_operation_layout = null;

	UserHttpRequest request;
	Dialog deleteDialog;

	/**
	 * Cropped avatar file returned by ChooseAndCropImage; a non-null value starts the upload.
	 */
	private File	FILE_AVATAR_SAVED	= null;
	public static final String IMAGE_PATH = "makeup";

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	/**
	 * Static so the camera result handler can rebuild the photo path in FILE_PIC_SCREENSHOT from
	 * the name chosen in selectCamera.
	 */
	public static String localTempImageFileName = "";

	/**
	 * Request codes: RESULT_COM ends this screen when the fans screen returns, FLAG_CHOOSE_IMG and
	 * FLAG_CHOOSE_PHONE carry gallery and camera results, and FLAG_MODIFY_FINISH returns from the
	 * crop screen. The DIALOG_ values are ids for showDialog.
	 */
	private static final int RESULT_COM = 8;
	private static final int DIALOG_DATEPICKER = 1;
	public static final int DIALOG_AVATAR = 2;
	public static final int FLAG_MODIFY_FINISH = 3024;
	public static final int FLAG_CHOOSE_IMG = 5;
	public static final int FLAG_CHOOSE_PHONE = 6;
	/**
	 * Profile fields keyed by server names such as nickname, mobile, gender, province, city and
	 * avatar. It starts as the "data" intent extra, which may be null, and is replaced by the
	 * server result.
	 */
	HashMap<String, String> data;
	AssetsDatabaseManager mg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_edit_layout);
		// Injection must come before initSelector, which uses the injected province and city
		// spinners.
		ViewUtils.inject(UserInfoActivity.this);
		// The manager must be initialised before getManager, and before getProSet opens
		// province_city.db.
		AssetsDatabaseManager.initManager(getApplication());
		mg = AssetsDatabaseManager.getManager();
		Log.d("dev_tag","mg--->"+mg);
		data = (HashMap<String, String>)getIntent().getSerializableExtra("data");
		
		defaultCalendar = Calendar.getInstance();
			flag = getIntent().getStringExtra("flag");
			from=getIntent().getStringExtra("from");
			request = UserHttpRequest.getAgency(UserInfoActivity.this);
		ydDialog = new CommonDialog(UserInfoActivity.this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("请稍后");
		
		initTitleBackView();
		// Camera photos are written here, so the directory is created before any capture can
		// target it.
		if (!FILE_PIC_SCREENSHOT.exists()) {
			FILE_PIC_SCREENSHOT.mkdirs();
		}

		// Set before the spinners get adapters, so the first city selection tries to apply the
		// stored city.
		setCity = true;
		initSelector();
		// The views looked up in initView exist only after this task's onPostExecute; until then
		// only the spinners and injected fields are usable.
		new getUserInfo().execute();
	}

	/**
	 * Stays true until initCitySpinner finds the stored city in the current city list, so each
	 * city callback retries until the right province's cities are loaded.
	 */
	boolean setCity = false;

	// 选中服务器返回的城市，仅在首次加载时执行
	public void initCitySpinner() {
		// Matches data's "city" against citset, which holds the cities of the currently selected
		// province. On a match it selects that row, records city_str and clears setCity. With no
		// data, no list or no match, setCity stays true for a later attempt.
		if(data==null||citset==null){
			return ;
		}
		for (int i = 0; i < citset.size(); i++)
			if (citset.get(i).equals(data.get("city"))) {
				city.setSelection(i);
				city_str = data.get("city");
				setCity = false;
				return;
			}
		

	}

	/**
	 * Appends distinct province names, in ids order, to the shared proset list. initviewdata also
	 * searches that list to find the stored province.
	 */
	public List<String> getProSet() {
		Cursor cursor;
		SQLiteDatabase db = mg.getDatabase("province_city.db");
		cursor = db.query(true, "province_city", new String[] { "province" },
				null, null, null, null, "ids asc", null);
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor
					.getColumnIndexOrThrow("province"));
			proset.add(pro);
		}
	
		cursor.close();
		return proset;
	}

	/**
	 * Clears and refills the shared citset with the distinct cities of the given province, so
	 * citset always reflects the last province passed in. initCitySpinner and initviewdata search
	 * this list.
	 */
	public List<String> getCitSet(String province) {
		citset.clear();
		Cursor cursor;
		SQLiteDatabase db = mg.getDatabase("province_city.db");
		cursor = db.query(true, "province_city", new String[] { "city" },
				"province=?", new String[] { String.valueOf(province) }, null, null, null, null);
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor.getColumnIndexOrThrow("city"));
			citset.add(pro);
		}
		cursor.close();
		return citset;
	}

	/**
	 * Builds the city adapter over citset for province_str, so province_str must be set first, as
	 * SelectProvince does.
	 */
	public ArrayAdapter<String> getAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.user_info_spinner_item, getCitSet(province_str));

		return adapter;

	}

	// 省市选择下拉列表
	public void initSelector() {
		
		ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,
				R.layout.user_info_spinner_item, getProSet());
		province.setAdapter(pro_adapter);
		province.setOnItemSelectedListener(new SelectProvince());
		city.setOnItemSelectedListener(new SelectCity());
	}

	String province_str, city_str;

	/**
	 * On each province change, records province_str and gives the city spinner a fresh adapter,
	 * which moves the city choice into that province's list.
	 */
	class SelectProvince implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			province_str = parent.getItemAtPosition(position).toString();
			city.setAdapter(getAdapter());
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}

	class SelectCity implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// While setCity holds, tries to move to the stored city; city_str is then taken from
			// the row this callback reports.
			if(setCity)
			initCitySpinner();
			city_str = parent.getItemAtPosition(position).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}

	/**
	 * Both lists are shared by the spinner adapters and by the lookups in initviewdata and
	 * initCitySpinner.
	 */
	private List<String> proset = new ArrayList<String>();
	private List<String> citset = new ArrayList<String>();

	/**
	 * Two-button dialog: the ok button only dismisses it. The cancel button opens UserFansActivity
	 * with flag "recom" under RESULT_COM, and its return closes this screen.
	 */
	public void initDialog() {
		deleteDialog = new Dialog(UserInfoActivity.this, R.style.YaoDianDialog);
		LinearLayout order_detail = (LinearLayout) LayoutInflater.from(
				UserInfoActivity.this).inflate(R.layout.user_info_dialog, null);
		deleteDialog.setContentView(order_detail);
		Button ok_btn = (Button) order_detail.findViewById(R.id.daren_btn_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		Button cancle_btn = (Button) order_detail
				.findViewById(R.id.daren_btn_cancel);
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				Intent intent = new Intent(UserInfoActivity.this,
						UserFansActivity.class);
				intent.putExtra("flag", "recom");
				startActivityForResult(intent, RESULT_COM);
			}
		});

		deleteDialog.show();
	}

	/**
	 * Must run before initviewdata and startEditView, which use the views it looks up. The right
	 * button toggles between editing and viewing.
	 */
	private void initView() {
		setTitle("我的资料");
		birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		button2 = (Button) findViewById(R.id.right_btn);
		button2.setVisibility(View.VISIBLE);
		button2.setText("保存");
		isedit = true;
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving edit mode saves: the views are disabled, an analytics event carries the
				// stored login_userid, and changeUserInfo posts the form.
				if (isedit) {
					button2.setText("编辑");
					isedit = false;
					startEditView(isedit);
					EventHook.getInstance(UserInfoActivity.this).sendEventMsg(
							"用户资料",
							PreferenceUtil.getAgency(UserInfoActivity.this)
									.getShared(UserInfoActivity.this, "login_userid", ""),
							"用户资料更新");
					submitInfo();

				} else {
					button2.setText("保存");
					isedit = true;
					startEditView(isedit);
				}
			}

		});
		nicknameedit = (EditText) findViewById(R.id.nickedittx);
		phoneedit = (EditText) findViewById(R.id.phoneedittx);
		sigedit = (EditText) findViewById(R.id.sigedittx);
		birtx = (TextView) findViewById(R.id.birthtx);
		gendertx = (TextView) findViewById(R.id.gendertx);
		user_img = (ImageView) findViewById(R.id.user_img);
		user_img_layout = (RelativeLayout)findViewById(R.id.user_img_layout);
		initOnclikListen();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the fans screen, whatever its result code, finishes this screen with
		// RESULT_OK for the caller.
		if(requestCode==RESULT_COM){
			setResult(RESULT_OK);
			finish();
			return;
		}
		//判断是否选择了城市
		if (resultCode == RESULT_OK) {
				if (requestCode == 3) {
					Bundle bundle = data.getExtras();
					String city_selected = bundle.getString("city_selected");
			}
		}
		// The gallery result is handled whatever the resultCode; a cancelled pick has null data
		// and is skipped.
		if(FLAG_CHOOSE_IMG == requestCode){
			Logger.i("对图片进行处理之后进入到图片截取界面");
			if(data != null){
				Uri oriAvatarUri = data.getData();
				
				// A URI with an authority is treated as a content URI, so the file path is read
				// from the media DATA column. One without an authority, such as a file URI,
				// supplies its path directly.
				if(!TextUtils.isEmpty(oriAvatarUri.getAuthority())){
					Cursor cursor = getContentResolver().query(oriAvatarUri, new String[] { MediaStore.Images.Media.DATA },null, null, null);
					if(null == cursor){
						toastShort("图片没找到");
					}else{
						String imgPath      = null;
						if (cursor.moveToFirst()) {
							int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							if (index >= 0) {
								imgPath = cursor.getString(index);
							}
						}
						cursor.close();
						// A missing cursor row or column leaves imgPath null, and the crop screen
						// is not started.
						if (imgPath == null) {
							toastShort("图片没找到");
							return;
						}
						
						Intent intent = new Intent(this, CropImageActivity.class);
						Logger.i("图库图片地址："+imgPath);
						intent.putExtra("path", imgPath);
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
					}
				}else{
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path",oriAvatarUri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		}else if(FLAG_CHOOSE_PHONE == requestCode){
			// The camera wrote straight to the file chosen in selectCamera, so only the stored
			// name is needed to find it.
			if (resultCode != RESULT_OK) {
				return;
			}
			File oriAvatarFile = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Logger.i("拍照后的图片路径：  "+oriAvatarFile.getAbsolutePath());
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", oriAvatarFile.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
			
		} else {
			// Every other request code, including FLAG_MODIFY_FINISH, goes to modifyFinishHandle
			// with user_img as a target view; only a returned file starts an upload.
			Set<View> views = new HashSet<View>();
			views.add(user_img);
			FILE_AVATAR_SAVED = ChooseAndCropImage.modifyFinishHandle(
					requestCode, data, views);
			if (FILE_AVATAR_SAVED!=null) {
				updateAvatar(FILE_AVATAR_SAVED);
			}
		}
	}

	/**
	 * Posts uid and the image file as multipart fields to CHANGEAVA. A null or "noresult" body,
	 * unparsable JSON, code "-1" or any code other than "0" shows the failure toast, and "0" shows
	 * success. The parsed code is also stored in data under "code".
	 */
	private void updateAvatar(File file4Update) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("file", file4Update);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, HttpURLString.CHANGEAVA, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (null==responseInfo.result || responseInfo.result.trim().equals("noresult")) {
							MUToast.makeText(UserInfoActivity.this, "提交头像失败请重试",
									MUToast.LENGTH_SHORT).show();
							return;
						}
						String code = null;
						try {
							code = new JSONObject(responseInfo.result)
									.getString("code");
							data.put("code", code);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						if (code == null || code.equals("-1")) {
							MUToast.makeText(UserInfoActivity.this, "提交头像失败请重试",
									MUToast.LENGTH_SHORT).show();
							return;
						}
						if (code.equals("0")) {
							MUToast.makeText(UserInfoActivity.this, "更换头像成功",
									MUToast.LENGTH_SHORT).show();
						} else {
							MUToast.makeText(UserInfoActivity.this, "提交头像失败请重试",
									MUToast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MUToast.makeText(UserInfoActivity.this, "提交头像失败请重试",
								MUToast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Copies data into the widgets, so it needs both the server map and the views from initView.
	 */
	private void initviewdata() {
		nicknameedit.setText(data.get("nickname"));
		phoneedit.setText(data.get("mobile"));
		sigedit.setText(data.get("signature"));
		birtx.setText(data.get("birthday"));
		//对生日存在非法转化
		if(data.get("birthday")!=null&&!data.get("birthday").equals("")&&data.get("birthday").contains("-")){
			// Expects year-month-day with numeric parts. For example, "1990-05-20" gives YEAR
			// 1990, MONTH 4 (Calendar months start at 0) and DAY 20. Other dash-separated shapes
			// make parseInt or the array index throw.
			String[] tempstr=data.get("birthday").split("-");
				defaultCalendar.set(Calendar.YEAR,Integer.parseInt(tempstr[0]));
				defaultCalendar.set(Calendar.MONTH,Integer.parseInt(tempstr[1])-1);
				defaultCalendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(tempstr[2]));
		}
		// Gender codes: null, empty or "3" show blank, "0" shows 男 and "1" shows 女. Any other code
		// leaves the text as it was.
		if(data.get("gender") == null || data.get("gender").equals("") || data.get("gender").equals("3")){
			gendertx.setText("");
		}else if(data.get("gender").equals("0")){
			gendertx.setText("男");
		}else if(data.get("gender").equals("1")){
			gendertx.setText("女");
		}
		// Selecting the stored province goes through SelectProvince, which reloads citset for that
		// province.
		for(int i = 0;i<proset.size();i++){
			if(proset.get(i).equals(data.get("province"))){
				province.setSelection(i);
					break;
			}
		}
		// This loop searches citset as it stands at this point. If the list still belongs to the
		// previous province, nothing matches here, and initCitySpinner selects the city once
		// setCity applies.
		for(int i =0;i<citset.size();i++){
			if(citset.get(i).equals(data.get("city"))){
				city.setSelection(i);
				break;
			}
		}
		relnamettx.setText(data.get("truename"));
		addressttx.setText(data.get("address"));
		// The avatar URL is loaded into user_img through BitmapHelper's bitmap utility, and only
		// when it is present.
		if(data.get("avatar") != null && !data.get("avatar").equals("")){
			BitmapHelper.getBitmapUtils(UserInfoActivity.this).display(user_img,  data.get("avatar"));
		}
	}


	private void initOnclikListen() {
		birthday_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATEPICKER);
			}
		});
		sex_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles the gender text: blank becomes 男, 男 becomes 女 and 女 becomes 男, so blank
				// can only come from loaded data.
				if (gendertx.getText().toString().trim() == null
						|| gendertx.getText().toString().trim().equals("")) {
					gendertx.setText("男");
				} else if (gendertx.getText().toString().trim().equals("男")) {
					gendertx.setText("女");
				} else if (gendertx.getText().toString().trim().equals("女")) {
					gendertx.setText("男");
				}
			}
		});
		// The image and its surrounding row both open the same camera-or-gallery chooser.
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
	 * showDialog creates each id's dialog once and reuses it. So the date picker starts at
	 * defaultCalendar's date from its first opening, and its notion of "today" is fixed at that
	 * moment.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_DATEPICKER) {
			final Calendar calendar = Calendar.getInstance();
			// 生日选择
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Rejects any date after today, comparing field by field with zero-based
					// months on both sides. For example, with today in month 5 of the current
					// year, month 6 of that year is refused, while any earlier year is accepted.
					if (year > calendar.get(Calendar.YEAR)) {
						MUToast.makeText(UserInfoActivity.this, "请输入正确的出生年份",
								MUToast.LENGTH_SHORT).show();
					} else if (year == calendar.get(Calendar.YEAR)
							&& monthOfYear > calendar.get(Calendar.MONTH)) {
						MUToast.makeText(UserInfoActivity.this, "请输入正确的出生日期",
								MUToast.LENGTH_SHORT).show();
					} else if (year == calendar.get(Calendar.YEAR)
							&& monthOfYear == calendar.get(Calendar.MONTH)
							&& dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
						MUToast.makeText(UserInfoActivity.this, "请输入正确的出生日期",
								MUToast.LENGTH_SHORT).show();
					} else {
						defaultCalendar.set(Calendar.YEAR, year);
						defaultCalendar.set(Calendar.MONTH, monthOfYear);
						defaultCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Accepted dates are shown as yyyy-MM-dd, the form that initviewdata
						// parses and changeUserInfo sends.
						birtx.setText(StringUtil.format("yyyy-MM-dd",defaultCalendar.getTimeInMillis()));
					}
				}
			}, defaultCalendar.get(Calendar.YEAR), defaultCalendar
					.get(Calendar.MONTH), defaultCalendar
					.get(Calendar.DAY_OF_MONTH));
		}else if(id == DIALOG_AVATAR){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择");
            // Item index 0 is the camera and 1 the gallery, matching chooseAvatar.
            builder.setItems(new String[] { "拍摄照片", "本地相册" }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    chooseAvatar(which);
                }
            });
            dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private void chooseAvatar(int which){
		if(which == 0){
			selectCamera();
		}else if(which == 1){
			selectSD();
		}
	}

	// 提交操作
	private void submitInfo() {
		new changeUserInfo().execute();
	}

	/**
	 * Loads the profile for uid off the main thread. A null or empty map shows nodata and closes
	 * the screen. Otherwise it replaces data and builds the form in the order initView,
	 * initviewdata, startEditView, since each step needs views set up by the one before.
	 */
	class getUserInfo extends AsyncTask<Void, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			return request.getUserInfo(uid);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			ydDialog.dismiss();
			if (result == null || result.size() == 0) {
				MUToast.makeText(UserInfoActivity.this, R.string.nodata, MUToast.LENGTH_SHORT).show();
				finish();
				return;
			}
			data = result;
			initView();
			initviewdata();
			startEditView(true);
			button2.setText("保存");
			isedit = true;
		}

		@Override
		protected void onPreExecute() {
			ydDialog.setMessage("正在加载数据");
			ydDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Posts the current form as a map keyed like the loaded data, with gender sent as "3" for
	 * blank, "0" for 男 and "1" for 女. Province and city come from the spinner selections. Result
	 * "0" means saved, "-2" a duplicate nickname, and null, empty, "-1" or any other value a
	 * failed update.
	 */
	class changeUserInfo extends AsyncTask<Void, Void, String> {
		HashMap<String, String> infodata = new HashMap<String, String>();

		protected String doInBackground(Void... arg0) {
			infodata.put("user_id", uid);
			infodata.put("nickname", nicknameedit.getText().toString().trim());
			infodata.put("birthday", birtx.getText().toString().trim());
			infodata.put("mobile", phoneedit.getText().toString().trim());
			if (gendertx.getText() == null || gendertx.getText().equals("")) {
				infodata.put("gender", "3");
			} else if (gendertx.getText().equals("男")) {
				infodata.put("gender", "0");
			} else if (gendertx.getText().equals("女")) {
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
			if (result == null || result.equals("") || result.equals("-1")) {
				MUToast.makeText(UserInfoActivity.this, "更新失败", MUToast.LENGTH_SHORT).show();
				return;
			} else if (result.equals("0")) {
				MyToast.makeText(UserInfoActivity.this,"保存成功！",1500).show();
				if (flag != null && !flag.equals("")) {
					flag.equals("register");
				}
			} else if (result.equals("-2")) {
				MUToast.makeText(UserInfoActivity.this, "昵称重复", MUToast.LENGTH_SHORT).show();
			} else {
				MUToast.makeText(UserInfoActivity.this, "更新失败", MUToast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			ydDialog.setMessage("正在保存");
			ydDialog.show();
		}

	}

	/**
	 * Dismissing the progress dialog here keeps it from outliving the visible screen.
	 */
	@Override
	protected void onPause() {
		if (ydDialog != null) {
			ydDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Enables or disables all editable fields together. The enable path also focuses the nickname,
	 * and the disable path clears the row backgrounds.
	 */
	private void startEditView(boolean flag) {
		RelativeLayout name_layout, phone_layout, txt_layout;
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		txt_layout = (RelativeLayout) findViewById(R.id.txt_layout);
		if (flag) {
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
		} else {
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
	
	//从相机获取头像
    private void selectCamera() {
		// Does nothing unless external storage is mounted. The capture app writes the photo to a
		// new .png named from the current time under FILE_PIC_SCREENSHOT, and any exception is
		// only logged.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){		
			try {
				localTempImageFileName = "";
				localTempImageFileName =String.valueOf(System.currentTimeMillis()) + ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				File file = new File(filePath,localTempImageFileName);
		        Uri uri = Uri.fromFile(file);
		        imageCaptureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
		        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				
				startActivityForResult(imageCaptureIntent, FLAG_CHOOSE_PHONE);
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
		}
	}
    //从系统相册获取头像
    private void selectSD() {
        // Asks any app that can pick an image; its URI comes back under FLAG_CHOOSE_IMG.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, FLAG_CHOOSE_IMG);
    }
}
