/*
 * Lists product functions by name and launches ProductSearchResultActivity for the one tapped.
 * Each search carries the tapped function's id, together with the brand and category ids given to
 * the constructor. The function name is stored in ActivityUtil.prod_show_name before the launch.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductFunctionBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;

import java.util.List;

public class ProductFunctionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Overwritten on every getView call and only meaningful within that call; each row's own tag
	 * keeps its TextView for reuse.
	 */
	private TextView txt;
	private List<ProductFunctionBean> beans;
	private String bid = "";
	private String cid = "";

	public ProductFunctionAdapter(Context context, List<ProductFunctionBean> beans, String brand_id, String cate_id) {
		super();
		this.beans = beans;
		this.context = context;
		bid = brand_id;
		cid = cate_id;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_item_list_function, null);
			txt = (TextView) convertView.findViewById(R.id.product_txt_item_list_function);
			convertView.setTag(txt);
		} else {
			txt = (TextView) convertView.getTag();
		}
		// Captured as final, so the click listener set below uses this position's bean.
		final ProductFunctionBean bean = beans.get(position);
		txt.setText(bean.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.prod_show_name = bean.getName();
				Intent intent = new Intent(context, ProductSearchResultActivity.class);
				// The search type is sent as its enum ordinal, an int, next to the function id and
				// the constructor's brand and category ids.
				intent.putExtra("type", ProductSearchType.TYPE_FUNCTION.ordinal());
				intent.putExtra("function_id", bean.getId());
				intent.putExtra("brand_id", bid);
				intent.putExtra("cate_id", cid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself, while getItemId returns the position.
		return beans.get(position);
	}

	@Override
	public int getCount() {
		return beans.size();
	}
}
