/*
 * Shows the user's badges in a grid, loaded in pages of nine through the TotiPotentGridView paging
 * listener. For each page, doInBackGround records the current count as start, sends an HTTP GET,
 * and loops until a callback clears the volatile isLoading flag. It then turns each newly appended
 * UserBadgeBean into an IndexGridItemEntity carrying the badge logo URL, which callBackListData
 * appends to the adapter. Two lists run side by side: badgeBeans holds the raw beans, used for
 * names and clicks, and the adapter's alObjects holds the entities, used for images; both are read
 * by the same position. Tapping a badge opens a dialog that depends on its reward flag.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.gridview.IndexGridItemEntity;
import com.zalnelix.phone.android.makeupsecond.gridview.MyBaseAdapter;
import com.zalnelix.phone.android.makeupsecond.gridview.PullToRefreshView;
import com.zalnelix.phone.android.makeupsecond.gridview.TotiPotentGridView;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserBadgeBean;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserBadgeActivity extends BaseActivity {

    private UserBadgeAdapter adapter;
    private ImageLoader imageloader;
    /**
     * The latest list request; it is replaced on every page and cancelled in onDestroy.
     */
    HttpHandler<String> getHandler;
    private DisplayImageOptions options;
    /**
     * Every badge loaded so far, appended page by page; the adapter's getView and the click
     * handler index into it by grid position.
     */
    private List<UserBadgeBean> badgeBeans;
    /**
     * These fields are filled by ViewUtils.inject in onCreate.
     */
    @ViewInject(R.id.user_badge_gridview1)
    GridView user_badge_gridview1;

    @ViewInject(R.id.loading_layout)
    LinearLayout loadingLayout;

    @ViewInject(R.id.request_error_layout)
    LinearLayout requestErrorLayout;

    TotiPotentGridView loadDataView = null;
    GridView gridView = null;

    /**
     * Page size sent to the server; start is the offset, recomputed from badgeBeans.size() before
     * each request.
     */
    private int row = 9;
    private int start = 0;
    /**
     * The background loop waits on this flag. The success and failure callbacks clear it, and so
     * does onDestroy.
     */
    private volatile boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_badge_detail);
        // Must follow setContentView, since injection looks the annotated ids up in the inflated
        // layout.
        ViewUtils.inject(this);

        imageloader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();
        initTitleBackView();
        setTitle("我的徽章");
        badgeBeans = new ArrayList<UserBadgeBean>();
        loadDataView = (TotiPotentGridView) this.findViewById(R.id.user_badge_gridview);
        // Gives the grid the paging callbacks defined in listener below.
        loadDataView.setCommViewListener(listener);

        // 从组件中获取GridView
        gridView = loadDataView.getGridView();
        // Pull-to-refresh is turned off for this grid.
        loadDataView.setPullToreshareEnable(false);

        // 创建Adapter
        adapter = new UserBadgeAdapter(this, imageloader, badgeBeans);

        // 为GridView加载Adapter
        gridView.setAdapter(adapter);

        loadDataView.initData();

        // arg2 is the grid position, used to read reward_flag and relate_activity_id from
        // badgeBeans.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                badgeDialog(badgeBeans.get(arg2).getReward_flag(),
                        badgeBeans.get(arg2).getRelate_activity_id());

            }
        });

    }

    TotiPotentGridView.ICommViewListener listener = new TotiPotentGridView.ICommViewListener() {
        @Override
        public List<Object> doInBackGround(int currentPage) {
            ArrayList<Object> arrayList = new ArrayList<Object>();
            LogUtils.e("listener begin");
            LogUtils.e("listener notisPullToRefresh");
            // The offset is the number of badges already loaded. After one page of 9, start is 9,
            // so the request asks for rows from 9 and the loop below copies only indices 9 and up.
            start = badgeBeans.size();
            // Set before the request is sent, so the wait loop cannot see a stale false and exit
            // before the callback runs.
            isLoading = true;
            getBadgeList();
            // 等待请求回调结束
            while (isLoading) {
                LogUtils.e("loading.......");
            }
            LogUtils.e("badgeBeans.size()=====" + badgeBeans.size());
            // Only beans added by this page are converted. After a failure or an empty page the
            // range is empty and an empty list is returned.
            for (int i = start; i < badgeBeans.size(); i++) {
                IndexGridItemEntity newsListEntity = new IndexGridItemEntity();
                newsListEntity.setImageUrl(badgeBeans.get(i).getMedal_logo());
                arrayList.add(newsListEntity);
            }
            LogUtils.e("arrayList.size()=====" + badgeBeans.size());
            return arrayList;
        }

        @Override
        public void callBackListData(List<Object> arrayList) {
            // Appends the new entities to the adapter and refreshes the grid.
            adapter.setList(arrayList, true);
        }

        @Override
        public void onHeadRefresh() {
            // Clears only the adapter's entities; badgeBeans keeps its contents.
            adapter.clear();
        }
    };

    /**
     * 获取列表
     */
    public void getBadgeList() {
        String url = "http://api.makeupapp.example/new/api/index.php/medal_api/user_medal_info?uid={0}&start={1}&row={2}";
        // A new HttpUtils is built per request, with caching disabled so each page is fetched
        // fresh.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        String uid = UserService.getService().getCurrentUid(this);
        // Fills in uid, start and row for {0}, {1} and {2}.
        url = MessageFormat.format(url, uid, start, row);
        url = StringUtil.addUrlVersion(this, url);

        getHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                requestErrorLayout.setVisibility(View.GONE);
                super.onStart();
                // Sets the flag again; doInBackGround has already set it before calling here.
                isLoading = true;
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Shows the error layout, hides the loading layout and releases the wait loop
                // without adding badges.
                requestErrorLayout.setVisibility(View.VISIBLE);
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                isLoading = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (requestErrorLayout.getVisibility() == View.VISIBLE) {
                    requestErrorLayout.setVisibility(View.GONE);
                }

                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }

                LogUtils.e("badgeBeans.size()66=====" + badgeBeans.size());
                // A null or empty body adds nothing, but the flag below is still cleared so the
                // loop ends.
                if (arg0.result != null && !"".equals(arg0.result)) {
                    LogUtils.e("badgeBeans.size()66=====" + badgeBeans.size());
                    // optJSONArray gives null when "data" is missing or not an array; "[]" is
                    // parsed in that case, which yields an empty list.
                    JSONArray object = JSONUtil.strToJson(arg0.result).optJSONArray("data");
                    Gson gson = new Gson();
                    List<UserBadgeBean> bean = gson.fromJson(object == null ? "[]" : object.toString(),
                            new TypeToken<List<UserBadgeBean>>() {
                            }.getType());

                    // Appended to the shared list that the wait loop reads once isLoading turns
                    // false.
                    badgeBeans.addAll(bean);

                }
                // Releases the wait loop and clears the static isPullToRefresh flag on
                // PullToRefreshView.
                isLoading = false;
                PullToRefreshView.isPullToRefresh = false;
            }
        });
    }

    /**
     * 徽章点亮对话框
     */
    private void badgeDialog(String flag, final String activityID) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("");
        dialog.cancel();
        // Only the string "0" counts as not yet lit; any other value, null included, takes the
        // "already earned" branch.
        if ("0".equals(flag)) {
            dialog.setMessage("当前徽章未被点亮，\n完成课程才能点亮它哦！");

            // In this branch the cancel-slot button opens the related activity, and the positive
            // button only closes the dialog.
            dialog.setCancelBtnTxt("查看课程");
            dialog.setPositiveBtnTxt("取消");

            dialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Opens ActivityDetailActivity with the badge's relate_activity_id as the
                    // "activityID" extra.
                    Intent intent = new Intent(UserBadgeActivity.this, ActivityDetailActivity.class);
                    intent.putExtra("activityID", activityID);
                    startActivity(intent);
                    dialog.dismiss();

                }
            });
            dialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();

                }
            });
        } else {
            // The earned case shows a single button that just closes the dialog.
            dialog.setMessage("你已经获得了该徽章！");

            dialog.setCancelBtnTxt("确定");
            dialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Renders the entities in alObjects, a list inherited from MyBaseAdapter, taking each badge's
     * name from badgeBeans at the same position.
     */
    public class UserBadgeAdapter extends MyBaseAdapter {
        public List<UserBadgeBean> userBadge;
        private Context context;
        private ImageLoader imageloader;

        public UserBadgeAdapter(Context context, ImageLoader imageloader, List<UserBadgeBean> mBadgeInfos) {
            this.context = context;
            this.imageloader = imageloader;

            this.userBadge = mBadgeInfos;
        }

        public void setAbsListView(AbsListView absListView) {
            this.absListView = absListView;
        }

        /**
         * Appends rather than replaces; the grid refreshes only when isAdd is true.
         */
        public void setList(List<Object> alObjects, boolean isAdd) {
            this.alObjects.addAll(alObjects);
            if (isAdd)
                notifyDataSetChanged();
        }

        public void clear() {
            alObjects.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A cell is inflated only when no recycled view is offered. The image view's tag holds
            // the loading GIF so the load listener can hide it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.user_badge_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgFull = (ImageView) convertView.findViewById(R.id.iv_user_image_bg);

                viewHolder.load_img = (GifView) convertView.findViewById(R.id.load_img_badge);
                viewHolder.load_img.setGifImage(R.drawable.anim);

                viewHolder.imgFull.setTag(viewHolder.load_img);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_badge_name);
                viewHolder.userImageBg = (ImageView) convertView.findViewById(R.id.iv_user_badge_list_item);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The entity at this position supplies the logo URL; alObjects and badgeBeans are
            // filled in the same order.
            IndexGridItemEntity indexEntity = (IndexGridItemEntity) alObjects.get(position);
            imageloader.displayImage(indexEntity.getImageUrl(), viewHolder.imgFull, options,
                    new SimpleImageLoadingListener() {

                        // When the image arrives, the GIF placeholder stored in the tag is hidden
                        // and the bitmap is shown.
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            ((GifView) view.getTag()).setVisibility(View.GONE);
                            ((ImageView) view).setImageBitmap(loadedImage);
                            view.setVisibility(View.VISIBLE);
                        }
                    });

            // The name is read from badgeBeans, not from the entity, which carries only the image
            // URL.
            viewHolder.textView.setText(badgeBeans.get(position).getMedal_name());
            return convertView;
        }

        private class ViewHolder {

            private TextView textView;
            private GifView load_img;

            private ImageView imgFull, userImageBg;
        }

        /**
         * The count comes from alObjects, not from badgeBeans.
         */
        @Override
        public int getCount() {
            return alObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return alObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished request, then clears isLoading so a running wait loop can end.
        if (getHandler != null) {
            getHandler.cancel();
        }
        isLoading = false;
        super.onDestroy();
    }

}
