/*
 * Shows a paged list of products fetched over HTTP for a brand, category, function or keyword
 * search, with a sliding side panel for narrowing the filters and a checkbox on each row for
 * picking products. onCreate registers the broadcast receiver, and initViews then reads the intent
 * extras, builds the base request URL and the panel arguments, and calls initData for the first
 * page. Scrolling to the footer calls initData again, using the current list size as the offset.
 * Results go into totalBeans, which the inner adapter shares by reference, and checked rows
 * collect in the adapter's productList, which the activity aliases as productLists and hands on
 * when the next button is pressed.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.bbdtek.gather.ums.UmsAgent;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BuyWebActivity;
import com.zalnelix.phone.android.makeupsecond.fragment.ChosedProductActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.makeupsecond.product.fragment.ProductSearchFragment;
import com.zalnelix.phone.android.makeupsecond.slidingmenu.SlidingFragmentActivity;
import com.zalnelix.phone.android.makeupsecond.slidingmenu.SlidingMenu;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.DensityUtil;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.ScrollingTextView;
import com.zalnelix.phone.android.makeupsecond.view.StartLoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 功能搜索结果 
 *
 */
public class ProductSearchResultActivity extends SlidingFragmentActivity {
	
	/**
	 * Request code for the detail screen; onActivityResult reads the returned state and id only
	 * for this code.
	 */
	public static final int TURNTOXIANGQING=3333;
	public static final int NEXT_TO_CHOSEDPRODUCTACTIVITY = 434;
	@ViewInject(R.id.btn_productNext)private Button btnProductNext;
	@ViewInject(R.id.lstView_search_result)
	private ListView lstView;		// 主面板的ListView
	@ViewInject(R.id.title_txt)ScrollingTextView title_txt;
	private View footerView;		// ListView的底部加载项
	private SlidingMenu slidingMenu;// 側拉选择面板
	private ProductSearchFragment searchFragment;
	private ProductListAdapter2 adapter;				// ListView的数据适配器
	private LinearLayout loadLayout;		// 加载进度条布局
	private LinearLayout errorLayout;		// 网络连接错误布局
	/**
	 * Kept so onDestroy can cancel a request still in flight.
	 */
	HttpHandler<String> dataHandler;	// 网络连接句柄
	/**
	 * Base request URL built in initViews; initData appends the paging placeholders before
	 * formatting it.
	 */
	private String url;
	private String param;			// 请求参数			
	/**
	 * Page size, sent as the row parameter on every request.
	 */
	private static final int ROW = 10;	// 每次请求数据条数
	
	//伪全局变量
	private boolean checkflag=false;
	/**
	 * Together with state, set from a detail-screen result; getView checks or unchecks the row
	 * whose bean id equals this id.
	 */
	String id;
	private boolean state=false;
	ImageLoader imageLoader;
	public static final int RETURNSTATE=2333;
	
	/**
	 * Replaced in initViews by the adapter's productList, so both names refer to one list of
	 * checked products.
	 */
	private ArrayList<ProductListItemBean> productLists=new ArrayList<ProductListItemBean>();
	/**
	 * Replaced whenever a productback broadcast arrives, then forwarded with the next button.
	 */
	public ArrayList<ProductListItemBean> backProductListBro=new ArrayList<ProductListItemBean>();
	
