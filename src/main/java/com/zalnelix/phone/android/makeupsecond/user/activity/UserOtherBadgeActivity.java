/*
 * Shows the badges of a user, either the signed-in user or another user named by the "otherUID"
 * extra, in a paged grid. When the grid asks its listener for a page, the listener records the
 * current badge count as the offset, starts a GET request through getBadgeList and polls the
 * volatile isLoading flag until the request's success or failure callback clears it. Parsed badges
 * are appended to badgeBeans, and only the newly added ones become grid items. The adapter takes
 * each image from those items and each name from badgeBeans at the same position. badgeDialog
 * builds a lit or unlit badge message with a button that opens an activity's detail page.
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

public class UserOtherBadgeActivity extends BaseActivity {
    TotiPotentGridView loadDataView = null;
    GridView gridView = null;
    /**
     * Every badge fetched so far, in server order; each page is appended, its size is the offset
     * for the next page, and the adapter reads names from it by position.
     */
    private List<UserBadgeBean> badgeBeans;
    private UserBadgeAdapter adapter;
    private ImageLoader imageloader;
    private DisplayImageOptions options;
    /**
     * The three injected views are null until ViewUtils.inject runs in onCreate, so no request
     * callback may touch them before then.
     */
    @ViewInject(R.id.loading_layout)
    LinearLayout loadingLayout;
    @ViewInject(R.id.request_error_layout)
    LinearLayout requestErrorLayout;
    @ViewInject(R.id.user_badge_gridview1)
    GridView user_badge_gridview1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_badge_detail);
        ViewUtils.inject(this);

        imageloader = ImageLoader.getInstance();
        // Kept in a field because the adapter's getView passes these same options to every grid
        // image load.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        initTitleBackView();

        // The same comparison with the signed-in id decides the title here and which query
        // getBadgeList builds.
        otherUID = getIntent().getStringExtra("otherUID");
        if(otherUID.equals(uid)){
        	setTitle("我的徽章");
        }else{
        	 setTitle("他/她的徽章");
        }
        badgeBeans = new ArrayList<UserBadgeBean>();
        loadDataView = (TotiPotentGridView) findViewById(R.id.user_badge_gridview);
        loadDataView.setCommViewListener(listener);
        gridView = loadDataView.getGridView();
        // With pulling disabled, pages arrive only through initData and the grid's own paging,
        // each going through listener.doInBackGround.
        loadDataView.setPullToreshareEnable(false);
        adapter = new UserBadgeAdapter(UserOtherBadgeActivity.this, imageloader, badgeBeans);
        LogUtils.e("打印otheruid===" + otherUID);
        gridView.setAdapter(adapter);
        // Must come after setAdapter, since callBackListData hands the loaded items straight to
        // adapter.
        loadDataView.initData();
    }

    private int row = 9;
    /**
     * Offset of the page being requested, written by doInBackGround and read by getBadgeList when
     * it formats the query.
     */
    private int start = 0;
    /**
     * Volatile because the request callbacks write it and the loop in doInBackGround polls it, so
     * the loop must see the callback's write.
     */
    private volatile boolean isLoading = true;
    TotiPotentGridView.ICommViewListener listener = new TotiPotentGridView.ICommViewListener() {
        @Override
        public List<Object> doInBackGround(int CurrentPage) {
            ArrayList<Object> arrayList = new ArrayList<Object>();
            LogUtils.e("listener begin");

            LogUtils.e("listener notisPullToRefresh");
            // The offset equals the number of badges already held: after two full pages of 9,
            // start is 18 and the server is asked for badges from 18 onward.
            start = badgeBeans.size();
            // Set before the request is sent so the loop below cannot finish early; onStart sets
            // it again and onSuccess or onFailure clears it.
            isLoading = true;
            getBadgeList();
            while (isLoading) {
                LogUtils.e("loading.......");
            }
            LogUtils.e("badgeBeans.size()=====" + badgeBeans.size());
            // Converts only the beans added by this request: if size was 18 and 4 arrived, indexes
            // 18 to 21 become four grid items, and a failed request yields an empty list.
            for (int i = start; i < badgeBeans.size(); i++) {
                IndexGridItemEntity newsListEntity = new IndexGridItemEntity();
                newsListEntity.setImageUrl(badgeBeans.get(i).getMedal_logo());
                arrayList.add(newsListEntity);
            }
            LogUtils.e("arrayList.size()=====" + badgeBeans.size());
            return arrayList;
        }

        // Appends the new page to the adapter and refreshes the grid at once.
        public void callBackListData(List<Object> list) {
            adapter.setList(list, true);
        }

        @Override
        public void onHeadRefresh() {
            // Empties only the adapter's items; badgeBeans and the next offset are left as they
            // are.
            adapter.clear();
        }
    };
    private String otherUID;// 别人的id

    /**
     * Builds the badge query for the current start offset and page size 9, then sends it without
     * blocking; results reach badgeBeans only through the callback.
     */
    public void getBadgeList() {
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering a page request with an earlier cached
        // response, so each offset gets fresh data.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        final String uid = UserService.getService().getCurrentUid(UserOtherBadgeActivity.this);
        String url = "";
        // Viewing one's own badges sends only uid; viewing someone else's also sends their id as
        // medal_uid.
        if (otherUID.equals(uid)) {
            url = "http://medal.example/new/api/index.php/medal_api/user_medal_info?uid={0}&start={1}&row={2}";
            url = MessageFormat.format(url, uid,start, 9);
            LogUtils.e("URL++++++++++" + url);
        }else{
        	url = "http://medal.example/new/api/index.php/medal_api/user_medal_info?uid={0}&medal_uid={1}&start={2}&rows={3}";
            url = MessageFormat.format(url,uid,otherUID, start, 9);
            LogUtils.e("URL++++++++++" + url);
        	
        }
        url = StringUtil.addUrlVersion(UserOtherBadgeActivity.this, url);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the error layout replaces the loading layout, and clearing isLoading
                // lets the waiting loop return with no new items.
                requestErrorLayout.setVisibility(View.VISIBLE);
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                isLoading = false;
            }

            @Override
            public void onStart() {
                // Hides any earlier error before the new request runs.
                requestErrorLayout.setVisibility(View.GONE);
                super.onStart();
                isLoading = true;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestErrorLayout.getVisibility() == View.VISIBLE) {
                    requestErrorLayout.setVisibility(View.GONE);
                }

                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                LogUtils.e("badgeBeans.size()66=====" + badgeBeans.size());
                // A null or empty body skips parsing but still falls through to clear isLoading,
                // so the waiting loop never stays stuck on an empty reply.
                if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                    LogUtils.e("badgeBeans.size()66=====" + badgeBeans.size());

                    JSONArray object = JSONUtil.strToJson(responseInfo.result).optJSONArray("data");
                    Gson gson = new Gson();
                    // A missing "data" array is parsed as "[]", giving an empty list, so addAll
                    // adds nothing rather than failing.
                    List<UserBadgeBean> bean = gson.fromJson(object == null ? "[]" : object.toString(),

                    new TypeToken<List<UserBadgeBean>>() {
                    }.getType());

                    badgeBeans.addAll(bean);

                    LogUtils.e("badgeBeans.size()3=====" + badgeBeans.size());
                }
                isLoading = false;
                // Resets the pull-to-refresh view's static flag so a later load is not treated as
                // a pull.
                PullToRefreshView.isPullToRefresh = false;
            }
        });
    }

    /**
     * Grid adapter whose items live in alObjects from MyBaseAdapter, filled by setList and emptied
     * by clear.
     */
    public class UserBadgeAdapter extends MyBaseAdapter {
        private Context context;
        private ImageLoader imageloader;
        public List<UserBadgeBean> userBadge;

        public UserBadgeAdapter(Context context, ImageLoader imageloader, List<UserBadgeBean> userBadge) {
            this.context = context;
            this.imageloader = imageloader;
            this.userBadge = userBadge;
        }

        @Override
        public void setAbsListView(AbsListView absListView) {
            this.absListView = absListView;
        }

        @Override
        public void setList(List<Object> alObjects, boolean boo) {
            // Appends instead of replacing, so pages pile up in order; the grid redraws only when
            // boo is true.
            this.alObjects.addAll(alObjects);
            if (boo) {
                this.notifyDataSetChanged();
            }
        }

        public void clear() {
            this.alObjects.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.user_badge_item, null);
                viewHolder = new ViewHolder();
                viewHolder.userImageBg = (ImageView) convertView.findViewById(R.id.iv_user_badge_list_item);
                viewHolder.imgFull = (ImageView) convertView.findViewById(R.id.iv_user_image_bg);
                viewHolder.load_img = (GifView) convertView.findViewById(R.id.load_img_badge);
                viewHolder.load_img.setGifImage(R.drawable.anim);
                // The image view carries its spinner as a tag, so the load listener can reach the
                // spinner from the view it is given.
                viewHolder.imgFull.setTag(viewHolder.load_img);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_badge_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final IndexGridItemEntity indexEntity = (IndexGridItemEntity) alObjects.get(position);
            // The options field belongs to the enclosing activity, so every cell uses its
            // placeholder, caching and RGB_565 settings.
            imageloader.displayImage(indexEntity.getImageUrl(), viewHolder.imgFull, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // When the image arrives, the spinner is hidden and the bitmap is set
                            // and shown.
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            ((GifView) view.getTag()).setVisibility(View.GONE);
                            ((ImageView) view).setImageBitmap(loadedImage);
                            view.setVisibility(View.VISIBLE);
                        }
                    });

            // The name is read from badgeBeans at the grid position, which works only while
            // alObjects and badgeBeans hold the same badges in the same order.
            viewHolder.textView.setText(badgeBeans.get(position).getMedal_name());

            return convertView;
        }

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

        private class ViewHolder {
            ImageView imgFull;
            private GifView load_img;
            private TextView textView;
            private ImageView userImageBg;
        }

    }

    /**
     * flag "0" gives the unlit message with a button that opens ActivityDetailActivity for
     * activityID and a second that only closes; any other flag gives the earned message with one
     * closing button.
     */
    private void badgeDialog(String flag, final String activityID) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("");
        dialog.cancel();
        if ("0".equals(flag)) {
            dialog.setMessage("当前徽章未被点亮，\n完成课程才能点亮它哦！");
            dialog.setCancelBtnTxt("查看课程");
            dialog.setPositiveBtnTxt("取消");
            dialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(UserOtherBadgeActivity.this, ActivityDetailActivity.class);
                    intent.putExtra("activityID", activityID);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setMessage("你已经获得了该徽章！");
            dialog.setCancelBtnTxt("确定");
            dialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
}
