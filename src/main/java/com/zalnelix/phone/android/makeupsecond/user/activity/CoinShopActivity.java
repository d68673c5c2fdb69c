/*
 * Shows a two-tab, pull-to-refresh grid of coin-exchangeable products and coupons, and pages each
 * list from the server ten rows at a time. getProdList builds the request from the current tab,
 * offset and user id. Its callback parses the JSON into prod_list or coupon_list, updates the coin
 * balance label and notifies the bound adapter. The tab clicks, end-of-grid scrolling,
 * pull-to-refresh and onActivityResult all lead into getProdList, which shares sumCount as the
 * paging offset and uses isBoolean and isOver to stop overlapping or exhausted loads. Both
 * adapters start ChangeProductActivity with request code 1, and onActivityResult answers that code
 * by either closing the shop or reloading the current tab.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.bean.CoinCouponBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.CoinProduct;
import com.zalnelix.phone.android.makeupsecond.user.view.PullToRefreshBase;
import com.zalnelix.phone.android.makeupsecond.user.view.PullToRefreshGridView;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币小铺
 * 
 */
public class CoinShopActivity extends BaseActivity {


    /**
     * Pull-to-refresh wrapper; getRefreshableView yields the inner GridView, and its scroll and
     * refresh listeners drive all paging.
     */
    @ViewInject(R.id.product_grid)
    PullToRefreshGridView product_gv;
    /**
     * Full-area loader, shown at request start only while prod_list is empty.
     */
    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;
    /**
     * Shown after an HTTP failure; hidden again at every request start and success.
     */
    @ViewInject(R.id.request_error_layout)
    LinearLayout error_layout;
    /**
     * Coin balance label, refilled from coin_info.elf_coin on every successful response.
     */
    @ViewInject(R.id.coin_count)
    TextView coin_count_tv;
    @ViewInject(R.id.head)
    public static LinearLayout head;
    /**
     * Bottom loader, shown only when a further page is being appended to a non-empty list.
     */
    @ViewInject(R.id.bottom_load)
    LinearLayout prod_bottom_load_layout;
    @ViewInject(R.id.howto_get)
    TextView get_coin;
    @ViewInject(R.id.product_tab)
    TextView product_tab;
    @ViewInject(R.id.coupon_tab)
    TextView coupon_tab;
    