	/**
	 * Set in onStart and cleared on success or failure; the scroll listener starts no new page
	 * while it is true.
	 */
	private boolean isLoding = false;		// 是否正在读取数据
	/**
	 * Only the first request shows the full-screen loading layout; cleared on the first success,
	 * so after a failure the next request shows it again.
	 */
	private boolean isFirstLoading = true;	// 是否是第一次读取数据
	/**
	 * Passed to the adapter by reference, so adding here and calling notifyDataSetChanged is how
	 * rows appear.
	 */
	private List<ProductListItemBean> totalBeans = 	// 数据源（请求数据添加）
			new ArrayList<ProductListItemBean>();	
	Button btnSearch;
	/**
	 * Cleared by isShowSearchButton when two or more ids are set; it also selects the panel's
	 * touch mode.
	 */
	boolean searchIsShow=true;
	/**
	 * Overwritten from the intent extras in getintent, so these become null when an extra is
	 * absent.
	 */
	String brand_id = "";//品牌id
	String cate_id = "";//分类id
	String function_id = "";//功效id
	/**
	 * Ordinal of ProductSearchType; defaults to the keyword ordinal when the extra is missing.
	 */
	int type = 0;//类型id
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.sliding_menu_menu2);
		setContentView(R.layout.product_activity_search_result);
		// Fills the @ViewInject fields; this has to happen before initViews, which uses lstView
		// and title_txt.
		ViewUtils.inject(this);
		// Registered before anything else so that the unregister in onDestroy always has a
		// matching registration.
		zhuCeBro();
		imageLoader = ImageLoader.getInstance();
		initViews();
		initOnClickListener();
		
	}

	
	private void getintent(){
		Intent intent = getIntent();
		brand_id = intent.getStringExtra("brand_id");
		cate_id = intent.getStringExtra("cate_id");
		function_id = intent.getStringExtra("function_id");
		type = intent.getIntExtra("type", ProductSearchType.TYPE_KEYWORD.ordinal());
		// Runs after the three ids are read, because it decides the button's visibility from them.
		isShowSearchButton();
	}	

	/**
	 * 初始化侧拉面板
	 * @param searchBundle 参数包
	 */
	private void initSlidingMenu(Bundle searchBundle) {
		slidingMenu = getSlidingMenu();
		// The panel width is given as 260 dp and converted to pixels for this screen's density.
		slidingMenu.setBehindWidth(DensityUtil.dip2px(this, 260));
        slidingMenu.setMode(1);
		// The touch mode depends on whether the search button is shown, so the panel's gesture
		// matches the button.
		if(!searchIsShow){
			slidingMenu.setTouchModeAbove(0);
		}else{
			slidingMenu.setTouchModeAbove(1);
		}
		slidingMenu.setSecondaryMenu(R.layout.sliding_menu_menu2);

		// set the Behind View Fragment
		searchFragment = new ProductSearchFragment();
		searchFragment.setArguments(searchBundle);
		// commitAllowingStateLoss lets the fragment be attached even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, searchFragment).commitAllowingStateLoss();
	}
	
	/***
	 * 设置标题栏标题
	 * @param title
	 */
	public void setTitle(String title) {
		// Looks the title view up again and makes it visible before setting the text; the keyword
		// branch of initViews calls it.
		ScrollingTextView title_txt = (ScrollingTextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText(title);
	}
	
	/***
	 * 设置“返回”图标按钮
	 */
	public void initTitleBackView() {
		View main_reload = findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductSearchResultActivity.this.finish();
			}
		});
	}

	private void initViews() {
		// Reads the extras first; the URL building and the search-button handling below rely on
		// the ids and btnSearch it sets.
		getintent();
		initTitleBackView();

		// 显示产品名称
		if (ActivityUtil.prod_show_name != null) {
			title_txt.setText(ActivityUtil.prod_show_name);
		}
		// Inflated without a parent and made visible only while a request is in progress.
		footerView = LayoutInflater.from(this).inflate(R.layout.bottom_load_layout, null); 
		loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);

		lstView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		adapter = new ProductListAdapter2(totalBeans,true);
		
		// Aliases the adapter's checked-product list, so the checkbox changes made in getView show
		// up in productLists.
		productLists=adapter.productList;
		// The footer is added before setAdapter, which older platform versions require.
		lstView.addFooterView(footerView);
		lstView.setAdapter(adapter);
		lstView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so with 10 items the count is 11 and reaching
				// position 10 loads the next page; the check runs only when the scroll state
				// changes.
				if(view.getLastVisiblePosition()==view.getCount()-1){
					if (!isLoding) {
						initData(false);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}
		});
		
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicking the footer yields a null item, because it was added without data, and
				// is ignored here.
				ProductListItemBean item = (ProductListItemBean) parent.getItemAtPosition(position);
				if (item == null) {
					return;
				}
				Intent intent = new Intent(ProductSearchResultActivity.this, ProductDetail.class);
		    	// Tells the detail screen whether this product is already among the checked ones.
		    	if(productLists.contains(item))
					checkflag=true;
		    	else
		    		checkflag=false;
		    	int flag2=1;
					intent.putExtra("product_id",item.getId());
					intent.putExtra("checkflag",checkflag);
					intent.putExtra("flag2",flag2);
				// 跳转到详情页面，根据需要传值过去
				LogUtils.i(checkflag+"000000000000"+ProductSearchResultActivity.this.productLists.size());
				// The result comes back through onActivityResult with TURNTOXIANGQING.
				startActivityForResult(intent,TURNTOXIANGQING);
			}
		});
		
		
		String baseUrl = "http://api.catalog.example/new/api/index.php/product_api/product_list?";
		String baseUrlName = "http://api.catalog.example/new/api/index.php/search_api/prod_search?keyword=";
		
		//先判断回传的类型
		  ProductSearchType filterType =  ProductSearchType.getValueAtIndex(type);
		
		Bundle searchBundle = new Bundle();
		searchBundle.putString("brand_id", brand_id);
		searchBundle.putString("cate_id", cate_id);
		searchBundle.putString("function_id", function_id);
		// Brand, category and function build the same URL by appending every non-empty id; they
		// differ only in param and in which panel section is hidden. For example, a brand search
		// with brand_id 7 and the other ids empty gives the base URL followed by &brand_id=7.
		switch(filterType){
		
		case TYPE_BRAND:
			param = brand_id;
			url = baseUrl;
			if(function_id != null && !function_id.equals("")){
				url += "tag_id="+function_id;
			}
			if(cate_id != null && !cate_id.equals("")){
				url+="&cate_id="+cate_id;
			}
			if(brand_id != null && !brand_id.equals("")){
				url+="&brand_id="+brand_id;
			}
			searchBundle.putBoolean("isSearchShow", false);
			searchBundle.putBoolean("isBrandShow", false);
			searchBundle.putBoolean("isCategoryShow", true);
			searchBundle.putBoolean("isFunctionShow", true);
			break;
		case TYPE_CATEGORY:
			param = cate_id;
			url = baseUrl;
			if(function_id != null && !function_id.equals("")){
				url += "tag_id="+function_id;
			}
			if(cate_id != null && !cate_id.equals("")){
				url+="&cate_id="+cate_id;
			}
			if(brand_id != null && !brand_id.equals("")){
				url+="&brand_id="+brand_id;
			}
			searchBundle.putBoolean("isSearchShow", false);
			searchBundle.putBoolean("isBrandShow", true);
			searchBundle.putBoolean("isCategoryShow", false);
			searchBundle.putBoolean("isFunctionShow", true);
			break;
		case TYPE_FUNCTION:
			param = function_id;
			url = baseUrl;
			if(function_id != null && !function_id.equals("")){
				url += "tag_id="+function_id;
			}
			if(cate_id != null && !cate_id.equals("")){
				url+="&cate_id="+cate_id;
			}
			if(brand_id != null && !brand_id.equals("")){
				url+="&brand_id="+brand_id;
			}
			searchBundle.putBoolean("isSearchShow", false);
			searchBundle.putBoolean("isBrandShow", true);
			searchBundle.putBoolean("isCategoryShow", true);
			searchBundle.putBoolean("isFunctionShow", false);
			break;
			
		case TYPE_KEYWORD:
			// The keyword becomes the title and is URL-encoded before it is appended to the search
			// URL.
			String keyword = getIntent().getStringExtra("keyword");
			setTitle(keyword);
			searchBundle.putBoolean("isSearchShow", false);
			searchBundle.putBoolean("isBrandShow", true);
			searchBundle.putBoolean("isCategoryShow", true);
			searchBundle.putBoolean("isFunctionShow", true);
		param = URLEncoder.encode(keyword);
		url = baseUrlName + param;
			break;
		}
		
		// The panel is built only after the bundle holds every flag; initData(true) then requests
		// the first page.
		initSlidingMenu(searchBundle);
		initData(true);
		
		// btnSearch was assigned by isShowSearchButton through getintent, so it is set by this
		// point.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		});
		
	}
	
	/**
	 * A refresh starts at offset 0 and replaces the list; otherwise the offset is the number of
	 * items already loaded. With 20 items, for example, start is 20 and row is 10.
	 */
	private void initData(boolean isref) {
		int start = 0;
		if(isref){
			start = 0;
		}else{
			start = totalBeans.size();
		}
		//最终的URL
		url += "&start={0}&row={1}";
		// MessageFormat fills {0} with the offset and {1} with ROW.
		String urlFinal = MessageFormat.format(url, start, ROW);
		HttpUtils httpUtils = new HttpUtils();
		
		// 设置请求网络缓存时间 0ms
		
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		urlFinal=StringUtil.addUrlVersion(this, urlFinal);
		Log.d("mytest", "产品"+urlFinal);
		// The handle is stored so onDestroy can cancel this request.
		dataHandler = httpUtils.send(HttpRequest.HttpMethod.GET, urlFinal,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						isLoding = false;
						footerView.setVisibility(View.GONE);
						loadLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onStart() {
						if (isFirstLoading) {
							loadLayout.setVisibility(View.VISIBLE);
						}
						footerView.setVisibility(View.VISIBLE);
						isLoding = true;
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (isFirstLoading) {
							loadLayout.setVisibility(View.GONE);
						}
						footerView.setVisibility(View.GONE);
						isFirstLoading = false;
						isLoding = false;
						
						if (responseInfo != null && responseInfo.result != null) {
							// Only a response whose code field is "0" counts; each element of data
							// is mapped to a bean with Gson.
							JSONObject json = JSONUtil.strToJson(responseInfo.result);
							if (json != null) {
								if ("0".equals(json.optString("code"))) {
									JSONArray data = json.optJSONArray("data");
									List<ProductListItemBean> beans = new ArrayList<ProductListItemBean>();
									if (data != null) {
										for (int i = 0; i < data.length(); i++) {
										Gson gson = new Gson();
										ProductListItemBean obj = gson.fromJson(data.optJSONObject(i)
																	  .toString(), ProductListItemBean.class);
										beans.add(obj);
										}
										// A refresh empties the shared list before adding the new
										// page, so the first page replaces any old rows.
										if(isref){
											totalBeans.clear();
											adapter.notifyDataSetChanged();
											totalBeans.addAll(beans);
											adapter.notifyDataSetChanged();
										}else{
											totalBeans.addAll(beans);
											adapter.notifyDataSetChanged();
										}
									}
								} else {
									// A non-zero code shows the error layout only when nothing is
									// listed, then returns early.
									if (totalBeans.size() == 0) {
										errorLayout.setVisibility(View.VISIBLE);
									}
									return;
								}
							}
						}
						// Reached after a code-0 response or an unparsable one; for example, an
						// empty first page leaves the list empty and shows the error layout.
						if (totalBeans.size() == 0) {
							errorLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	/**
	 * The button is hidden when at least two of the three ids are non-empty. With brand 3 and
	 * category 5 it is hidden; with only a brand it stays visible. INVISIBLE keeps its space in
	 * the layout.
	 */
	private void isShowSearchButton(){
		btnSearch = (Button) findViewById(R.id.product_btn_search);
		if((brand_id != null && !brand_id.equals("")&&cate_id != null && !cate_id.equals(""))||
				(brand_id != null && !brand_id.equals("")&&function_id != null && !function_id.equals(""))){
			searchIsShow = false;
		}else if((cate_id != null && !cate_id.equals("")&&brand_id != null && !brand_id.equals(""))||
				(cate_id != null && !cate_id.equals("")&&function_id != null && !function_id.equals(""))){
			searchIsShow = false;
		}else if((function_id != null && !function_id.equals("")&&brand_id != null && !brand_id.equals(""))||
				(function_id != null && !function_id.equals("")&&cate_id != null && !cate_id.equals(""))){
			searchIsShow = false;
		}
		if(!searchIsShow){
			btnSearch.setVisibility(View.INVISIBLE);
		}else{
			btnSearch.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	UmsAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	UmsAgent.onPause(this);
    }
    

	@Override
	protected void onDestroy() {
		// Cancelling stops the callbacks from touching views after the activity is gone.
		if (dataHandler != null) {
			dataHandler.cancel();
		}
		// Pairs with the registration made in onCreate.
		unregisterReceiver(broadcastReceiverPSRA);
		super.onDestroy();
	}

	/**
	 * Reads rows from the list it was given and tracks checked rows two ways: by position in
	 * isCheckMap and by bean in productList.
	 */
	class ProductListAdapter2 extends BaseAdapter {
		public ArrayList<ProductListItemBean> productList=new ArrayList<ProductListItemBean>();
		private List<ProductListItemBean> totalBeans;
		private ImageLoader imageloader;
		private boolean isbuy;
		private DisplayImageOptions options;
		/**
		 * Keyed by list position; a key present means that row is checked.
		 */
		Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();;
		// 构造函数
		public ProductListAdapter2(List<ProductListItemBean> beans,boolean isbuy) {
			this.totalBeans = beans;
			this.imageloader = ImageLoader.getInstance();
			this.isbuy=isbuy;
			// A placeholder is shown while loading, images are cached in memory and on disk, and
			// RGB_565 uses half the memory of ARGB_8888.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.white_no)
			.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}

		private class ViewHolder {
			Button buy_btn;
			CheckBox cbChoseProduct;
			private ImageView imgProductIcon;
			private TextView txtProductName;
			private TextView txtProductFunction;
			private TextView txtProductPrice;
			private StartLoadingView ratingBarStars;
			// 正在加载的gif
			private GifView load_img;

		}

		@Override
		public int getCount() {
			return totalBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return totalBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ProductListItemBean bean = totalBeans.get(position);

			final ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag instead of looking up the child
			// views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductSearchResultActivity.this).inflate(R.layout.product_layout_item_list, null);

				holder = new ViewHolder();
				holder.imgProductIcon = (ImageView) convertView.findViewById(R.id.img_product_icon);
				holder.txtProductName = (TextView) convertView.findViewById(R.id.txt_product_name);
				holder.txtProductFunction = (TextView) convertView.findViewById(R.id.txt_product_function);
				holder.txtProductPrice = (TextView) convertView.findViewById(R.id.txt_product_price);
				holder.ratingBarStars = (StartLoadingView) convertView.findViewById(R.id.process);
				holder.buy_btn = (Button) convertView.findViewById(R.id.but_btn);
				holder.load_img = (GifView) convertView.findViewById(R.id.load_img);
				holder.cbChoseProduct = (CheckBox) convertView.findViewById(R.id.cb_choseProduct);
				holder.load_img.setGifImage(R.drawable.anim);
				// The icon carries its GifView as a tag, so the loading callback can hide the
				// spinner using only the view it receives.
				holder.imgProductIcon.setTag(holder.load_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//添加产品，勾选打√的逻辑
			bean.setState(state);
			// Applies the last detail-screen result to the row whose bean id matches, checking or
			// unchecking it in the map and in productList. Because id and state stay set, this
			// repeats on every redraw of that row.
			if(id!=null){
				if(state==false&&id.equals(bean.getId())){
					isCheckMap.remove(position);
					holder.cbChoseProduct.setChecked(false);
					if(productList.contains(bean)) {
						productList.remove(bean);
					}
				}
				else if(state==true&&id.equals(bean.getId())){
					isCheckMap.put(position, true);
					holder.cbChoseProduct.setChecked(true);
					if(!productList.contains(bean)){
						productList.add(bean);
					}
				}
			}
			// The listener is replaced before setChecked below, so those calls fire a listener
			// bound to this row's position and bean.
			holder.cbChoseProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if (isChecked) {
	                	isCheckMap.put(position, isChecked);
	                	if(!productList.contains(bean)) {
							productList.add(bean);
						}
	                }else {
	                	isCheckMap.remove(position);
	                	if(productList.contains(bean)) {
							productList.remove(bean);
						}
	                }
				}
			});
			// The final checkbox state comes from the map, so a recycled view never keeps another
			// row's check.
			if(isCheckMap!=null && isCheckMap.containsKey(position)) {
	        	holder.cbChoseProduct.setChecked(true);
	        	bean.setState(true);
		    } else {
		    	holder.cbChoseProduct.setChecked(false);
		    	bean.setState(false);
		    }
			// The spinner stays visible until the image loads; the completion callback then hides
			// it and shows the bitmap.
			holder.load_img.setVisibility(View.VISIBLE);
			holder.buy_btn.setVisibility(View.GONE);
			imageloader.displayImage(bean.getPic(), holder.imgProductIcon,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
							((ImageView) view).setVisibility(View.VISIBLE);
						}
					});
			// isbuy is true for this screen's adapter, so the buy button appears exactly when the
			// bean has a non-empty buy_url.
			if(isbuy){
				if(bean.getBuy_url().equals("")){
					holder.buy_btn.setVisibility(View.GONE);
				}else{
					holder.buy_btn.setVisibility(View.VISIBLE);
				}
			}else{
				holder.buy_btn.setVisibility(View.GONE);
			}
			holder.buy_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean != null) {
						// Logs the click with the stored login user id, which defaults to empty,
						// and the product id before opening the buy page.
						EventHook.getInstance(ProductSearchResultActivity.this)
								.sendEventMsg(
										"宝贝购买button点击",
										PreferenceUtil
												.getAgency(ProductSearchResultActivity.this)
												.getShared(
														ProductSearchResultActivity.this,
														"login_userid", ""),
										bean.getId());
						Intent intent = new Intent(ProductSearchResultActivity.this, BuyWebActivity.class);
						intent.putExtra("buy_url", bean.getBuy_url());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			});
			holder.txtProductName.setText(bean.getName());
			holder.txtProductFunction.setText("功效: " + bean.getFunction());
			holder.txtProductPrice.setText("参考价:￥" + bean.getPrice());
			
			// The star total is divided by the vote count and then by 5; for example, 18 stars
			// over 4 votes gives 0.9. A count of 0 gives a non-finite float rather than an
			// exception, and 0 is used instead.
			float avgVote = Float.parseFloat(bean.getTotalStarCount())/Float.parseFloat(bean.getStarTimes())/5;
			if(Float.parseFloat(bean.getStarTimes()) == 0){
				holder.ratingBarStars.setSchedule(0);
			}else{
				  holder.ratingBarStars.setSchedule(avgVote);
			}
		 
			 
			return convertView;
		}
	}

    /**
     * The next button passes the checked products and the last broadcast list to the
     * chosen-products screen.
     */
    public void initOnClickListener(){
    	
    	btnProductNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ProductSearchResultActivity.this, ChosedProductActivity.class);
				intent.putExtra("chosedProduct",productLists);
				intent.putExtra("chosedProductBack",backProductListBro);
				startActivityForResult(intent,NEXT_TO_CHOSEDPRODUCTACTIVITY);
			}
		});
    }
    /**
     * Listens for two actions, productback and addproduct; onDestroy unregisters the receiver.
     */
    public void zhuCeBro(){
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.zalnelix.phone.android.makeupsecond.addproduct");
    	intentFilter.addAction("com.zalnelix.phone.android.makeupsecond.productback");
		registerReceiver(broadcastReceiverPSRA, intentFilter);
    }
    private BroadcastReceiver broadcastReceiverPSRA = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // productback replaces the back list with the product extra; addproduct casts the
            // receiving context to Activity and finishes it.
            if (action.equals("com.zalnelix.phone.android.makeupsecond.productback")) {
            	backProductListBro = (ArrayList<ProductListItemBean>) intent.getSerializableExtra("product");
            }if(action.equals("com.zalnelix.phone.android.makeupsecond.addproduct")){
        		((Activity)context).finish();
        	}
        }
    };
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==TURNTOXIANGQING) {
			if(resultCode==RETURNSTATE){
				state = data.getBooleanExtra("state", false);
				id=data.getStringExtra("id");
			}
			adapter.notifyDataSetChanged();
		}
	}
}
