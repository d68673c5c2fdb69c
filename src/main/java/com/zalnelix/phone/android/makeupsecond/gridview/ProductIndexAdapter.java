package com.zalnelix.phone.android.makeupsecond.gridview;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;

import java.util.List;

/**
 * 收藏产品的网格：和收藏文章的网格一样，每项显示产品的图片（alObjects中的IndexGridItemEntity）
 */
public class ProductIndexAdapter extends IndexAdapter {

	public ProductIndexAdapter(List<ProductListItemBean> products, Context context, LayoutInflater inflater) {
		super(null, context, inflater);
	}
}