    /**
     * Inner grid of product_gv; its adapter is swapped whenever the tab changes.
     */
    GridView gridview;
    /**
     * Backing list shared by reference with CoinShopAdapter, so clear/addAll followed by
     * notifyDataSetChanged updates the grid.
     */
    ArrayList<CoinProduct> prod_list;
    /**
     * Backing list shared by reference with CoinShopCouponAdapter, filled only while tab_flag is
     * "coupon".
     */
    ArrayList<CoinCouponBean> coupon_list;
    CoinShopAdapter coinAdapter;
    CoinShopCouponAdapter couponAdapter;
    private ImageLoader imageloader;
    private DisplayImageOptions options;
    /**
     * Offset of the next page; a refresh sets it to the list size, and an append adds the page
     * size, e.g. 10 after a refresh, then 20 after one more page of 10.
     */
    int sumCount = 0;
    /**
     * Set when an empty body arrives while the list already has items; blocks scroll paging until
     * a refresh (ref true) clears it.
     */
    boolean isOver = false;
    /**
     * In-flight guard for scroll paging: set before an append request and cleared on every
     * completion path, so a second end-of-grid scroll can't fire a duplicate request.
     */
    boolean isBoolean = false;
    /**
     * Balance forwarded to ChangeProductActivity as "my_coin"; null until the first successful
     * response.
     */
    String my_coin = null;
    /**
     * Either "product" or "coupon"; it picks the endpoint, the JSON array key and the bean type,
     * and is forwarded as the "flag" extra.
     */
    String tab_flag = "product";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coin_shop_layout);
        // Injection must follow setContentView so the @ViewInject fields resolve, and must come
        // before initTitle, which uses get_coin.
        ViewUtils.inject(this);
        initTitle();
        // tab_flag always holds its initial "product" at this point, so the first page of products
        // is always requested from offset 0.
        if(tab_flag.equals("product")){
        	
        	getProdList(true,tab_flag);
        }
        
       initTab();
        initView();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Each tab click clears both lists, restyles the two tabs, issues a refresh for the chosen tab
     * and binds a fresh adapter over the shared list.
     */
    private void initTab(){
    	product_tab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_flag = "product";
				// Emptying both lists removes the old tab's rows and makes onStart show the
				// full-area loader for the new request.
				prod_list.clear();
				coupon_list.clear();
				
				coinAdapter.notifyDataSetChanged();
				product_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
				product_tab.setTextColor(Color.WHITE);
				
				coupon_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
				coupon_tab.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
				
				// The response arrives in a later callback, so the adapter bound just below is in
				// place before onSuccess fills prod_list.
				getProdList(true,tab_flag);
				coinAdapter = new CoinShopAdapter(prod_list);
				gridview.setAdapter(coinAdapter);
				
				// Logs an analytics event with the saved login id, or an empty string when none is
				// stored.
				EventHook.getInstance(CoinShopActivity.this).sendEventMsg("点击金币小铺商品选项", PreferenceUtil.getAgency(CoinShopActivity.this).getShared(CoinShopActivity.this,"login_userid","" ),"");
			}
		});
    	
    	coupon_tab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_flag = "coupon";
				coupon_list.clear();
				prod_list.clear();
				
			
				coinAdapter.notifyDataSetChanged();
				
				coupon_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
				coupon_tab.setTextColor(Color.WHITE);
				
				product_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
				product_tab.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
				// couponAdapter is only created here, so the coupon branch of onSuccess needs this
				// tab to have been clicked first.
				getProdList(true,tab_flag);
				couponAdapter = new CoinShopCouponAdapter(coupon_list);
				gridview.setAdapter(couponAdapter);
				EventHook.getInstance(CoinShopActivity.this).sendEventMsg("点击金币小铺兑换券选项", PreferenceUtil.getAgency(CoinShopActivity.this).getShared(CoinShopActivity.this,"login_userid","" ),"");
			}
		});
    	
    }

    /**
     * Creates the lists and the product adapter, configures image loading, and wires end-of-grid
     * paging and pull-to-refresh to getProdList.
     */
    private void initView() {
        gridview  = product_gv.getRefreshableView();
        // 显示图片的配置
        imageloader = ImageLoader.getInstance();
        // Shows a placeholder while loading, caches in memory and on disk, and decodes as RGB_565,
        // which uses 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.white_no)
        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        
        prod_list = new ArrayList<CoinProduct>();
        coupon_list = new ArrayList<CoinCouponBean>();
        product_gv.setOnScrollListener(new PauseOnScrollListener(imageloader,true,true));
        coinAdapter = new CoinShopAdapter(prod_list);
        gridview.setAdapter(coinAdapter);
        
        product_gv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change; it loads the next page only when the last
                // item is visible (e.g. 10 rows, last visible index 9), no load is in flight and
                // the list isn't marked finished.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !isBoolean && !isOver) {
                    isBoolean = true;
                    getProdList(false,tab_flag);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
        
        product_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
               // A pull-down resets the offset to 0 and clears isOver for whichever tab is
               // current.
               getProdList(true,tab_flag);
            }

            @Override
            public void onLoading() {
                
            }
        });

    }

    /**
     * Sets the title, makes the back button finish the activity, and makes the "how to get coins"
     * text open JifenRule and log an event.
     */
    private void initTitle() {
        
        setTitle("金币小铺");
        ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        get_coin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent tojifen = new Intent(CoinShopActivity.this,JifenRule.class);
				startActivity(tojifen);
				EventHook.getInstance(CoinShopActivity.this).sendEventMsg("如何获得金币", PreferenceUtil.getAgency(CoinShopActivity.this).getShared(CoinShopActivity.this,"login_userid","" ),"");
			}
		});
    }
    


    /**
     * Holds only the most recent request, since each getProdList call overwrites it; onDestroy
     * cancels it.
     */
    HttpHandler<String> prohandler;
    /**
     * 获取兑换商品或兑换券列表
     * @param ref 是否从头刷新
     * @param tab_flag "product" 或 "coupon"
     */
    
    private void getProdList(final boolean ref,final String tab_flag) {
        // Saved login id, or an empty string when no user is stored.
        uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
        // Page size; combined with start to request rows start..start+9.
        int row = 10;

        int start;
        // A refresh starts at 0 and clears isOver; an append starts at sumCount, e.g. 20 after two
        // pages of 10.
        if (ref) {
            start = 0;
            isOver = false;
        } else {
            start = sumCount;
        }
        String url;
        // The tab picks the endpoint; uid, start and row fill the three placeholders.
        if(tab_flag.equals("product")){
        	url = MessageFormat.format("http://api.example/new/api/index.php//exchange_api/exchange_prod_list?uid={0}&start={1}&row={2}", uid, start, row);
        }else{
        	url = MessageFormat.format("http://api.example/new/api/index.php/exchange_api/exchange_coupons_list?uid={0}&start={1}&row={2}", uid, start, row);
        }
        // 20000 ms timeout.
        HttpUtils http = new HttpUtils(20000);
        // 不做http缓存
        http.configCurrentHttpCacheExpiry(0L);
        url = StringUtil.addUrlVersion(getApplicationContext(), url);
        Log.d("mytest", "coinurl==" + url);
        prohandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only prod_list is checked, for both tabs; while it is empty, as after
                        // any tab switch, the full-area loader shows, otherwise only an append
                        // shows the bottom loader.
                        if (prod_list.size() == 0) {
                            loading_layout.setVisibility(View.VISIBLE);
                        } else if (!ref) {
                            prod_bottom_load_layout.setVisibility(View.VISIBLE);
                        }
                        error_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Releases isBoolean so a later scroll can retry, and ends the
                        // pull-to-refresh animation.
                        loading_layout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        isBoolean = false;
                        product_gv.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        loading_layout.setVisibility(View.GONE);
                        prod_bottom_load_layout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);
                        String from_server = result.result;


                        JSONObject jsons = null;
                        String data = null;
                        // A null or empty body takes the else branch below instead of being
                        // parsed.
                        if (from_server != null && !"".equals(from_server)) {
                            
                           
                            try {
                                jsons = new JSONObject(from_server);
                                // A code of "-1" shows a toast, releases the guard and stops the
                                // refresh before any list is touched; isOver isn't set, so
                                // scrolling to the end can request again.
                                if(jsons.getString("code").equals("-1")){
                                	MUToast.makeText(CoinShopActivity.this, "没有更多数据", 1000).show();
                                	isBoolean = false;
                                	product_gv.onRefreshComplete();
                                	return;
                                }
                                
                                // The "data" object carries the tab's array under its own key plus
                                // the coin_info object.
                                jsons = jsons.getJSONObject("data");
                                if(tab_flag.equals("product")){
                                	data= jsons.getJSONArray("exchange_prod_list").toString();
                                }else{
                                	data= jsons.getJSONArray("exchange_coupons_list").toString();
                                }
                                
                                // The balance is both displayed and kept for the exchange screen's
                                // extras.
                                JSONObject object = jsons.getJSONObject("coin_info");
                                my_coin = object.getString("elf_coin");
                                coin_count_tv.setText(my_coin);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            
                            // Both must be set, so a failure before the array was read leaves the
                            // lists and sumCount unchanged.
                            if(jsons != null && data != null){
                            	if(tab_flag.equals("product")){
                            		Gson gson = new Gson();
                            		// Gson parses the array, which is then copied into a fresh
                            		// list.
                            		CoinProduct [] beans = gson.fromJson(data, CoinProduct[].class);
                            		ArrayList<CoinProduct> list = new ArrayList<CoinProduct>();
                            		for(CoinProduct bean:beans){
                            			list.add(bean);
                            		}
                            		
                            		// list is always non-null here; an empty page changes neither
                            		// the list nor sumCount.
                            		if (null != list && list.size() > 0) {
                            			 // An append adds to the shared list (sumCount 10 plus a
                            			 // page of 10 gives 20); a refresh replaces it and sets
                            			 // sumCount to the new size.
                            			 if (!ref) {
                            				 prod_list.addAll(list);
                            				 coinAdapter.notifyDataSetChanged();
                                               sumCount += list.size();
                                         } else {
                                        	 prod_list.clear();
                                        	 prod_list.addAll(list);
                                        	 coinAdapter.notifyDataSetChanged();
                                             sumCount = prod_list.size();
                                         }
                            		}
                            	}else{
                            		Gson gson = new Gson();
                            		// Same flow as the product branch, but writes coupon_list and
                            		// notifies couponAdapter.
                            		CoinCouponBean [] beans = gson.fromJson(data, CoinCouponBean[].class);
                            		ArrayList<CoinCouponBean> list = new ArrayList<CoinCouponBean>();
                            		for(CoinCouponBean bean:beans){
                            			list.add(bean);
                            		}
                            		
                            		if (null != list && list.size() > 0) {
                            			 // sumCount is shared between tabs; every tab click
                            			 // refreshes, which resets it to the new tab's list size.
                            			 if (!ref) {
                            				 coupon_list.addAll(list);
                            				 couponAdapter.notifyDataSetChanged();
                                               sumCount += list.size();
                                         } else {
                                        	 coupon_list.clear();
                                        	 coupon_list.addAll(list);
                                        	 couponAdapter.notifyDataSetChanged();
                                             sumCount = coupon_list.size();
                                         }
                            		}
                            		
                            	}
                            }

                        } else {
                            // 查询不到产品时
                        	
                        	if(tab_flag.equals("product")){
                        		// An empty body with rows already shown marks the list finished
                        		// and returns; with an empty list it falls through without setting
                        		// isOver, so scrolling can still request.
                        		if (prod_list.size() > 0) {
                                    isOver = true;
                                    isBoolean = false;
                                    product_gv.onRefreshComplete();
                                    Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
                                    return ;
                                } 
                        	}else{
                        		// Same end-of-data handling as above, applied to coupon_list.
                        		if (coupon_list.size() > 0) {
                                    isOver = true;
                                    isBoolean = false;
                                    product_gv.onRefreshComplete();
                                    Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
                                    return ;
                                } 
                        	}
                            
                        }

                        // Common completion for every success path that didn't return early:
                        // release the scroll guard and end the refresh animation.
                        isBoolean = false;
                        product_gv.onRefreshComplete();
                    }
                });
    }
    
    
    /**
     * Treats addTime as seconds since the epoch, multiplies by 1000 for Date's milliseconds and
     * formats it as yyyy/MM/dd in the default time zone, e.g. "86400" gives 1970/01/02 in UTC; any
     * failure, such as non-numeric or null input, is logged and the input is returned unchanged.
     */
    public String getFormatedAddTime(String addTime) {
        String result = addTime;
        try {
            Date date = new Date(Long.parseLong(addTime) * 1000);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
            result = sf.format(date);
        } catch (Exception e) {
            Logger.e("格式化时间出错, addTime=" + addTime, e);
        }
        return result;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from either adapter's exchange button.
		if(requestCode == 1){
			// Result 1 broadcasts MainActivity.BROCHANGEBACK and closes the shop; any other result
			// reloads the current tab from offset 0.
			if(resultCode == 1){
				Log.d("mytest", "zhixng");
				Intent intent = new Intent(MainActivity.BROCHANGEBACK);
				sendBroadcast(intent);
				finish();
			}else{
				if(tab_flag.equals("product")){
					getProdList(true,"product");
				}else{
					getProdList(true,"coupon");
				}
			}
		}
	}
    
    

    
    /**
     * Renders product rows from the shared prod_list reference; a new instance is bound on each
     * switch to the product tab.
     */
    class CoinShopAdapter extends BaseAdapter{
        
        
        ArrayList<CoinProduct> list;
       
        
        public CoinShopAdapter(ArrayList<CoinProduct> list){
            this.list = list;
          
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh ;
            // Row reuse: a new row is inflated and its views cached in a ViewHolder tag; a
            // recycled row reuses that holder.
            if(convertView == null){
                vh = new  ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.coin_shop_item, null);
                vh.prod_img = (ImageView) convertView.findViewById(R.id.product_img);
                vh.rest_count = (TextView) convertView.findViewById(R.id.rest_count);
                vh.prite_tv = (TextView) convertView.findViewById(R.id.prite_tv);
                vh.change_btn = (Button) convertView.findViewById(R.id.change_btn);
                vh.load_image = (GifView) convertView.findViewById(R.id.load_image);
                vh.framelayout = (FrameLayout) convertView.findViewById(R.id.product_framelayout);
                // The GIF loader is stored as the image view's tag so the image callback can hide
                // the spinner of the row that actually received the bitmap.
                vh.load_image.setGifImage(R.drawable.anim);
                vh.prod_img.setTag(vh.load_image);
                
                vh.coupons_value = (TextView) convertView.findViewById(R.id.coupon_values);
                vh.start_time = (TextView) convertView.findViewById(R.id.start_time);
                vh.end_time = (TextView) convertView.findViewById(R.id.end_time);
                vh.use_flag = (TextView) convertView.findViewById(R.id.coupon_flag);
                vh.coupon_linear = (LinearLayout) convertView.findViewById(R.id.coupun_linear);
                vh.coin_linear = (LinearLayout) convertView.findViewById(R.id.coin_linear);
                vh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                convertView.setTag(vh);
                
            }else{
               vh = (ViewHolder) convertView.getTag();
            }
            
            // Visibility is reset on every bind because recycled rows keep their previous state;
            // product rows hide the coupon block and show the image frame and spinner.
            vh.coupon_linear.setVisibility(View.GONE);
            vh.framelayout.setVisibility(View.VISIBLE);
            vh.load_image.setVisibility(View.VISIBLE);
            final CoinProduct bean = list.get(position);
            
            
            // On completion the spinner found through the view's tag is hidden and the bitmap
            // shown; on any other outcome the spinner stays visible.
            imageloader.displayImage(bean.getProd_pic(), vh.prod_img,options,new SimpleImageLoadingListener(){

            	@Override
            	public void onLoadingComplete(String imageUri, View view,
            			Bitmap loadedImage) {
            		super.onLoadingComplete(imageUri, view, loadedImage);
            		 ((GifView)view.getTag()).setVisibility(View.GONE);
                	((ImageView)view).setImageBitmap(loadedImage);
                	((ImageView)view).setVisibility(View.VISIBLE);
            	}
            	
            });
            
            // ex_flag "0" gets the grey button; any other value gets the red one.
            if(bean.getEx_flag().equals("0")){
            	vh.change_btn.setBackgroundResource(R.drawable.change_btn_grey);
            }else{
            	vh.change_btn.setBackgroundResource(R.drawable.chang_btn_red);
            }
            
            // Tapping the coin area opens ProductDetail with the item's prod_id.
            vh.coin_linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(CoinShopActivity.this, ProductDetail.class);
			        intent.putExtra("product_id", bean.prod_id );
			        startActivity(intent);
				}
			});
            // For ex_flag "0", a toast appears only when already_order_num and exchange_max are
            // equal strings (e.g. "3" and "3"); any other flag logs an event and opens
            // ChangeProductActivity for request code 1.
            vh.change_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(bean.getEx_flag().equals("0")){
						if(bean.getAlready_order_num().equals(bean.getExchange_max())){
							MyToast.makeText(CoinShopActivity.this, "你已达到该商品本月的兑换上限，下个月才能继续兑换哦！", 1000).show();
						}
					}else{
						EventHook.getInstance(CoinShopActivity.this).sendEventMsg("点击去兑换指定商品", PreferenceUtil.getAgency(CoinShopActivity.this).getShared(CoinShopActivity.this,"login_userid","" ),bean.getProd_id());
						Intent intent = new Intent(CoinShopActivity.this,ChangeProductActivity.class);
						intent.putExtra("prod_id", bean.getProd_id());
						intent.putExtra("my_coin", my_coin);
						intent.putExtra("flag", tab_flag);
						startActivityForResult(intent, 1);
					}
					
				}
			});
            
            // Remaining count, coin price and name are copied as strings.
            vh.rest_count.setText(bean.getExchange_num());
            vh.prite_tv.setText(bean.getExchange_value());
            vh.name_tv.setText(bean.getProd_name());
            
            return convertView;
        }
        
       /**
        * Cached row views, created once per inflated row and stored as the row's tag.
        */
       class ViewHolder{
       	  
       	    ImageView prod_img;
       	    TextView rest_count;
       	    TextView prite_tv;
       	    Button change_btn;
       	    GifView load_image;
       	    LinearLayout coupon_linear;
       	    TextView coupons_value;
       	    TextView use_flag;
       	    TextView start_time;
       	    TextView end_time;
       	    FrameLayout framelayout;
       	    LinearLayout coin_linear;
       	    TextView name_tv;
       }
        
    }
    
    /**
     * Renders coupon rows from the shared coupon_list in the same item layout, showing the coupon
     * block instead of the product image frame.
     */
    class CoinShopCouponAdapter extends BaseAdapter{
        
        
        ArrayList<CoinCouponBean> list;
       
        
        public CoinShopCouponAdapter(ArrayList<CoinCouponBean> list){
            this.list = list;
          
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh ;
            // Same inflate-or-reuse pattern as the product adapter, with its own holder type.
            if(convertView == null){
                vh = new  ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.coin_shop_item, null);
                vh.rest_count = (TextView) convertView.findViewById(R.id.rest_count);
                vh.prite_tv = (TextView) convertView.findViewById(R.id.prite_tv);
                vh.change_btn = (Button) convertView.findViewById(R.id.change_btn);
                
                vh.coupons_value = (TextView) convertView.findViewById(R.id.coupon_values);
                vh.start_time = (TextView) convertView.findViewById(R.id.start_time);
                vh.end_time = (TextView) convertView.findViewById(R.id.end_time);
                vh.use_flag = (TextView) convertView.findViewById(R.id.coupon_flag);
                vh.coupon_linear = (LinearLayout) convertView.findViewById(R.id.coupun_linear);
                vh.framelayout = (FrameLayout) convertView.findViewById(R.id.product_framelayout);
                vh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
               
                convertView.setTag(vh);
                
            }else{
               vh = (ViewHolder) convertView.getTag();
            }
            
             vh.coupon_linear.setVisibility(View.GONE);
             vh.framelayout.setVisibility(View.VISIBLE);
            final CoinCouponBean bean = list.get(position);
            // Coupon rows show the coupon block and hide the product image frame; this is set on
            // every bind because rows are recycled.
            vh.coupon_linear.setVisibility(View.VISIBLE);
            vh.framelayout.setVisibility(View.GONE);
            
            // Same button colouring rule as product rows: "0" is grey, anything else red.
            if(bean.getEx_flag().equals("0")){
            	vh.change_btn.setBackgroundResource(R.drawable.change_btn_grey);
            }else{
            	vh.change_btn.setBackgroundResource(R.drawable.chang_btn_red);
            }
            
            vh.coupons_value.setText(bean.coupons_pic_value);
            vh.use_flag.setText(bean.status);
            // The start date is followed by "-" so that it reads as a range with the end date next
            // to it.
            vh.start_time.setText(getFormatedAddTime(bean.coupons_start_time)+"-");
            vh.end_time.setText(getFormatedAddTime(bean.coupons_end_time));
            
            vh.change_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Here the limit check applies to ex_flag "2" and compares numbers, so already
					// 3 and max 3 gives a toast while 2 and 3 does nothing; every other flag,
					// including "0", opens the exchange screen.
					if(bean.getEx_flag().equals("2")){
						int already = Integer.parseInt(bean.getAlready_order_num());
						int max = Integer.parseInt(bean.getExchange_max());
						if(already>=max){
							MyToast.makeText(CoinShopActivity.this, "你已达到该商品本月的兑换上限，下个月才能继续兑换哦！", 1000).show();
						}
					}else{
						EventHook.getInstance(CoinShopActivity.this).sendEventMsg("点击去兑换指定商品", PreferenceUtil.getAgency(CoinShopActivity.this).getShared(CoinShopActivity.this,"login_userid","" ),bean.getProd_id());
						Intent intent = new Intent(CoinShopActivity.this,ChangeProductActivity.class);
		  				intent.putExtra("prod_id", bean.getProd_id());
		  				intent.putExtra("my_coin", my_coin);
		  				intent.putExtra("flag", tab_flag);
		  				startActivityForResult(intent, 1);
					}
				}
			});
            
            // Remaining count, coin price and name are filled the same way as in product rows.
            vh.rest_count.setText(bean.getExchange_num());
            vh.prite_tv.setText(bean.getExchange_value());
            vh.name_tv.setText(bean.getProd_name());
            
            return convertView;
        }
        
       /**
        * Cached coupon row views; there are no image or spinner fields because coupon rows hide
        * the image frame.
        */
       class ViewHolder{
       	  
       	    TextView rest_count;
       	    TextView prite_tv;
       	    Button change_btn;
       	    LinearLayout coupon_linear;
       	    TextView coupons_value;
       	    TextView use_flag;
       	    TextView start_time;
       	    TextView end_time;
       	    FrameLayout framelayout;
       	    TextView name_tv;
       }
        
    }

    @Override
    protected void onDestroy() {
        // Cancels the most recent request before the views are torn down; earlier requests were
        // already replaced in prohandler.
        if(prohandler != null){
            prohandler.cancel();
        }
        super.onDestroy();
    }
    
}
