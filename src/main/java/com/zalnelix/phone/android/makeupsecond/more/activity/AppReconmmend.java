/*
 * Shows a pull-to-refresh list of recommended apps loaded from a JSON web API, with each row
 * giving a logo, name, intro and a button that opens the app's Android link. getAppListData sends
 * a GET request and, on success, parses the body with AnalysisJsonUtil and appends the result to
 * appdatalist. The adapter reads that same list directly. A pull-down reloads the list and
 * replaces its contents; a pull-up asks for more unless a request is running or the end was
 * reached. isLoading and isover carry that state between the request callbacks and the refresh
 * listener.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.appreconmmend.bean.AppListBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

public class AppReconmmend extends BaseActivity {
	@ViewInject(R.id.appreconmmend_listView)
	private PullToRefreshListView applistview;
	private DisplayImageOptions optionsAvatar;
	private ImageLoader imageloader;
	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;
	HttpHandler<String> AppHandler;
	private ArrayList<AppListBean> appdatalist = new ArrayList<AppListBean>();
	private AppReconnmmendAdapter appadapter;

	
 
	String row = "10";
// 是否正在刷新
	private boolean isLoading = false;

	/**
	 * Set when a load-more returns no items while the list already has some; it blocks further
	 * pull-ups until the next request's onStart clears it.
	 */
	private boolean isover = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity_appreconmend);
		ViewUtils.inject(this);
		init();
		initTitleBackView();
	}
	private void init() {

		// appdatalist is empty on a new instance, so setup and the first refresh run once per
		// creation.
		if (null != appdatalist && appdatalist.size() == 0) {
			imageloader = ImageLoader.getInstance();
			// Logos show a placeholder while loading, are cached in memory and on disk, and are
			// decoded as RGB_565 with exact scaling.
			optionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
			initTitle();
			initview();
			getAppListData(true);
		}

	}
	private void initTitle() {
		setTitle("应用推荐");
	}
	private void initview() {

		// Pauses image loading during scroll and fling so that rows are not decoded while the list
		// moves.
		applistview.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		appadapter = new AppReconnmmendAdapter(appdatalist);
		applistview.setAdapter(appadapter);
		applistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getAppListData(true);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// A pull-down has no guard and can start while another request runs; a pull-up is
				// skipped while loading or once the end was reached.
				if (!isLoading && !isover) {
					getAppListData(false);
				}

			}
		});
		
		
		
	}
	
	protected void getAppListData(final boolean isref) {
		String url ="http://api.example/new/api/index.php/app_setting_api/recommend_app";
		String start = null;
		if (isref) {
			start = "0";
		} else {
			// For load-more the offset is the count already held; for example, 20 after two pages
			// of 10.
			start = String.valueOf(appdatalist.size());
		}

		try {
			url = MessageFormat.format(url, start == null ? "" : URLEncoder.encode(start, "UTF-8"), row == null ? "" : URLEncoder
					.encode(row, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Uses a 20 second timeout, and a default cache expiry of 0 so that responses are not kept
		// for reuse.
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);

		url = StringUtil.addUrlVersion(this, url);

		AppHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				isLoading = true;
				isover = false;
				// The full loading view appears only for a refresh into an empty list, so later
				// loads do not cover rows already shown.
				if (isref && appdatalist.size() == 0) {
					loading_layout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isLoading = false;
				loading_layout.setVisibility(View.GONE);

				if (null != responseInfo.result && !responseInfo.result.equals("")) {
					// The list is cleared only after a non-empty response arrives, so a failed or
					// empty refresh keeps the old rows.
					if (isref) {
						appdatalist.clear();
						appadapter.notifyDataSetChanged();
					}
					Collection<? extends AppListBean> templist = AnalysisJsonUtil.getAppListFromJSON(responseInfo.result);
					if (null != templist && templist.size() != 0) {
						appdatalist.addAll(templist);
						Log.d("mytest", "hotlist-------" + appdatalist.size());
						appadapter.notifyDataSetChanged();
					} else if (appdatalist.size() != 0) {
						isover = true;
						MUToast.makeText(AppReconmmend.this, "已无更多内容", 1000).show();
					}

				}

				// Ends the refresh animation on every success, even with an empty body, and
				// onFailure does the same.
				applistview.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loading_layout.setVisibility(View.GONE);
				applistview.onRefreshComplete();
				isLoading = false;
			}

		});
	}

	
	
	
	
	
	
	class AppReconnmmendAdapter extends BaseAdapter {
        ArrayList<AppListBean> appdatalist;
        
		/**
		 * Keeps a reference to the activity's list, so notifyDataSetChanged after changing
		 * appdatalist is enough to refresh the rows.
		 */
		AppReconnmmendAdapter(ArrayList<AppListBean> appdatalist ){
			this.appdatalist = appdatalist;
		}
		
		
		@Override
		public int getCount() {
			return appdatalist.size();
		}

		@Override
		public Object getItem(int position) {

			return appdatalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final AppListBean bean = (AppListBean) getItem(position);

			ViewHolder holder;
			// Inflates a row and stores its child views in a ViewHolder tag on first use; recycled
			// views reuse that holder.
			if (view == null) {
				view = LayoutInflater.from(AppReconmmend.this).inflate(R.layout.more_app_list_item, null);
				holder = new ViewHolder();
				holder.app_logo = (ImageView) view.findViewById(R.id.app_logo);
				holder.app_name = (TextView) view.findViewById(R.id.app_name);
				holder.app_content = (TextView) view.findViewById(R.id.app_cotent);
				holder.app_down = (Button) view.findViewById(R.id.app_down);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
            if (!"".equals(bean.app_logo)) {
    
        	Log.i("sysout", bean.app_url_android+"============");
			imageloader.displayImage(bean.app_logo, holder.app_logo, optionsAvatar);
			holder.app_name.setText(bean.app_name);
			holder.app_content.setText( bean.app_intro);
            }
			
			// The listener is set on every call, not only at inflation, so the button on a
			// recycled row opens the current bean's link.
			holder.app_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 设置背景
					view.setBackgroundResource(R.drawable.yesdown);
					    String uri = bean.app_url_android;
						Uri myUri = Uri.parse(uri);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(myUri);
						startActivity(intent);

					
				}
			});
			
			
			return view;
		}

	}

	class ViewHolder {
		ImageView app_logo;
		TextView app_name;
		TextView app_content;
		Button app_down;
	}
	
	
	
	
	
	@Override
	protected void onDestroy() {
		// Cancels a running request so that its callbacks are not left pending against a destroyed
		// activity.
		if (null != AppHandler) {
			AppHandler.cancel();
		}
		super.onDestroy();
	}

	
	
	
}
