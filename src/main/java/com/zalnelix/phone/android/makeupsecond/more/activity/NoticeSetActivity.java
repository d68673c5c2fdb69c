/*
 * Shows and edits push notification settings: a master on/off switch, three topic checkboxes and a
 * quiet-hours window. initdata reads the stored string values into fields, and initView then uses
 * them to set the checkboxes and the quiet-hours label. A click on the master switch saves it at
 * once and starts or stops the notification service. The topic checkboxes and quiet hours are
 * written to the default shared preferences only in onDestroy, which also passes GlobalUtil a
 * combined filter string and the mute time. Quiet hours are picked through two chained time
 * dialogs, first the start and then the end.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.util.Calendar;

public class NoticeSetActivity extends BaseActivity {

    /**
     * Master switch. Its state mirrors the user_notice_set preference, and each toggle starts or
     * stops the notification service to match.
     */
    CheckBox checkBox_setnotice;
    /**
     * Topic checkboxes one to three are saved as user_notice_set1 to user_notice_set3 in
     * onDestroy, and they become positions one, four and five of the filter string built there.
     */
    CheckBox checkBox_setnotice1;
    // 版本更新通知
    CheckBox checkBox_setnotice3;
    CheckBox checkBox_setnotice2;

    RelativeLayout set_notice;
    RelativeLayout set_notice1;
    RelativeLayout set_notice2;
    RelativeLayout set_notice3;
    RelativeLayout set_time;
    RelativeLayout clear_time;

    /**
     * Raw preference values loaded by initdata. An empty value means the setting was never saved,
     * and initView treats that as checked.
     */
    String setstr;
    String setstr1;
    String setstr2;
    String setstr3;
    /**
     * Stored quiet-hours text in the form start-end, such as 22:00-07:30. It is replaced when an
     * end time is picked and emptied by the clear row.
     */
    String settimestr;
    TextView timetx;
    /**
     * Start and end times picked in this session. Both stay empty until chosen, and onDestroy
     * saves a new window only when both are set.
     */
    String time1 = "";
    String time2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice_set_layout);

        // initdata must run before initView, because initView reads the loaded fields to set the
        // initial checkbox states.
        initdata();

        initView();
    }

    private void initView() {
        setTitle("推送设置");
        initTitleBackView();

        set_notice = (RelativeLayout) findViewById(R.id.set_notice);
        set_notice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventHook.getInstance(NoticeSetActivity.this).sendEventMsg("推送设置-推送通知", "点击事件", PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "login_userid", ""));

                // The row click toggles the box by hand. The new state is committed immediately
                // and the service is started or stopped to match, unlike the topic boxes, which
                // are saved in onDestroy.
                if (checkBox_setnotice.isChecked()) {
                    checkBox_setnotice.setChecked(false);

                    Editor ed = PreferenceManager.getDefaultSharedPreferences(NoticeSetActivity.this).edit();
                    ed.putString("user_notice_set", "false");
                    ed.commit();

                    new ServiceManager(NoticeSetActivity.this).stopService();
                } else {
                    checkBox_setnotice.setChecked(true);

                    Editor ed = PreferenceManager.getDefaultSharedPreferences(NoticeSetActivity.this).edit();
                    ed.putString("user_notice_set", "true");
                    ed.commit();

                    new ServiceManager(NoticeSetActivity.this).startService();
                }
            }
        });
        set_time = (RelativeLayout) findViewById(R.id.set_time);
        set_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventHook.getInstance(NoticeSetActivity.this).sendEventMsg("推送设置-免打扰时间", "点击事件", PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "login_userid", ""));
                MUToast.makeText(NoticeSetActivity.this, "请选择起始时间", MUToast.LENGTH_LONG).show();
                // Opens the start-time picker, whose callback chains to dialog 2 for the end time.
                showDialog(1);
            }
        });
        set_notice1 = (RelativeLayout) findViewById(R.id.set_notice1);
        set_notice1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventHook.getInstance(NoticeSetActivity.this).sendEventMsg("推送设置-化妆及潮流类资讯", "点击事件", PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "login_userid", ""));

                if (checkBox_setnotice1.isChecked()) {
                    checkBox_setnotice1.setChecked(false);
                    // Pushes a filter immediately on each toggle. onDestroy later sends a combined
                    // filter string built from all three boxes.
                    GlobalUtil.getInstance().setFilter(NoticeSetActivity.this, "100000");

                } else {
                    checkBox_setnotice1.setChecked(true);
                    GlobalUtil.getInstance().setFilter(NoticeSetActivity.this, "100001");
                }
            }
        });
        set_notice2 = (RelativeLayout) findViewById(R.id.set_notice2);
        set_notice2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventHook.getInstance(NoticeSetActivity.this).sendEventMsg("推送设置-化妆活动", "点击事件", PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "login_userid", ""));

                // Only the checkbox changes here. This choice reaches preferences and the filter
                // only in onDestroy.
                if (checkBox_setnotice2.isChecked()) {
                    checkBox_setnotice2.setChecked(false);

                } else {
                    checkBox_setnotice2.setChecked(true);
                }
            }
        });

        set_notice3 = (RelativeLayout) findViewById(R.id.set_notice3);
        set_notice3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventHook.getInstance(NoticeSetActivity.this).sendEventMsg("推送设置-版本更新通知", "点击事件", PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "login_userid", ""));

                if (checkBox_setnotice3.isChecked()) {
                    checkBox_setnotice3.setChecked(false);
                    GlobalUtil.getInstance().setFilter(NoticeSetActivity.this, "100010");
                } else {
                    checkBox_setnotice3.setChecked(true);
                    GlobalUtil.getInstance().setFilter(NoticeSetActivity.this, "100011");
                }
            }
        });

        clear_time = (RelativeLayout) findViewById(R.id.clear_time);
        clear_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventHook.getInstance(NoticeSetActivity.this).sendEventMsg("推送设置-清空免打扰时间", "点击事件", PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "login_userid", ""));

                // Clearing empties both session times and settimestr. onDestroy then takes the
                // branch that saves an empty window and calls setMuteTime with an empty string.
                timetx.setText("静音时段：无");

                time1 = "";
                time2 = "";

                Editor ed = PreferenceManager.getDefaultSharedPreferences(NoticeSetActivity.this).edit();
                ed.putString("user_notice_time", "");
                ed.commit();

                settimestr = "";
            }
        });

        timetx = (TextView) findViewById(R.id.timetx);
        // When no window is stored, the label keeps its layout text.
        if (settimestr != null && !settimestr.equals("")) {
            timetx.setText("静音时段：" + settimestr);
        }
        checkBox_setnotice = (CheckBox) findViewById(R.id.checkBox_setnotice);
        // A null or empty value (never saved) defaults to checked. Any value other than "true" or
        // "false" leaves the layout's own checked state.
        if (setstr != null && !setstr.equals("")) {
            if (setstr.equals("false")) {
                checkBox_setnotice.setChecked(false);
            } else if (setstr.equals("true")) {
                checkBox_setnotice.setChecked(true);

            }
        } else {
            checkBox_setnotice.setChecked(true);
        }

        checkBox_setnotice1 = (CheckBox) findViewById(R.id.checkBox_setnotice1);
        // Uses the same defaulting rule as the master switch; the next two boxes follow it as
        // well.
        if (setstr1 != null && !setstr1.equals("")) {
            if (setstr1.equals("false")) {
                checkBox_setnotice1.setChecked(false);
            } else if (setstr1.equals("true")) {
                checkBox_setnotice1.setChecked(true);
            }
        } else {
            checkBox_setnotice1.setChecked(true);
        }

        checkBox_setnotice2 = (CheckBox) findViewById(R.id.checkBox_setnotice2);
        if (setstr2 != null && !setstr2.equals("")) {
            if (setstr2.equals("false")) {
                checkBox_setnotice2.setChecked(false);
            } else if (setstr2.equals("true")) {
                checkBox_setnotice2.setChecked(true);
            }
        } else {
            checkBox_setnotice2.setChecked(true);
        }

        checkBox_setnotice3 = (CheckBox) findViewById(R.id.checkBox_setnotice3);
        if (setstr3 != null && !setstr3.equals("")) {
            if (setstr3.equals("false")) {
                checkBox_setnotice3.setChecked(false);
            } else if (setstr3.equals("true")) {
                checkBox_setnotice3.setChecked(true);
            }
        } else {
            checkBox_setnotice3.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Topic states and quiet hours are saved here rather than on each click, so they reach
        // storage only when the activity is destroyed.
        Editor ed = PreferenceManager.getDefaultSharedPreferences(NoticeSetActivity.this).edit();

        String mainstrflag1;
        if (checkBox_setnotice1.isChecked()) {
            ed.putString("user_notice_set1", "true");
            mainstrflag1 = "1";
        } else {
            ed.putString("user_notice_set1", "false");
            mainstrflag1 = "0";
        }

        String mainstrflag2;
        if (checkBox_setnotice2.isChecked()) {
            ed.putString("user_notice_set2", "true");
            mainstrflag2 = "1";
        } else {
            ed.putString("user_notice_set2", "false");
            mainstrflag2 = "0";
        }

        String mainstrflag3;
        if (checkBox_setnotice3.isChecked()) {
            ed.putString("user_notice_set3", "true");
            mainstrflag3 = "1";
        } else {
            ed.putString("user_notice_set3", "false");
            mainstrflag3 = "0";
        }

        // If either session time is missing, storage is cleared only when settimestr is empty,
        // which happens after the clear row. Otherwise the stored window is left as it was; for
        // example, picking a start and cancelling the end keeps the old value.
        if (time1.equals("") || time2.equals("")) {
            if (settimestr.equals("")) {
                ed.putString("user_notice_time", "");
                GlobalUtil.getInstance().setMuteTime(NoticeSetActivity.this, "");
            }
        } else {
            settimestr = time1 + "-" + time2;
            ed.putString("user_notice_time", settimestr);
            GlobalUtil.getInstance().setMuteTime(NoticeSetActivity.this, settimestr);
        }
        // Builds a five-character flag string with fixed zeros in positions two and three. For
        // example, box one checked, box two unchecked and box three checked give "10001".
        String mainstrflag = mainstrflag1 + "0" + "0" + mainstrflag2 + mainstrflag3;
        ed.commit();
        GlobalUtil.getInstance().setFilter(NoticeSetActivity.this, mainstrflag);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {

            final Calendar c = Calendar.getInstance();
            return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    String time1s;
                    String time1f;
                    // Hours and minutes are padded to two digits, so 9:05 becomes "09:05" while
                    // 14:30 stays "14:30".
                    if (hourOfDay < 10) {
                        time1s = "0" + String.valueOf(hourOfDay);
                    } else {
                        time1s = String.valueOf(hourOfDay);
                    }

                    if (minute == 0) {
                        time1f = "00";
                    } else {
                        if (minute < 10) {
                            time1f = "0" + String.valueOf(minute);
                        } else {
                            time1f = String.valueOf(minute);
                        }
                    }
                    time1 = time1s + ":" + time1f;
                    MUToast.makeText(NoticeSetActivity.this, "请选择终止时间", MUToast.LENGTH_LONG).show();

                    // Chains to the end-time picker. time1 is kept in its field until the end time
                    // is chosen.
                    showDialog(2);

                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        } else if (id == 2) {
            final Calendar c = Calendar.getInstance();
            return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    String time2s;
                    String time2f;
                    if (hourOfDay < 10) {
                        time2s = "0" + String.valueOf(hourOfDay);
                    } else {
                        time2s = String.valueOf(hourOfDay);
                    }

                    if (minute == 0) {
                        time2f = "00";
                    } else {
                        if (minute < 10) {
                            time2f = "0" + String.valueOf(minute);
                        } else {
                            time2f = String.valueOf(minute);
                        }
                    }
                    time2 = time2s + ":" + time2f;

                    // Updates the label immediately. onDestroy rebuilds the window from time1 and
                    // time2 before writing it to preferences.
                    settimestr = time1 + "-" + time2;
                    timetx.setText("静音时段：" + settimestr);

                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        }
        // Any other id falls back to the base implementation.
        return super.onCreateDialog(id);
    }

    private void initdata() {
        // Each value defaults to an empty string when absent, which initView reads as not set.
        setstr = PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "user_notice_set", "");
        setstr1 = PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "user_notice_set1", "");
        setstr2 = PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "user_notice_set2", "");
        setstr3 = PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "user_notice_set3", "");
        settimestr = PreferenceUtil.getAgency(NoticeSetActivity.this).getShared(NoticeSetActivity.this, "user_notice_time", "");
    }
}
