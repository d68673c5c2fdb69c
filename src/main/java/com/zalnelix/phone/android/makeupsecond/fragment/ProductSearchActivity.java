/*
 * Shows a product search screen: a keyword box above a swipeable pager of brand, function and
 * category tabs. initViews builds the three fragments in that order. Each carries its tab title
 * under "name" plus the three id strings, and all go into the shared fragments list that
 * ProductPagerAdapter serves pages and titles from. A keyword submitted from the keyboard or the
 * search icon goes through doSearch to the result screen. The back button returns a fixed result
 * code, and a broadcast with the addproduct action closes the screen once onResume has registered
 * the receiver.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.index.activity.ArticalWriteActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.makeupsecond.product.fragment.ProductBrandFragment;
import com.zalnelix.phone.android.makeupsecond.product.fragment.ProductCategoryFragment;
import com.zalnelix.phone.android.makeupsecond.product.fragment.ProductFunctionFragment;
import com.zalnelix.phone.android.makeupsecond.product.view.PagerSlidingTabStrip;
import com.zalnelix.phone.android.makeupsecond.util.DensityUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ProductSearchActivity extends FragmentActivity {
	private ImageButton btnBackQuiteProduct;

	/** 从PSA跳回去的状态码 */
	public static final int BACK_TO_ARTICALWRITEACTIVITY = 8979;
	/** 从ProductSearchActivity添加了产品后再进入ProductSearchActivity时状态码的请求码 */
	public static final int ADDPRODUCT_TO_PRODUCTSEARCHACTIVITY = 111;

	/** 已选择的产品列表 */
	private ArrayList<ProductListItemBean> existlProductList = new ArrayList<ProductListItemBean>();
	private ViewPager viewPager;
	/** 精特效显示 */
	private PagerSlidingTabStrip tabs;
	/** 装载 分类 品牌 功效 的List */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/** 输入框 */
	private EditText editTextSearch;
	/** 请求码 */
	public static final int REQ_SEARCH_RESULT = 1000;
	/** 向片段传递的值 */
	String brand_id = "", cate_id = "", function_id = "";
	/** 显隐标记 */
	boolean isSearchShow = true, isBrandShow = true, isCategoryShow = true,
			isFunctionShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_activity_serch);
		ViewUtils.inject(this);

		btnBackQuiteProduct = (ImageButton) findViewById(R.id.btn_backQuiteProduct);
		init();

		// Runs after the button lookup above, because it dereferences btnBackQuiteProduct.
		initOnClickListener();

	}

	private void init() {
		initViews();
	}

	private void initViews() {
		View layouSearch = findViewById(R.id.layout_search);
		layouSearch.setVisibility(isSearchShow ? View.VISIBLE : View.GONE);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ImageView imgSearch = (ImageView) findViewById(R.id.img_search_product);
		editTextSearch = (EditText) findViewById(R.id.product_edtText_search);;
		// Makes the keyboard offer a search action. The listener below treats search, go, next and
		// done alike, so any of those keys submits.
		editTextSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editTextSearch.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		editTextSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the action so the editor does no default handling; any
				// other action id returns false and is left to the framework.
				if (EditorInfo.IME_ACTION_SEARCH == actionId
						|| EditorInfo.IME_ACTION_GO == actionId
						|| EditorInfo.IME_ACTION_NEXT == actionId
						|| EditorInfo.IME_ACTION_DONE == actionId) {
					doSearch();
					return true;
				} else {
					return false;
				}
			}

		});
		imgSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doSearch();
			}

		});
		// Each tab fragment gets its title under "name", which getPageTitle reads back, plus the
		// three ids.
		if (isBrandShow) {
			Fragment brandFragment = new ProductBrandFragment();
			Bundle putBundle = new Bundle();
			putBundle.putString("name", "品牌");
			putBundle.putString("brand_id", brand_id);
			putBundle.putString("cate_id", cate_id);
			putBundle.putString("function_id", function_id);
			brandFragment.setArguments(putBundle);
			fragments.add(brandFragment);
		}

		if (isFunctionShow) {
			Fragment functionFragment = new ProductFunctionFragment();
			Bundle putBundle = new Bundle();
			putBundle.putString("name", "功效");
			putBundle.putString("brand_id", brand_id);
			putBundle.putString("cate_id", cate_id);
			putBundle.putString("function_id", function_id);
			functionFragment.setArguments(putBundle);
			fragments.add(functionFragment);
		}
		if (isCategoryShow) {
			Fragment categoryFragment = new ProductCategoryFragment();
			Bundle putBundle = new Bundle();
			putBundle.putString("name", "分类");
			putBundle.putString("brand_id", brand_id);
			putBundle.putString("cate_id", cate_id);
			putBundle.putString("function_id", function_id);
			categoryFragment.setArguments(putBundle);
			fragments.add(categoryFragment);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager_search);
		// The limit counts pages on each side of the current one and here equals the page count,
		// so with three tabs every fragment stays alive while swiping.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new PagerChangeListener());
		tabs.setViewPager(viewPager);
		tabs.setIndicatorColor(0xFFFF88D4);
		tabs.setTabTextSelectColor(0xFFFF88D4);
		tabs.setTextSize(DensityUtil.sp2px(this, 18));

	}

	/**
	 * 执行搜索
	 */
	private void doSearch() {
		String keyword = editTextSearch.getText().toString();
		// TextUtils.isEmpty only rejects a zero-length string, so a keyword of only spaces, such
		// as "  ", is still sent.
		if (!TextUtils.isEmpty(keyword)) {
			Intent intent = new Intent(ProductSearchActivity.this,
					ProductSearchResultActivity.class);
			// The search type travels as the enum's ordinal, so the receiving screen must map the
			// int back using the same enum order.
			intent.putExtra("type", ProductSearchType.TYPE_KEYWORD.ordinal());
			intent.putExtra("keyword", keyword);
			// Started for result with REQ_SEARCH_RESULT (1000) so a returned result can be matched
			// to this request.
			startActivityForResult(intent, REQ_SEARCH_RESULT);
		} else {
			MUToast.makeText(ProductSearchActivity.this, "请输入关键字",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every callback is empty, so page changes trigger nothing in this activity.
	 */
	static private class PagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}

	}

	/**
	 * Non-static because it reads the activity's fragments list; it returns the pre-built
	 * instances rather than creating a fragment per position.
	 */
	private class ProductPagerAdapter extends FragmentPagerAdapter {

		public ProductPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title comes from the "name" argument set in initViews; for example, position 0
			// gives the brand tab's title.
			return fragments.get(position).getArguments().getString("name");
		}

	}

	public void initOnClickListener() {
		btnBackQuiteProduct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The caller receives result code 8979 (BACK_TO_ARTICALWRITEACTIVITY) with an
				// intent naming ArticalWriteActivity, and then this screen closes.
				Intent intent = new Intent(ProductSearchActivity.this,
						ArticalWriteActivity.class);
				setResult(BACK_TO_ARTICALWRITEACTIVITY, intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens only for the addproduct action; unregisterReceiver is called in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnelix.phone.android.makeupsecond.addproduct");
		registerReceiver(broadcastReceiverPSA, filter);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiverPSA);
	};

	/**
	 * For a receiver registered through an activity, the Context passed to onReceive is that
	 * activity, so the cast holds and the broadcast closes this search screen.
	 */
	private BroadcastReceiver broadcastReceiverPSA = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity) context).finish();
		}
	};

}
