/*
 * Shows the list of prize winners for one selected day and lets the user step back or forward a
 * day at a time. The calendar field holds the selected day; each button moves it, refreshes the
 * month/day label, stores the day as a yyyy-MM-dd string in requesttime and starts a new
 * getWinlist task. The task fetches that day's winners in the background through UserHttpRequest
 * and on the main thread swaps the result into data, which the adapter renders as partly hidden
 * mobile numbers.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WinListActivity extends BaseActivity {
    TextView datetx;
    Button last;
    Button next;
    /**
     * Selected day, shared by both buttons and starting at today.
     */
    Calendar calendar;
    /**
     * The selected day as yyyy-MM-dd, read by doInBackground when the task runs.
     */
    String requesttime;
    ListView list;
    /**
     * Backing list of the adapter; each response replaces its whole contents.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    SimpleAdapter adapter;
    LayoutInflater lay;
    LinearLayout loadLayout;// 加载等待
    LinearLayout request_error;// 加载出错
    TextView date;
    UserHttpRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winninglist);
        calendar = Calendar.getInstance();
        lay = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        request = UserHttpRequest.getAgency(this);
        Date entdate = new Date(calendar.getTimeInMillis());
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDate.format(entdate);
        requesttime = date;

        initview();
        initAdapter();
        new getWinlist().execute();
    }

    private void initview() {
        setTitle("中奖名单");
        setTitleTextColor(getResources().getColor(R.color.content_text_red_color));
        initTitleRedBackView();
        loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        request_error = (LinearLayout) findViewById(R.id.request_error_layout);
        list = (ListView) findViewById(R.id.list);
        datetx = (TextView) findViewById(R.id.date);
        // Calendar.MONTH counts from 0, so 1 is added for display.
        datetx.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        last = (Button) findViewById(R.id.last);
        last.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE) - 1;
                // Calendar is lenient by default, so day 0 rolls back to the last day of the
                // previous month, e.g. March 1 becomes the last day of February.
                calendar.set(year, month, day);
                datetx.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                Date entdate = new Date(calendar.getTimeInMillis());
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                String date = simpleDate.format(entdate);
                requesttime = date;
                new getWinlist().execute();
            }

        });
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE) + 1;
                // After day 31 the day wraps to 1 of the next month; shorter months rely on
                // leniency, e.g. April 30 plus one sets April 31, which rolls to May 1, and month
                // 12 rolls to January of the next year.
                if (day > 31) {
                    day = 1;
                    month = month + 1;
                }
                calendar.set(year, month, day);
                // 日期可能已顺延到下个月，月份从 calendar 读取
                datetx.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                Date entdate = new Date(calendar.getTimeInMillis());
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                String date = simpleDate.format(entdate);
                requesttime = date;
                new getWinlist().execute();
            }
        });

    }

    private void initAdapter() {
        adapter = new SimpleAdapter(this, data, R.layout.winlistitem, new String[] { "" }, new int[] {
                R.id.mobile1, R.id.mobile2 }) {
            // Each row is inflated anew and shows the mobile split into characters 0-2 and 7-10,
            // so every mobile value needs at least 11 characters or substring throws.
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout layout = (LinearLayout) lay.inflate(R.layout.winlistitem, null);
                TextView mobile1 = (TextView) layout.findViewById(R.id.mobile1);
                mobile1.setText((data.get(position).get("mobile")).substring(0, 3));
                TextView mobile2 = (TextView) layout.findViewById(R.id.mobile2);
                mobile2.setText((data.get(position).get("mobile")).substring(7, 11));
                return layout;

            }
        };
        list.setAdapter(adapter);
    }

    class getWinlist extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            // Runs off the main thread and returns null or an empty list when there is nothing to
            // show, both handled in onPostExecute.
            return request.getWinList(requesttime);
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
            // Clears old rows before showing the result, so a failed or empty day does not leave
            // the previous day's winners behind.
            data.clear();
            request_error.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            if (result == null || result.size() == 0) {
                request_error.setVisibility(View.VISIBLE);
            } else {
                list.setVisibility(View.VISIBLE);
                data.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            // Hides both the list and the error layout and shows only the loading layout while the
            // request runs.
            super.onPreExecute();
            request_error.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            loadLayout.setVisibility(View.VISIBLE);
        }

    }

}
