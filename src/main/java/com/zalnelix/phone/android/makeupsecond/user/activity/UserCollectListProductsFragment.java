/*
 * Shows the favourite products of the user given by uid, fetched nine at a time from the
 * my_product_favor endpoint, in one of two views: a pull-to-refresh list or an image grid, chosen
 * by isproductlist. Both views read the same totalBeans list. initData sends a page request, and
 * its callbacks either replace that list (start 0) or append to it, then notify both adapters. The
 * grid pages on its own through doInBackGround: that method starts initData, polls the volatile
 * isDownLoadMore flag until a callback clears it, and then turns the new rows into image entries.
 * Loading starts when the fragment becomes visible with an empty list, or from pull gestures once
 * initViews has wired up the list.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.common.NetworkChangeReceiver;
import com.zalnelix.phone.android.makeupsecond.fragment.BaseFragment;
import com.zalnelix.phone.android.makeupsecond.gridview.IndexGridItemEntity;
import com.zalnelix.phone.android.makeupsecond.gridview.ProductIndexAdapter;
import com.zalnelix.phone.android.makeupsecond.gridview.PullToRefreshView;
import com.zalnelix.phone.android.makeupsecond.gridview.TotiPotentGridView;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.adapter.ProductListAdapterOld;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCollectListProductsFragment extends BaseFragment implements AppConst, ServerConfig {
	@ViewInject(R.id.product_listView)
	PullToRefreshListView lstView; // ListView控件
	private LinearLayout loadLayout, errorLayout;
	/**
	 * Set in the request's onStart and cleared in onSuccess or onFailure; pull-up paging checks it
	 * so that a second page request is not sent while one is pending.
	 */
	private boolean isLoding = false;// 是否在加载数据
	private View fragmentView;
	private ProductListAdapterOld adapter;
	private float xDown = 0,// 监听滑动
			yDown = 0, xMove = 0, yMove = 0;

	/**
	 * Backing list shared by the list adapter and the grid adapter, so a change here reaches both
	 * views after they are notified.
	 */
	private List<ProductListItemBean> totalBeans = new ArrayList<ProductListItemBean>();// 所有结果List

	@ViewInject(R.id.tv_makeup_fragment_product_recommend)
	private TextView makeupfragmentproductrecommendTv;
	@ViewInject(R.id.rl_makeup_fragment_product_title)
	private RelativeLayout makeupfragmentproducttitleTv;

	ImageLoader imageloader;
	HttpHandler<String> initHandler;
	/******************************************************** gridview *************************************************/
	ProductIndexAdapter productIndexAdapter = null;
	TotiPotentGridView loadDataView = null;
	GridView gridView = null;
	/**
	 * While true, doInBackGround returns every loaded row, not just a new page. It is set false
	 * through the handle message and set true again on a grid pull-down.
	 */
	private boolean isProductFristDown = true;// 控制第一次加载更多
	/**
	 * Count of rows already handed to the grid; the next grid page is requested from this offset
	 * and copied from this index.
	 */
	private int startSize = 0;// 系列化条数
	/**
	 * Volatile because doInBackGround busy-waits on it while the request callbacks clear it; it is
	 * also cleared on destroy so that a waiting loop ends.
	 */
	private volatile boolean isDownLoadMore = true;
	private static final int ROW = 9;// 每页条数
	public boolean isproductlist = true;// 为真时表示列表为真，假是九宫格
	Handler handle = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/********************************************************* end *******************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.collect_product_list, null);
		// Fills the @ViewInject fields (lstView and the two title views) from fragmentView; it
		// must run before those fields are used just below.
		ViewUtils.inject(this, fragmentView);
		imageloader = ImageLoader.getInstance();
		loadLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) fragmentView.findViewById(R.id.request_error_layout);
		adapter = new ProductListAdapterOld(getActivity(), totalBeans, false);
		makeupfragmentproducttitleTv.setVisibility(View.GONE);
		makeupfragmentproductrecommendTv.setVisibility(View.GONE);
		/************************************************ -=-=-九宫格布局-=-=- *****************************************************/
		loadDataView = ((TotiPotentGridView) fragmentView.findViewById(R.id.loaddatagridview1));
		loadDataView.setCommViewListener(listener);
		gridView = loadDataView.getGridView();
		// Image loading is paused while the grid scrolls and while it flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		productIndexAdapter = new ProductIndexAdapter(totalBeans, getActivity(), inflater);
		gridView.setAdapter(productIndexAdapter);
		/************************************************************ end ********************************************************/
		/********************************************************* 半自动显示九宫格与列表 ******************************************************/
		if (isproductlist) {
			lstView.setVisibility(View.VISIBLE);
			loadDataView.setVisibility(View.GONE);
		} else {
			lstView.setVisibility(View.GONE);
			loadDataView.setVisibility(View.VISIBLE);
		}
		/********************************************************************* end ******************************************************************/
		// 网络连接情况
		NetworkChangeReceiver.initState(getActivity());
		int mNetWorkState = NetworkChangeReceiver.getNetState();
		// With net state 0 the list is not given its adapter and listeners yet. initViews only runs
		// once a tap on the error layout finds the network up.
		if (mNetWorkState == 0) {
			errorLayout.setVisibility(View.VISIBLE);
			errorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkChangeReceiver.getNetState() == 0) {
						MUToast.makeText(getActivity(), "请联网", MUToast.LENGTH_SHORT).show();
					} else {
						errorLayout.setVisibility(View.GONE);
						initViews();
					}
				}
			});
		} else {
			initViews();
		}
		return fragmentView;
	}

	private void initViews() {
		Button btnSearch = (Button) fragmentView.findViewById(R.id.product_btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// BOTH enables pull-down (reload from start 0) and pull-up (next page).
		lstView.setMode(PullToRefreshBase.Mode.BOTH);
		lstView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		lstView.setAdapter(adapter);
		lstView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page starts at the current size; for example, with 18 rows loaded, the
				// request asks for rows starting at 18, which is the third page of 9.
				if (!isLoding) {
					initData(totalBeans.size());
				}
			}
		});
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list item comes from the ListView's own item lookup, while the grid handler
				// below indexes totalBeans directly by position.
				ProductListItemBean bean = (ProductListItemBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ProductDetail.class);
				intent.putExtra("product_id", bean.getId());
				startActivity(intent);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ProductDetail.class);
				intent.putExtra("product_id", totalBeans.get(position).getId());
				startActivity(intent);
			}
		});
	}

	public interface ProductCallback {
		boolean isBottomLayoutVisible();

		void toggleBottomLayout(boolean visible);

		void showSlidingMenuContent();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 这里等于是OnResume
		if (isVisibleToUser) {
			// Fetches only when nothing is loaded yet, so returning to the tab keeps the rows that
			// are already shown.
			if (totalBeans.size() == 0) {
				initData(0);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Requests ROW rows starting at start. start is formatted with String.valueOf so that
	 * MessageFormat writes plain digits; a raw number such as 1000 would come out with grouping,
	 * for example as "1,000".
	 */
	private void initData(final int start) {
		// 构造参数
		final String url = MessageFormat.format(
				"http://makeup-api.example/new/api/index.php/member_api/my_product_favor?uid={0}&start={1}&row={2}",
				uid, String.valueOf(start), ROW);
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes every page request go to the server instead of reusing an
		// earlier response.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		String url1 = url;
		url1 = StringUtil.addUrlVersion(getActivity(), url1);
		// Only the most recent request handle is kept, so onDestroy can cancel just that one.
		initHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url1, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				isLoding = false;
				// Stops the pull spinner, shows the error layout and releases any doInBackGround
				// loop that is waiting on this request.
				lstView.onRefreshComplete();
				loadLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				isDownLoadMore = false;
			}

			@Override
			public void onStart() {
				isLoding = true;
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isLoding = false;
				Log.d("mytest", "arg0.result" + responseInfo.result);
				if (responseInfo != null) {
					String result = responseInfo.result;
					if (result != null) {
						JSONObject obj = JSONUtil.strToJson(result);
						if (obj != null) {
							// Any code other than "0" empties the whole list and grid, not just this
							// page, and shows the error layout. The waiting loops in doInBackGround
							// are released here too.
							if (!"0".equals(obj.optString("code"))) {
								totalBeans.clear();
								adapter.notifyDataSetChanged();
								productIndexAdapter.clear();
								lstView.onRefreshComplete();
								if (totalBeans.size() == 0)
									errorLayout.setVisibility(View.VISIBLE);
								isDownLoadMore = false;
								return;
							}
							JSONArray array = obj.optJSONObject("data").optJSONArray("product_list");
							List<ProductListItemBean> beans = new ArrayList<ProductListItemBean>();// 本次结果
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									Gson gson = new Gson();
									ProductListItemBean bean = gson.fromJson(array.optJSONObject(i).toString(),
											ProductListItemBean.class);
									beans.add(bean);
								}
							}
							// An empty page leaves totalBeans untouched, even when start is 0, so
							// a reload that returns nothing keeps the old rows on screen.
							if (beans.size() > 0) {
								// start 0 means a reload: the old rows are dropped and the new
								// page takes their place; any other start appends to the end.
								if (start == 0) {
									totalBeans.clear();// 如果是重新加载
									adapter.notifyDataSetChanged();// 更新
									totalBeans.addAll(beans);// 加载一页
									adapter.notifyDataSetChanged();
								} else {
									totalBeans.addAll(beans);// 加载一页
									adapter.notifyDataSetChanged();
								}
							}
							productIndexAdapter.notifyDataSetChanged();// 更新Gridview
							// On the first successful load, the grid is told to load, and handle
							// is created. doInBackGround's first-load branch sends a message to
							// handle, which turns isProductFristDown off so that the next grid
							// call takes the paging path. handle must therefore exist before that
							// branch runs.
							if (isProductFristDown) {// 是否第一次加载数据
								loadDataView.initData();
								handle = new Handler(new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										isProductFristDown = false;
										return false;
									}
								});
							}
							adapter.notifyDataSetChanged();
							isDownLoadMore = false;
							productIndexAdapter.notifyDataSetChanged();
							// Clears the static pull flag so that the next doInBackGround call is
							// not treated as another pull-down.
							PullToRefreshView.isPullToRefresh = false;
						}
					}
				}
				// A missing or unparsable body also releases the waiting loops in doInBackGround.
				isDownLoadMore = false;
				// Only the list view's refresh state is finished here; in grid mode the grid's own
				// loading ends when doInBackGround returns.
				if (isproductlist) {
					lstView.onRefreshComplete();
					if (totalBeans.size() == 0)
						errorLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/******************************************* 接口回调 ******************************************/
	TotiPotentGridView.ICommViewListener listener = new TotiPotentGridView.ICommViewListener() {
		@Override
		public void callBackListData(List<Object> dataList) {
			// Hands the entries built by doInBackGround to the grid adapter.
			productIndexAdapter.setList(dataList, true);// 刷新适配器
		}

		@Override
		// 刷页码为0之后调用（刷新之后）
		public void onHeadRefresh() {
			// Called after a pull-down resets the grid to its first page; the grid adapter's items
			// are dropped so that the reloaded page replaces them.
			productIndexAdapter.clear();
		}

		@Override
		public List<Object> doInBackGround(int CurrentPage) {

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			List<Object> dataList = new ArrayList<Object>();

			/*************************************************************** 调用下拉刷新回调 ************************************************************************/
			if (PullToRefreshView.isPullToRefresh) {
				isProductFristDown = true;// 重新启用一次加载
				dataList.clear();// 把整个列表清空，并赋值为PullRefresh每次初始化数据的结果
				// The shared list is emptied on the main thread, where its adapter reads it, and
				// before the answer of initData(0) is handled there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						totalBeans.clear();
						adapter.notifyDataSetChanged();
					}
				});
				// The flag is set before initData so that the wait loop below blocks until this
				// reload's response arrives.
				isDownLoadMore = true;
				initData(0);
			} else {
				isDownLoadMore = false;
			}
			/********************************************************** 第一次加载更多 ***********************************************************/
			if (isProductFristDown) {// 是否第一次下载数据
				// The message is handled later on the main thread, so isProductFristDown is still
				// true for the rest of this call.
				handle.sendMessage(new Message());
				if (PullToRefreshView.isPullToRefresh) {
					while (isDownLoadMore) {
						SystemClock.sleep(10);
					}// 判断是否加载了本页（在请求回调里置为false）
				}
				// Copies every loaded row. For example, after a first page of 9, dataList gets 9
				// entries and startSize becomes 9; with no rows, startSize keeps its old value.
				for (int i = 0; i < totalBeans.size(); i++) {
					IndexGridItemEntity newsList = new IndexGridItemEntity();
					newsList.setImageUrl(totalBeans.get(i).getPic());// 把图片地址放到准备的一个数据结构中
					dataList.add(newsList);
					startSize = totalBeans.size();
				}
				return dataList;// 返回数据结构
			}
			/*********************************************************** 非第一次加载更多 ***********************************************************/
			if (!isProductFristDown) {// 等到第一次加载完成更多之后才能加载更多
				// Fetches the next page from startSize and waits for it. For example, with
				// startSize 9 and 9 rows returned, totalBeans grows to 18, entries are built for
				// indexes 9 to 17, and startSize becomes 18. A failed or empty page returns an
				// empty list.
				isDownLoadMore = true;
				initData(startSize);// 下载更多
				while (isDownLoadMore) {
					SystemClock.sleep(10);
				}// 判断是否加载了本页
				for (int i = startSize; i < totalBeans.size(); i++) {// startSize --> totalBeans.size()为要加载的下一页数据
					IndexGridItemEntity newsList = new IndexGridItemEntity();
					newsList.setImageUrl(totalBeans.get(i).getPic());// 把图片地址放到准备的一个数据结构中
					dataList.add(newsList);
				}
				startSize = totalBeans.size();
				return dataList; // 返回数据结构
			}
			return dataList;
		}
	};

	/**
	 * Reapplies the list or grid visibility after isproductlist changes, and refreshes both
	 * adapters so that whichever view is now shown reflects totalBeans.
	 */
	public void productUpdataView() {
		if (isproductlist) {
			lstView.setVisibility(View.VISIBLE);
			loadDataView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			productIndexAdapter.notifyDataSetChanged();
		} else {
			lstView.setVisibility(View.GONE);
			loadDataView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			productIndexAdapter.notifyDataSetChanged();
		}
	}

	public static class viewHolder {
		ImageView productImageView;
	}

	@Override
	public void onDestroy() {
		// 取消尚未完成的请求
		if (initHandler != null)
			initHandler.cancel();
		// Ends any doInBackGround wait loop, which would otherwise keep polling after the pending
		// request is cancelled.
		isDownLoadMore = false;
		super.onDestroy();
	}
}
