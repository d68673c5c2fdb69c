/*
 * Loads the list of effect tags shown on one pager page and binds it to ProductFunctionAdapter.
 * The brand, category and tag ids are read from the fragment arguments when the view is created
 * and again on each setUserVisibleHint. initData then builds the tag-list query from the ids that
 * are present and sends a GET with xUtils. Its callback shows the loading layout on start. On
 * failure, or on a bad or non-zero-code response, it shows the error layout; otherwise it maps
 * each "data" entry with Gson.
 */
package com.zalnelix.phone.android.makeupsecond.product.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.fragment.BaseFragment;
import com.zalnelix.phone.android.makeupsecond.product.adapter.ProductFunctionAdapter;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductFunctionBean;
import com.zalnelix.phone.android.makeupsecond.product.common.UrlConfig;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFunctionFragment extends BaseFragment {
	private View fragmentView;
	private LinearLayout loadLayout;
	private LinearLayout errorLayout;
	private ListView lstViewFunction;
	/**
	 * Only written, set to true after a response arrives. It does not stop later reloads.
	 */
	private boolean isLoadFinsh = false;
	String brand_id = "";
	String cate_id = "";
	String function_id="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.product_fragment_function,
				null);
		// The ids must be in place before initData runs. getArguments() is used without a null
		// check, so arguments are required.
		myGetArguments();
		initViews();
		return fragmentView;
	}
	
	private void myGetArguments() {
		Bundle bundle = getArguments();
		brand_id = bundle.getString("brand_id");
		cate_id = bundle.getString("cate_id");
		function_id = bundle.getString("function_id");
	}

	private void initViews() {
		loadLayout = (LinearLayout) fragmentView
				.findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) fragmentView
				.findViewById(R.id.request_error_layout);
		lstViewFunction = (ListView) fragmentView
				.findViewById(R.id.lstView_function);
	}

	/**
	 * Fires on both showing and hiding, and each call sends a new request and replaces the
	 * adapter.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		myGetArguments();
		initData();
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		// Setting both the current and default cache expiry to zero means the tag list is always
		// fetched fresh.
		httpUtils.configDefaultHttpCacheExpiry(0);
		String url = UrlConfig.MAKEUP_PRODUCT_FUNCTION_LIST_URL + "?";
		// Parameters are appended in the order tag, category, brand. For example, cate_id "7"
		// alone gives "tag_list?&cate_id=7", and tag "1" with brand "9" gives
		// "tag_list?tag_id=1&brand_id=9".
		if (function_id != null && !function_id.equals("")) {
			url += "tag_id=" + function_id;
		}
		if (cate_id != null && !cate_id.equals("")) {
			url += "&cate_id=" + cate_id;
		}
		if (brand_id != null && !brand_id.equals("")) {
			url += "&brand_id=" + brand_id;
		}
		url = StringUtil.addUrlVersion(getActivity(), url);
		Log.d("mytest", "gongsiaode --" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart() {
				loadLayout.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				// Unlike the category page, the flag is set after the spinner is hidden. Either
				// order leads to the same result here.
				loadLayout.setVisibility(View.GONE);
				isLoadFinsh = true;
				if (resultInfo != null && resultInfo.result != null) {
					JSONObject json = JSONUtil.strToJson(resultInfo.result);
					if (json != null) {
						// Only the string "0" counts as success. Any other code, including a
						// missing one, shows the error layout instead of a list.
						if ("0".equals(json.optString("code"))) {
							JSONArray jsonArray = json.optJSONArray("data");
							List<ProductFunctionBean> lists = new ArrayList<ProductFunctionBean>();
							// A missing "data" array leaves an empty list, so the page shows no
							// rows rather than the error layout.
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									ProductFunctionBean productFunctionBean;
									Gson gson = new Gson();
									productFunctionBean = gson
											.fromJson(jsonArray
													.optJSONObject(i)
													.toString(),
													ProductFunctionBean.class);
									lists.add(productFunctionBean);
								}
							}
							// The adapter receives the brand and category ids as the filters to
							// carry forward. The current tag id is not passed.
							ProductFunctionAdapter productFunctionAdapter = new ProductFunctionAdapter(
									getActivity(), lists, brand_id,cate_id);
							lstViewFunction.setAdapter(productFunctionAdapter);
						} else {
							errorLayout.setVisibility(View.VISIBLE);
						}
					} else {
						errorLayout.setVisibility(View.VISIBLE);
					}
				} else {
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
