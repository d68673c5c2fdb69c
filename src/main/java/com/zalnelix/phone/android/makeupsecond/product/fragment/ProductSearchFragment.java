/*
 * Builds a search page with an optional keyword box above a tabbed pager of brand, effect and
 * category pages. It reads the shared filter ids and four visibility flags from its arguments.
 * Then it creates a child fragment with a copied argument bundle for each enabled tab and feeds
 * them to a FragmentPagerAdapter and the tab strip. A keyword search opens
 * ProductSearchResultActivity with the keyword and the ordinal of TYPE_KEYWORD. An empty keyword
 * only shows a toast.
 */
package com.zalnelix.phone.android.makeupsecond.product.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.fragment.BaseFragment;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.makeupsecond.product.view.PagerSlidingTabStrip;
import com.zalnelix.phone.android.makeupsecond.util.DensityUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchFragment extends BaseFragment {
	private View fragmentView;
	private EditText editTextSearch;
	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	/**
	 * The shared list of pages. The pager adapter reads its count, items and titles straight from
	 * this list, so it must be filled before the adapter is set.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	String brand_id = null;
	String cate_id = null;
	String function_id = null;
	/**
	 * Bundle.getBoolean gives false for a missing key, so any flag that is not supplied hides that
	 * part.
	 */
	boolean isSearchShow, isBrandShow, isCategoryShow, isFunctionShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater
				.inflate(R.layout.product_fragment_serch, null);
		// Arguments must be read first, because initViews uses the visibility flags and ids. A
		// fragment with no arguments fails here.
		getBjndle();
		init();
		return fragmentView;
	}

	private void getBjndle() {
		Bundle bundle = getArguments();
		brand_id = bundle.getString("brand_id");
		cate_id = bundle.getString("cate_id");
		function_id = bundle.getString("function_id");
		isSearchShow = bundle.getBoolean("isSearchShow");
		isBrandShow = bundle.getBoolean("isBrandShow");
		isCategoryShow = bundle.getBoolean("isCategoryShow");
		isFunctionShow = bundle.getBoolean("isFunctionShow");
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		View layouSearch = fragmentView.findViewById(R.id.layout_search);
		layouSearch.setVisibility(isSearchShow ? View.VISIBLE : View.GONE);

		tabs = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.tabs);
		ImageView imgSearch = (ImageView) fragmentView
				.findViewById(R.id.img_search_product);
		editTextSearch = (EditText) fragmentView
				.findViewById(R.id.product_edtText_search);
		// The keyboard shows a search action on a single-line text field.
		editTextSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editTextSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		editTextSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Search, Go, Next and Done all start a search and return true to consume
						// the event. Other actions return false and get default handling.
						if (EditorInfo.IME_ACTION_SEARCH == actionId
								|| EditorInfo.IME_ACTION_GO == actionId
								|| EditorInfo.IME_ACTION_NEXT == actionId
								|| EditorInfo.IME_ACTION_DONE == actionId) {
							doSearch();
							handled = true;
						}
						return handled;
					}
				});
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});

		// Cleared because the list is a field and onCreateView can run again. Without this, pages
		// would be added a second time.
		fragments.clear();
		// Pages are added in the order brand, effect, category. Each bundle copies the three ids
		// and sets "name", which getPageTitle uses as the tab label.
		if (isBrandShow) {
			Fragment fragment = new ProductBrandFragment();
			Bundle bundle = new Bundle();
			bundle.putString("name", "品牌");
			bundle.putString("brand_id", brand_id);
			bundle.putString("cate_id", cate_id);
			bundle.putString("function_id", function_id);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		if (isFunctionShow) {
			Fragment functionFragment = new ProductFunctionFragment();
			Bundle bundle = new Bundle();
			bundle.putString("name", "功效");
			bundle.putString("brand_id", brand_id);
			bundle.putString("cate_id", cate_id);
			bundle.putString("function_id", function_id);
			functionFragment.setArguments(bundle);
			fragments.add(functionFragment);
		}

		if (isCategoryShow) {
			Fragment categoryFragment = new ProductCategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString("name", "分类");
			bundle.putString("brand_id", brand_id);
			bundle.putString("cate_id", cate_id);
			bundle.putString("function_id", function_id);
			categoryFragment.setArguments(bundle);
			fragments.add(categoryFragment);
		}
		viewPager = (ViewPager) fragmentView.findViewById(R.id.viewPager_search);
		
		// The offscreen limit equals the page count, so every enabled page stays alive once the
		// user reaches it.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager
				.setAdapter(new ProductPagerAdapter(getFragmentManager()));
		viewPager.setOnPageChangeListener(new PagerChangeListener());

		tabs.setViewPager(viewPager);
		// Both colors have alpha ff, so the indicator and selected tab text are fully opaque.
		tabs.setIndicatorColor(0xffff88d4);
		tabs.setTabTextSelectColor(0xffff88d4);
		// An 18sp size is turned into pixels for the current screen density before it is passed to
		// the tab strip.
		tabs.setTextSize(DensityUtil.sp2px(getActivity(),18));
	}

	private void doSearch() {
		// The text is not trimmed, so a keyword made only of spaces passes the TextUtils.isEmpty
		// check and is searched.
		String keyword = editTextSearch.getText().toString();

		if (!TextUtils.isEmpty(keyword)) {
			Intent intent = new Intent(getActivity(),
					ProductSearchResultActivity.class);
			// The search type is sent as its enum ordinal, so the result screen must read it back
			// using the same enum order.
			intent.putExtra("type", ProductSearchType.TYPE_KEYWORD.ordinal());
			intent.putExtra("keyword", keyword);
			startActivity(intent);
		} else {
			MUToast.makeText(getActivity(), "请输入关键字", MUToast.LENGTH_SHORT)
					.show();
		}
	}

	private class ProductPagerAdapter extends FragmentPagerAdapter {

		public ProductPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title comes from the "name" argument set for each page, so every fragment in the
			// list needs that key.
			return fragments.get(position).getArguments().getString("name");
		}

	}

	/**
	 * Every callback is empty, so page changes have no effect here.
	 */
	private static class PagerChangeListener implements ViewPager.OnPageChangeListener {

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
}
