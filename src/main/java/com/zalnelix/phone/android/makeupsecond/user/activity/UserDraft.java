/*
 * Shows the current user's saved article drafts in a pull-to-refresh list. Drafts are read from
 * cacheManager under the uid key into dlist, which backs the inner adapter. loadData runs on every
 * resume and on pull-down, so changes made in the editor show up on return. Tapping a row opens
 * ArticalWriteActivity with that draft's content. The per-row delete control asks for
 * confirmation, removes the entry from dlist and writes the whole list back under the same key.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.index.activity.ArticalWriteActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalDraftBean;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;

import java.util.ArrayList;
import java.util.Date;

/**
 * 这是人的草稿箱
 */
public class UserDraft extends BaseActivity {

    @ViewInject(R.id.draft_list)
    PullToRefreshListView draft_list;

    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;

    @ViewInject(R.id.request_error_layout)
    LinearLayout request_error_layout;

    @ViewInject(R.id.nodata_img)
    ImageView nodata_img;

    @ViewInject(R.id.nodata_text)
    TextView nodata_text;

    FansAdapter fansAdapter;

    LinearLayout new_bottom_load_layout;

    /**
     * Rows shown by the adapter. getCount, getItem and getView all index into it, so any change to
     * it must be followed by notifyDataSetChanged.
     */
    ArrayList<ArticalDraftBean> dlist = new ArrayList<ArticalDraftBean>();

    /**
     * Last value read from the cache. It may be null when nothing is stored for uid, which
     * loadData checks before copying.
     */
    ArrayList<ArticalDraftBean> list = new ArrayList<ArticalDraftBean>();

    EditText name_search;

    String url, flag;

    String start = "0";

    /**
     * Set true only for the duration of loadData; pull-down ignores the gesture while it is true.
     */
    private boolean isLoding = false;

    DbUtils db;

    /**
     * Dialog of the most recent delete prompt, kept so onPause can dismiss it.
     */
    CommonDialog confirmDialog = null;

    String isSearch = "nomal";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_draft_layout);
        ViewUtils.inject(this);
        initView();
        initAdapterList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, and not only in onCreate, picks up drafts added, changed or removed
        // while the editor was on top.
        loadData();
    }

    /**
     * 初始化显示
     */
    private void initView() {
        setTitle("草稿箱");
        initTitleBackView();
        nodata_img.setImageResource(R.drawable.draft_no);
        nodata_text.setText("还没有草稿\n取消发送或发送失败的文章\n可以作为草稿");
        nodata_text.setVisibility(View.VISIBLE);
    }

    private void initAdapterList() {
        fansAdapter = new FansAdapter();
        draft_list.setAdapter(fansAdapter);
        new_bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.bottom_load_layout, null);

        draft_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing dlist and notifying before the reload blanks the list at once. loadData
                // then refills it and calls onRefreshComplete to end the pull animation.
                if (!isLoding) {
                    dlist.clear();
                    fansAdapter.notifyDataSetChanged();
                    loadData();
                }
            }

            // Pull-up does nothing, because loadData already loads every cached draft in one go,
            // so there is no further page.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        draft_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null result from the clicked position opens nothing.
                ArticalDraftBean bean = (ArticalDraftBean) parent.getItemAtPosition(position);
                if (bean != null) {
                    Intent intent = new Intent(UserDraft.this, ArticalWriteActivity.class);
                    intent.putExtra("imgFull", bean.getImgFull());
                    intent.putExtra("dbId", 1);
                    // The editor gets position - 1, which equals the draft's index in dlist when
                    // the list view puts one header row before the adapter rows. dbId is always 1
                    // from this screen.
                    intent.putExtra("position", position - 1);
                    intent.putExtra("draftbean", bean.getArticalList());
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void loadData() {
        isLoding = true;
        // Reads the draft list stored under uid. The delete confirmation writes back under the
        // same key, so both sides must agree on the ArrayList<ArticalDraftBean> type.
        list = (ArrayList<ArticalDraftBean>) cacheManager.getObject(uid);
        // dlist is cleared first, so a draft sent or deleted in the editor is gone on return even
        // when it was the last one.
        dlist.clear();
        if (list != null && list.size() > 0) {
            dlist.addAll(list);
        }
        // Also called when the load came from onResume rather than a pull; it just ends any
        // refresh indicator that is showing.
        draft_list.onRefreshComplete();
        fansAdapter.notifyDataSetChanged();
        isLoding = false;
    }

    @Override
    protected void onPause() {
        if (confirmDialog != null) {
            // Dismissed here so a pending confirmation does not stay attached to an activity that
            // is leaving the foreground.
            confirmDialog.dismiss();
        }
        super.onPause();
    }

    class FansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dlist.size();
        }

        @Override
        public Object getItem(int position) {
            return dlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the index, so ids shift when a draft above is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in its tag, then reused when
            // the list recycles the row.
            if (convertView == null) {
                convertView = LayoutInflater.from(UserDraft.this).inflate(
                        R.layout.user_draft_item_layout, null);
                holder = new ViewHolder();
                holder.del_textView = (TextView) convertView.findViewById(R.id.del_textView);
                holder.content_textView = (TextView) convertView.findViewById(R.id.content_textView);
                holder.time_textView = (TextView) convertView.findViewById(R.id.time_textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ArticalDraftBean bean = dlist.get(position);

            // getAddTime is parsed as epoch milliseconds, and a non-numeric value throws
            // NumberFormatException while the row is bound. The time shown is the interval that
            // DateUtils formats from that date.
            Date date = new Date(Long.parseLong(bean.getAddTime()));
            holder.time_textView.setText(DateUtils.getFormattedTimeInterval(date, false));

            // A new listener is set on every bind, so it always captures the position of the draft
            // this recycled row currently shows.
            holder.del_textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog = new CommonDialog(UserDraft.this);
                    confirmDialog.setTitle("提示");
                    confirmDialog.setMessage("确定删除?");
                    confirmDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog
                            .setPositiveBtnListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmDialog.dismiss();
                                    // Removes the draft by the captured index, then saves the
                                    // whole remaining list under uid in place of the cached copy.
                                    // The next loadData reads this list back.
                                    dlist.remove(position);
                                    fansAdapter.notifyDataSetChanged();
                                    cacheManager.put(uid, dlist);
                                }
                            });
                    confirmDialog.show();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView del_textView, content_textView, time_textView;
        }
    }

}
