/*
 * Shows the user's favourited articles as a list, paging 20 rows at a time from an HTTP GET
 * endpoint through xUtils HttpUtils. initViews binds the views and the scroll listener; initData
 * then builds the adapter and requests start 0. Reaching the last row requests the next page,
 * starting at the current list size. The request callback sets isLoding in onStart and clears it
 * on success or failure. On a response with code "0", it parses data.article_list into CollectInfo
 * rows appended to infos. Failure, a non-"0" code, missing data or an empty list all end the same
 * way: a "no more data" toast when rows already exist, otherwise the error layout.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.CollectInfo;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: UserCollectListActivity
 * @PackageName: com.zalnelix.phone.android.makeupsecond.user.activity
 * @Description: 收藏列表
 */
public class UserCollectListActivity extends BaseActivity {
	
	/**
	 * The page size, used both as the "row" query parameter and in the scroll listener's test for
	 * whether the last page was full.
	 */
	private static final int EVERY_TIME_LOADING_ROWS = 20;
	private ListView lstView;
	private BaseAdapter adapter;
	private LinearLayout loadLayout;
	private LinearLayout errorLayout;
	/**
	 * Rows shown by the adapter; the size is the start offset for the next page.
	 */
	private List<CollectInfo> infos = new ArrayList<CollectInfo>();
	private boolean isLoding = false;
	private boolean isFirstLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_collect_list);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		initViews();

		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		setTitle("我的收藏");
		initTitleBackView();
		
		loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);
		
		lstView = (ListView) findViewById(R.id.user_lstView_collect);
		lstView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(view.getLastVisiblePosition() == view.getCount() -1){
					// For example, with 40 rows a scroll to the bottom requests start=40. With 37
					// rows, 37 % 20 = 17 shows the last page was short, so nothing is requested.
					if(!isLoding && infos.size() % EVERY_TIME_LOADING_ROWS == 0){
						loadCollectData(infos.size());
					}
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// initViews has already bound lstView, which initAdaper needs. The adapter is created
		// before the first request, so it exists when onSuccess calls notifyDataSetChanged.
		initAdaper();
		loadCollectData(0);
	}
	
	/**
	 * 加载收藏数据
	 * @param start
	 */
	private void loadCollectData(int start){
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		// Both cache expiries are set to zero, so each page is fetched from the network and
		// reflects the current favourites rather than a cached reply.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		
		//补充url
		String format = "http://api.example/new/api/index.php/member_api/my_article_favor?uid={0}&start={1}&row={2}";
		// {0} is uid, {1} is the start offset and {2} is the page size. For example, start 20
		// fills start=20&row=20.
		String url =  MessageFormat.format(format, uid,String.valueOf(start),EVERY_TIME_LOADING_ROWS);
		//添加版本号
		final String fullUrl = StringUtil.addUrlVersion(this, url);
		Logger.i("获取收藏URL："+fullUrl);
		
		httpUtils.send(HttpRequest.HttpMethod.GET, fullUrl, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				// The full loading layout is shown only until the first successful response sets
				// isFirstLoading.
				isLoding = true;
				if (!isFirstLoading) {
					loadLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a transport failure, the loading state is cleared so that a later scroll can
				// retry.
				loadLayout.setVisibility(View.GONE);
				isLoding = false;
				if (infos != null && infos.size() > 0) {
					toastShort("没有更多数据");
				}else{
					errorLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isFirstLoading = true;
				isLoding = false;
				loadLayout.setVisibility(View.GONE);
				// 收藏文章列表
				JSONObject json = JSONUtil.strToJson(responseInfo.result);
				// Only a code of exactly "0" is treated as success; any other code falls through
				// to the no-more-data or error handling.
				if ("0".equals(json.optString("code"))) {
					JSONObject data = json.optJSONObject("data");
					if(data == null){
						if (infos != null && infos.size() > 0) {
							toastShort("没有更多数据");
						}else{
							errorLayout.setVisibility(View.VISIBLE);
						}
						return;
					}
					
					// Each element of article_list becomes one CollectInfo; the server's
					// favor_time is stored as collect_time.
					JSONArray articles = data.optJSONArray("article_list");
					if (articles != null && articles.length() > 0) {
						for (int i = 0; i < articles.length(); i++) {
							CollectInfo info = new CollectInfo();
							JSONObject item = articles.optJSONObject(i);
							info.article_id = item.optString("article_id");
							info.article_title = item.optString("article_title");
							info.collect_time = item.optString("favor_time");
							infos.add(info);
						} 
					}else{
						if (infos != null && infos.size() > 0) {
							toastShort("没有更多数据");
						}else{
							errorLayout.setVisibility(View.VISIBLE);
						}
					}
					// Called even when nothing was appended; in that case the list is simply
					// redrawn unchanged.
					adapter.notifyDataSetChanged();
				}else{
					if (infos != null && infos.size() > 0) {
						toastShort("没有更多数据");
					}else{
						errorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void initAdaper() {
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txt;
				if (convertView == null) {
					convertView = LayoutInflater.from(UserCollectListActivity.this).inflate(R.layout.nomal_item_layout, null);
					txt = (TextView) convertView.findViewById(R.id.item_tx);
					// The tag holds the TextView itself, since each row has only one child view to
					// cache.
					convertView.setTag(txt);
				} else {
					txt = (TextView) convertView.getTag();
				}

				CollectInfo info = infos.get(position);
				// collect_time is read as seconds since the epoch and multiplied by 1000 for
				// Date's milliseconds. For example, "60" becomes 60000 ms.
				Date date = new Date(1000 * Long.parseLong(info.collect_time));
				txt.setText(DateUtils.getFormattedTimeInterval(date, false) + " " + info.article_title);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return infos.get(position);
			}

			@Override
			public int getCount() {
				return infos.size();
			}

		};
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CollectInfo data = (CollectInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(UserCollectListActivity.this, ArticalDetailActivity.class);
				// The article id is passed to the detail screen under the extra key "aid".
				intent.putExtra("aid", data.article_id);
				startActivity(intent);
			}
		});
	}
}
