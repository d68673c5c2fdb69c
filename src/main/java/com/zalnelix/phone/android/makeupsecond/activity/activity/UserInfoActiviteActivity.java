/*
 * Lets a signed-in user view and edit their profile, change their avatar, and save the changes to
 * the server. onCreate fills the province spinner from a bundled SQLite database and starts a
 * background profile fetch. When the fetch succeeds, the views are bound, filled from the returned
 * map and opened for editing. Each province selection rebuilds the city list, and while setCity is
 * true each city selection tries to restore the saved city. Saving checks the required fields,
 * flips edit mode and posts the form from a background task. Avatar changes go camera or gallery,
 * then crop, then an immediate upload separate from the profile save.
 */
package com.zalnelix.phone.android.makeupsecond.activity.activity;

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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.CropImageActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserFansActivity;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.AssetsDatabaseManager;
import com.zalnelix.phone.android.makeupsecond.util.ChooseAndCropImage;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActiviteActivity extends BaseActivity {

    /**
     * Folder name under the external storage root; FILE_PIC_SCREENSHOT resolves to <external
     * storage>/makeup/images/screenshots, where camera shots are written and later read back.
     */
    public static final String IMAGE_PATH = "makeup";
    /**
     * Evaluated once when the class loads, so every path below is fixed for the life of the
     * process.
     */
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD,
            IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");

    /**
     * DIALOG_AVATAR is a showDialog id. The FLAG_ values are request codes: FLAG_MODIFY_FINISH is
     * 3024, FLAG_CHOOSE_IMG is 5 and FLAG_CHOOSE_PHONE is 6. They must differ from each other and
     * from RESULT_COM (8), because onActivityResult picks its branch by these values and sends any
     * unmatched code to the crop-finish branch.
     */
    public static final int DIALOG_AVATAR = 2;
    public static final int FLAG_MODIFY_FINISH = 3021 + 3;
    public static final int FLAG_CHOOSE_IMG = 3 + 2;
    public static final int FLAG_CHOOSE_PHONE = 3 + 3;

    /**
     * Must differ from DIALOG_AVATAR (2), since onCreateDialog switches on the id.
     */
    private static final int DIALOG_DATEPICKER = 1;
    /**
     * Request code for the follow page opened from initDialog; any result under this code finishes
     * this screen with RESULT_OK.
     */
    private static final int RESULT_COM = 8;

    /**
     * Assigned in onCreate only for a signed-in user; getProSet and getCitSet read it, so they
     * must not run before that.
     */
    AssetsDatabaseManager mg;

    UserHttpRequest request;
    /**
     * Starts as the map passed in the intent extra and is replaced by the fetched map in
     * getUserInfo; updateAvatar also writes the server's "code" into it.
     */
    HashMap<String, String> data; // 请求到的个人资料数据
    RelativeLayout birthday_layout, sex_layout;

    Dialog deleteDialog;
    EditText nicknameedit, phoneedit, sigedit;
    @ViewInject(R.id.addressttx)
    EditText addressttx;
    @ViewInject(R.id.relnamettx)
    EditText relnamettx;// 真实姓名
    TextView birtx, gendertx;

    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;

    Button button2;
    ImageView user_img;
    RelativeLayout user_img_layout;
    /**
     * Holds the birthday being edited: it starts at the current time, is overwritten by
     * initviewdata and by the date picker, and gives the picker its starting date.
     */
    private Calendar defaultCalendar = null;
    /**
     * True while the fields are editable and the title button reads save; submitInfo flips it on
     * every valid submit.
     */
    boolean isedit = false;
    String flag = null;

    CommonDialog ydDialog = null;

    String from = null;
    LinearLayout bottom_operation_layout = null;
    /**
     * Cropped image file returned by ChooseAndCropImage; a non-null value is uploaded at once.
     */
    private File FILE_AVATAR_SAVED = null;



    @ViewInject(R.id.provinces)
    Spinner province;
    @ViewInject(R.id.city)
    Spinner city;
    /**
     * Current spinner choices; submitInfo refuses to save while either is null or empty, and both
     * are sent as-is to the server.
     */
    String city_str, province_str;
    /**
     * Backing lists for the two spinner adapters; getProSet appends to proset without clearing, so
     * it must run only once, while getCitSet clears citset before refilling it.
     */
    private List<String> proset = new ArrayList<String>();
    private List<String> citset = new ArrayList<String>();
    /**
     * Stays true until initCitySpinner finds the saved city in the current list; until then every
     * city selection event retries the match.
     */
    boolean setCity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activite_edit_layout);
        ViewUtils.inject(this);
        // Without a uid the screen shows a sign-in toast and finishes, leaving every other field
        // uninitialised.
        if (uid != null && !"".equals(uid)) {
            AssetsDatabaseManager.initManager(getApplication());
            mg = AssetsDatabaseManager.getManager();
            // Only a provisional copy of the profile; initCitySpinner may read it if spinner
            // events fire before the fetch in getUserInfo completes and replaces it.
            data = (HashMap<String, String>) getIntent()
                    .getSerializableExtra("data");
            defaultCalendar = Calendar.getInstance();
            flag = getIntent().getStringExtra("flag");

            from = getIntent().getStringExtra("from");

            request = UserHttpRequest.getAgency(UserInfoActiviteActivity.this);
            ydDialog = new CommonDialog(this);
            ydDialog.setTitle("提示");
            ydDialog.setMessage("请稍后");

            // Makes sure the capture folder exists before the camera is asked to write into it.
            if (!FILE_PIC_SCREENSHOT.exists()) {
                FILE_PIC_SCREENSHOT.mkdirs();
            }

            // Set before initSelector so that the first city list built can be matched against the
            // saved city.
            setCity = true;
            initSelector();
            // Started after the province list is loaded, so initviewdata can find the saved
            // province's index in proset.
            new getUserInfo().execute();
        } else {
            MUToast.makeText(UserInfoActiviteActivity.this, "请您先登录", MUToast.LENGTH_SHORT)
                    .show();
            finish();

        }
    }

    /**
     * Scans citset for the profile's city and selects the first match, recording it in city_str
     * and clearing setCity. For example, with citset [A, B, C] and city "B", it selects index 1.
     * With no match, setCity stays true and the next city event tries again.
     */
    public void initCitySpinner() {
        if (data != null && citset != null) {
            for (int i = 0; i < citset.size(); i++) {
                if (citset.get(i).equals(data.get("city"))) {
                    city.setSelection(i);
                    city_str = data.get("city");
                    setCity = false;
                    break;
                }
            }
        }
    }

    /**
     * Distinct query (first argument true) on the province column, ordered by ids ascending. It
     * appends each name to proset and returns that same list, which becomes the province adapter's
     * data.
     */
    public List<String> getProSet() {
        SQLiteDatabase db = mg.getDatabase("province_city.db");
        Cursor cursor = db.query(true, "province_city",
                new String[] { "province" }, null, null, null, null,
                "ids asc", null);
        while (cursor.moveToNext()) {
            String pro = cursor.getString(cursor.getColumnIndexOrThrow("province"));
            proset.add(pro);
        }

        cursor.close();
        return proset;
    }

    /**
     * Refills citset with the distinct cities stored for the given province. String.valueOf turns
     * a null province into the text "null", which matches no rows and leaves the list empty.
     */
    public List<String> getCitSet(String province) {
        citset.clear();
        SQLiteDatabase db = mg.getDatabase("province_city.db");
        Cursor cursor = db.query(true, "province_city",
                new String[] { "city" }, "province=?",
                new String[] { String.valueOf(province) }, null, null, null, null);
        while (cursor.moveToNext()) {
            String pro = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            citset.add(pro);
        }
        cursor.close();
        return citset;
    }

    /**
     * Builds a fresh adapter over the cities of province_str; the returned adapter wraps the
     * shared citset list.
     */
    public ArrayAdapter<String> getAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.user_info_spinner_item, getCitSet(province_str));
        return adapter;
    }

    /**
     * Setting the province adapter makes the spinner report an initial selection, which in turn
     * fills the city spinner through SelectProvince.
     */
    public void initSelector() {
        ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,
                R.layout.user_info_spinner_item, getProSet());
        province.setAdapter(pro_adapter);
        province.setOnItemSelectedListener(new SelectProvince());
        city.setOnItemSelectedListener(new SelectCity());
    }

    /**
     * Same save path as the title bar button set up in initView.
     */
    @OnClick(R.id.nextBtn)
    public void nextButtonClick(View v) {
        submitInfo();
    }

    /**
     * Builds a two-button dialog: OK only dismisses it, while the other button dismisses it and
     * opens the follow page under RESULT_COM, whose return finishes this screen.
     */
    public void initDialog() {
        deleteDialog = new Dialog(this, R.style.YaoDianDialog);

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.user_info_dialog, null);
        deleteDialog.setContentView(dialogView);
        Button btok = (Button) dialogView.findViewById(R.id.daren_btn_ok);
        btok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        Button btca = (Button) dialogView.findViewById(R.id.daren_btn_cancel);
        btca.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

                Intent intent = new Intent(UserInfoActiviteActivity.this,
                        UserFansActivity.class);
                intent.putExtra("flag", "recom");
                startActivityForResult(intent, RESULT_COM);

                // 跳转到关注页面
            }
        });

        deleteDialog.show();
    }

    /**
     * Runs only from getUserInfo.onPostExecute after a successful fetch. It must run before
     * initviewdata, startEditView and submitInfo, which use the views it looks up here.
     */
    private void initView() {
        setTitle("我的资料");
        birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
        sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
        button2 = (Button) findViewById(R.id.right_btn);
        button2.setVisibility(View.VISIBLE);
        button2.setText("保存");
        // The page opens in edit mode, matching the save label set just above.
        isedit = true;
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitInfo();
            }

        });

        nicknameedit = (EditText) findViewById(R.id.nickedittx);
        phoneedit = (EditText) findViewById(R.id.phoneedittx);
        sigedit = (EditText) findViewById(R.id.sigedittx);

        birtx = (TextView) findViewById(R.id.birthtx);
        gendertx = (TextView) findViewById(R.id.gendertx);

        user_img = (ImageView) findViewById(R.id.user_img);
        user_img_layout = (RelativeLayout) findViewById(R.id.user_img_layout);
        initOnclikListen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_COM) {
            setResult(RESULT_OK);
            finish();
        } else {
            if (resultCode == RESULT_OK && requestCode == 3) {
                data.getExtras().getString("city_selected");
            }
            // Gallery branch: it goes ahead only when a result Intent came back, and either path
            // ends in CropImageActivity under FLAG_MODIFY_FINISH.
            if (FLAG_CHOOSE_IMG == requestCode) {
                Logger.i("对图片进行处理之后进入到图片截取界面");
                if (data != null) {
                    Uri uri = data.getData();
                    // A Uri with an authority is resolved to a file path through the MediaStore
                    // DATA column. A Uri without one is taken as a plain file path.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver()
                                .query(uri,
                                        new String[] { MediaStore.Images.Media.DATA },
                                        null, null, null);
                        // A missing cursor, an empty cursor or an absent DATA column all end in
                        // the same not-found toast with no crop step.
                        if (null == cursor) {
                            toastShort("图片没找到");
                            return;
                        }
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
                        Intent intent = new Intent(UserInfoActiviteActivity.this,
                                CropImageActivity.class);
                        Logger.i("图库图片地址：" + path);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, FLAG_MODIFY_FINISH);
                    } else {
                        Intent intent = new Intent(UserInfoActiviteActivity.this,
                                CropImageActivity.class);
                        intent.putExtra("path", uri.getPath());
                        startActivityForResult(intent, FLAG_MODIFY_FINISH);
                    }
                }
            } else if (requestCode == FLAG_CHOOSE_PHONE) {
                // Camera branch: a cancelled capture stops here. Otherwise the photo was written
                // to the file named in selectCamera, so its path is rebuilt from the static
                // localTempImageFileName.
                if (resultCode != RESULT_OK) {
                    return;
                }
                File f = new File(FILE_PIC_SCREENSHOT,
                        localTempImageFileName);
                Logger.i("拍照后的图片路径：  " + f.getAbsolutePath());
                Intent intent = new Intent(UserInfoActiviteActivity.this,
                        CropImageActivity.class);
                intent.putExtra("path", f.getAbsolutePath());
                startActivityForResult(intent,
                        FLAG_MODIFY_FINISH);
            } else {
                // Crop results, and any other request code, go to ChooseAndCropImage together with
                // the avatar view; only a non-null returned file leads to an upload.
                Set<View> views = new HashSet<View>();
                views.add(user_img);
                FILE_AVATAR_SAVED = ChooseAndCropImage.modifyFinishHandle(requestCode, data, views);
                if (FILE_AVATAR_SAVED != null) {
                    updateAvatar(FILE_AVATAR_SAVED);
                }
            }
        }
    }

    /**
     * Sends a multipart POST of user_id and the image file to CHANGEAVA, independent of the
     * profile save. A null body or "noresult" fails at once. Otherwise the JSON "code" decides:
     * "0" shows success, while "-1", any other value, a missing key or a parse error all show the
     * failure toast. For example, {"code":"0"} succeeds and {"code":"2"} fails.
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
                        if (responseInfo.result == null ||
                                responseInfo.result.trim().equals("noresult")) {
                            MUToast.makeText(UserInfoActiviteActivity.this,
                                    "提交头像失败请重试", MUToast.LENGTH_SHORT).show();
                            return;
                        }
                        String code = null;
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            code = json.getString("code");
                            // Here `data` is the profile map field, so the avatar result code is
                            // stored alongside the profile values.
                            data.put("code", code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (code == null || code.equals("-1")) {
                            MUToast.makeText(UserInfoActiviteActivity.this,
                                    "提交头像失败请重试", MUToast.LENGTH_SHORT).show();

                        } else if (code.equals("0")) {
                            MUToast.makeText(UserInfoActiviteActivity.this,
                                    "更换头像成功", MUToast.LENGTH_SHORT).show();
                        } else {
                            MUToast.makeText(UserInfoActiviteActivity.this,
                                    "提交头像失败请重试", MUToast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MUToast.makeText(UserInfoActiviteActivity.this, "提交头像失败请重试",
                                MUToast.LENGTH_SHORT).show();
                    }
                });

    }

    private void initviewdata() {

        nicknameedit.setText(data.get("nickname"));
        phoneedit.setText(data.get("mobile"));
        sigedit.setText(data.get("signature"));
        birtx.setText(data.get("birthday"));
        // Expects a yyyy-MM-dd birthday. The month is reduced by one because Calendar months start
        // at zero, so "1990-05-12" sets YEAR 1990, MONTH 4 and DAY_OF_MONTH 12. A part that is not
        // a number makes parseInt throw.
        if (data.get("birthday") != null && !data.get("birthday").equals("")) {
            if (data.get("birthday").contains("-")) {
                String[] tempstr = data.get("birthday").split("-");

                defaultCalendar.set(Calendar.YEAR,
                        Integer.parseInt(tempstr[0]));
                defaultCalendar.set(Calendar.MONTH,
                        Integer.parseInt(tempstr[1]) - 1);
                defaultCalendar.set(Calendar.DAY_OF_MONTH,
                        Integer.parseInt(tempstr[2]));
            }
        }
        // Gender codes from the server: "0" is male, "1" is female, and null, empty or "3" leave
        // the label blank. Any other code leaves the label unchanged. changeUserInfo uses the
        // reverse mapping.
        if (data.get("gender") == null || data.get("gender").equals("")
                || data.get("gender").equals("3")) {
            gendertx.setText("");
        } else {
            if (data.get("gender").equals("0")) {

                gendertx.setText("男");

            } else if (data.get("gender").equals("1")) {

                gendertx.setText("女");
            }
        }
        // Selecting the saved province leads SelectProvince to rebuild the city list. The city
        // loop below matches against whatever citset holds at this moment, and initCitySpinner
        // repeats the match from SelectCity while setCity is true.
        for (int i = 0; i < proset.size(); i++) {
            if (proset.get(i).equals(data.get("province"))) {
                province.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < citset.size(); i++) {
            if (citset.get(i).equals(data.get("city"))) {
                city.setSelection(i);
                break;
            }
        }
        relnamettx.setText(data.get("truename"));
        addressttx.setText(data.get("address"));
        // The avatar URL is handed to the image loader only when it is non-empty, so the layout's
        // default image stays otherwise.
        if (!(data.get("avatar") == null || data.get("avatar").equals(""))) {
            ImageLoader.getInstance().displayImage(data.get("avatar"), user_img);
        }
    }

    // 初始化监听
    private void initOnclikListen() {
        birthday_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_DATEPICKER); // 出生日期
            }
        });
        // Cycles the gender label: blank becomes male, male becomes female, and female becomes
        // male. Once a value is set, the label cannot go back to blank from here.
        sex_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gendertx.getText().toString().trim() == null
                        || gendertx.getText().toString().trim().equals("")) {
                    gendertx.setText("男");
                    return;
                }
                if (gendertx.getText().toString().trim().equals("男")) {
                    gendertx.setText("女");
                } else if (gendertx.getText().toString().trim().equals("女")) {
                    gendertx.setText("男");
                }
            }
        });// 性别切换

        // The avatar image and its surrounding row both open the same camera-or-gallery chooser.
        user_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DIALOG_AVATAR);// 个人头像

            }
        });

        user_img_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_AVATAR);
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DATEPICKER:
                Calendar c = Calendar.getInstance();
                dialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Rejects future birthdays against c by year, then by month within
                                // the same year, then by day within the same month. If today is
                                // day 15 of month index 5, day 16 of that month is refused and day
                                // 30 of month index 4 is accepted.
                                if (year > c.get(Calendar.YEAR)) {
                                    MUToast.makeText(UserInfoActiviteActivity.this, "请输入正确的出生年份", MUToast.LENGTH_SHORT).show();
                                } else if (year == c.get(Calendar.YEAR)
                                        && monthOfYear > c.get(Calendar.MONTH)) {
                                    MUToast.makeText(UserInfoActiviteActivity.this, "请输入正确的出生日期", MUToast.LENGTH_SHORT).show();
                                } else if (year == c.get(Calendar.YEAR)
                                        && monthOfYear == c.get(Calendar.MONTH)
                                        && dayOfMonth > c.get(Calendar.DAY_OF_MONTH)) {
                                    MUToast.makeText(UserInfoActiviteActivity.this, "请输入正确的出生日期", MUToast.LENGTH_SHORT).show();
                                } else {
                                    defaultCalendar.set(Calendar.YEAR, year);
                                    defaultCalendar.set(Calendar.MONTH, monthOfYear);
                                    defaultCalendar.set(Calendar.DAY_OF_MONTH,
                                            dayOfMonth);

                                    // Written as yyyy-MM-dd, the same shape initviewdata splits
                                    // and changeUserInfo sends.
                                    birtx.setText(StringUtil.format("yyyy-MM-dd",
                                            defaultCalendar.getTimeInMillis()));
                                }
                            }
                        }, defaultCalendar.get(Calendar.YEAR),
                        defaultCalendar.get(Calendar.MONTH),
                        defaultCalendar.get(Calendar.DAY_OF_MONTH));

                break;
            case DIALOG_AVATAR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择");
                // Item index 0 (camera) and index 1 (gallery) are passed to chooseAvatar as
                // `which`.
                builder.setItems(new String[] { "拍摄照片", "本地相册" },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                chooseAvatar(which);
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void chooseAvatar(int which) {
        if (which == 0) {
            selectCamera();
        } else if (which == 1) {
            selectSD();
        }
    }

    // 提交方法
    private void submitInfo() {
        // Checks run in a fixed order: city, province, address, name, phone. The first empty one
        // shows its toast and stops with no request sent; whitespace-only text passes these
        // checks.
        if (city_str == null || "".equals(city_str)) {
            MUToast.makeText(this, "请选择城市", MUToast.LENGTH_SHORT).show();
            return;
        }
        if (province_str == null || "".equals(province_str)) {
            MUToast.makeText(this, "请选择省份", MUToast.LENGTH_SHORT).show();
            return;
        }
        if (addressttx.getText() == null
                || "".equals(addressttx.getText().toString())) {
            MUToast.makeText(this, "请输入地址", MUToast.LENGTH_SHORT).show();
            return;
        }
        if (relnamettx.getText() == null || "".equals(relnamettx.getText().toString())) {
            MUToast.makeText(this, "请输入姓名", MUToast.LENGTH_SHORT).show();
            return;
        }
        if (phoneedit.getText() == null || "".equals(phoneedit.getText().toString())) {
            MUToast.makeText(this, "请输入手机号", MUToast.LENGTH_SHORT).show();
            return;
        }
        // Toggles edit mode before sending. Leaving edit mode locks the fields, relabels the
        // button and sends an analytics event, while the other state reopens editing. The update
        // task starts in both cases.
        if (isedit) {
            button2.setText("编辑");
            isedit = false;
            startEditView(false);

            EventHook.getInstance(UserInfoActiviteActivity.this).sendEventMsg("用户资料",
                    PreferenceUtil.getAgency(UserInfoActiviteActivity.this).getShared(this, "login_userid",
                            ""), "用户资料更新");
        } else {
            button2.setText("保存");
            isedit = true;
            startEditView(true);
        }
        new changeUserInfo().execute();

    }

    @Override
    protected void onPause() {

        // Closes the progress dialog so it is not left showing while the screen is paused.
        if (ydDialog != null) {
            ydDialog.dismiss();
        }
        super.onPause();

    }

    // 设置是否可以编辑
    private void startEditView(boolean flag) {
        // The row layouts are looked up on each call, and only the locking branch uses them.
        RelativeLayout name_layout = (RelativeLayout) findViewById(R.id.name_layout);
        RelativeLayout phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
        RelativeLayout txt_layout = (RelativeLayout) findViewById(R.id.txt_layout);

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

            // 还原des的背景颜色
            birthday_layout.setEnabled(false);
            sex_layout.setEnabled(false);

            // Background resource 0 removes each row's background, and the enabling branch never
            // restores it.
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
     * 拍照选择取的临时图片名称
     */
    public static String localTempImageFileName = "";

    /**
     * 拍照
     */
    private void selectCamera() {
        // Does nothing unless external storage is mounted. The file name is the current time in
        // milliseconds plus ".png", and EXTRA_OUTPUT tells the camera to write the full image to
        // that file. Any exception is logged and no capture starts.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                localTempImageFileName = "";
                localTempImageFileName = String.valueOf(System
                        .currentTimeMillis()) + ".png";
                File filePath = FILE_PIC_SCREENSHOT;
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(filePath,
                        localTempImageFileName);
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
     * 本地相册
     */
    private void selectSD() {
        // The chosen image comes back in onActivityResult under FLAG_CHOOSE_IMG.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, FLAG_CHOOSE_IMG);
    }

    // 获取个人资料异步类
    class getUserInfo extends AsyncTask<Void, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            // Blocking network call, run off the UI thread by AsyncTask.
            return request.getUserInfo(uid);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            ydDialog.dismiss();
            // A non-empty map replaces the profile. initView must run before initviewdata, because
            // initviewdata fills the fields initView looks up. A null or empty map shows the
            // no-data toast and closes the screen.
            if (result != null && result.size() != 0) {
                data = result;
                initView();
                initviewdata();
                startEditView(true);
                button2.setText("保存");
                isedit = true;
            } else {
                MUToast.makeText(UserInfoActiviteActivity.this, R.string.nodata, MUToast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog shown here is dismissed at the start of onPostExecute.
            ydDialog.setMessage("正在加载数据");
            ydDialog.show();
            super.onPreExecute();
        }
    }

    class changeUserInfo extends AsyncTask<Void, Void, String> {
        /**
         * A new map is built for each task instance, and an AsyncTask instance runs only once.
         */
        HashMap<String, String> infodata = new HashMap<String, String>();

        @Override
        protected String doInBackground(Void... params) {
            infodata.put("user_id", uid);
            infodata.put("nickname", nicknameedit.getText().toString().trim());
            infodata.put("birthday", birtx.getText().toString().trim());
            // Maps the gender label back to codes: male is "0", female is "1" and blank is "3",
            // the reverse of initviewdata.
            if (gendertx.getText() != null && !gendertx.getText().equals("")) {
                if (gendertx.getText().equals("男")) {
                    infodata.put("gender", "0");
                } else if (gendertx.getText().equals("女")) {
                    infodata.put("gender", "1");
                }
            } else {
                infodata.put("gender", "3");
            }
            infodata.put("signature", sigedit.getText().toString().trim());

            infodata.put("province", province_str);
            infodata.put("city", city_str);

            infodata.put("address", addressttx.getText().toString().trim());
            infodata.put("truename", relnamettx.getText().toString().trim());
            infodata.put("mobile", phoneedit.getText().toString().trim());

            return request.changeUserInfo(infodata);
        }

        @Override
        protected void onPostExecute(String result) {
            ydDialog.dismiss();
            // Result codes: null, empty or "-1" fail; "0" saves; "-2" means the nickname is taken;
            // anything else also fails.
            if (result == null || result.equals("") || result.equals("-1")) {
                MUToast.makeText(UserInfoActiviteActivity.this, "更新失败", MUToast.LENGTH_SHORT).show();
                return;
            }

            if (result.equals("0")) {
                MyToast.makeText(UserInfoActiviteActivity.this, "保存成功！",
                        1500).show();
                Intent intent = new Intent();
                // The caller receives the saved city in the result Intent under "city" with
                // RESULT_OK.
                intent.putExtra("city", city_str);
                setResult(RESULT_OK, intent);
                finish();
                if (flag != null && !flag.equals("")) {
                    if (flag.equals("register")) {
                    }
                }

            } else if (result.equals("-2")) {
                MUToast.makeText(UserInfoActiviteActivity.this, "昵称重复", MUToast.LENGTH_SHORT).show();

            } else {
                MUToast.makeText(UserInfoActiviteActivity.this, "更新失败", MUToast.LENGTH_SHORT).show();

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
     * Also fires for the spinner's initial selection. It records the province name and swaps in a
     * city adapter built for it, which resets the city spinner.
     */
    class SelectProvince implements AdapterView.OnItemSelectedListener {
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
     * While setCity is true it first tries to restore the saved city, then always records the
     * reported item as city_str.
     */
    class SelectCity implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (setCity) {
                initCitySpinner();
            }
            city_str = parent.getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

}
