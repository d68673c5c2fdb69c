/*
 * Shows product categories in an expandable list. Each title row has the category's icon and name,
 * and each content row is a nested ListView of that category's subcategories. The titles and the
 * outer ListView are handed to ExpandableListItemAdapter along with the layout ids. Tapping a
 * subcategory records its name in ActivityUtil.prod_show_name, then launches
 * ProductSearchResultActivity for it with the constructor's brand and function ids attached.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductCategoryBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductCategoryAdapter extends ExpandableListItemAdapter<ProductCategoryBean> {

	private List<ProductCategoryBean> beans;
	private Context context;
	/**
	 * Static, so it is shared by every instance; it only holds the nested list most recently bound
	 * by getContentView.
	 */
	private static ListView lstView;
	private String bid = "";
	private String fid = "";
	ImageLoader imageloader;

	public ProductCategoryAdapter(Context context, List<ProductCategoryBean> items, ListView listView, String bid, String fid) {
		super(context, R.layout.product_item_list_brand, R.id.product_layout_title_brand, R.id.product_layout_content_brand, items, listView);
		this.context = context;
		this.beans = items;
		imageloader = ImageLoader.getInstance();
		this.bid = bid;
		this.fid = fid;
	}

	@Override
	public View getTitleView(int position, View convertView, ViewGroup parent) {
		ViewTitleHolder holder;
		// The holder caches both views in the title row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewTitleHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.product_item_list_category, null);
			holder.txtCategory = (TextView) convertView.findViewById(R.id.txt_category);
			holder.imgCategory = (ImageView) convertView.findViewById(R.id.img_category);
			convertView.setTag(holder);
		} else {
			holder = (ViewTitleHolder) convertView.getTag();
		}
		// No DisplayImageOptions are passed, so the loader's default options apply to the icon.
		imageloader.displayImage(beans.get(position).getCateIcon(), holder.imgCategory);
		holder.txtCategory.setText(beans.get(position).getName());
		return convertView;
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_item_list_brand_content, null);
			lstView = (ListView) convertView.findViewById(R.id.product_lstView_content_brand);
			convertView.setTag(lstView);
		} else {
			lstView = (ListView) convertView.getTag();
		}
		// Subcategories arrive as an array. A null array would make ContentListAdapter.getCount
		// throw once the nested list asks for its size.
		lstView.setAdapter(new ContentListAdapter(beans.get(position).getSubCategoryies()));
		return convertView;
	}

	private static class ViewTitleHolder {
		public TextView txtCategory;
		public ImageView imgCategory;
	}

	private class ContentListAdapter extends BaseAdapter {

		private ProductCategoryBean[] beans;

		public ContentListAdapter(ProductCategoryBean[] beans) {
			this.beans = beans;
		}

		@Override
		public int getCount() {
			return beans.length;
		}

		@Override
		public Object getItem(int position) {
			return beans[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView txtBrandName;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.product_item_list_brand_content_item, null);
				txtBrandName = (TextView) convertView.findViewById(R.id.txt_content_brand_name);
				convertView.setTag(txtBrandName);
			} else {
				txtBrandName = (TextView) convertView.getTag();
			}
			txtBrandName.setText(beans[position].getName());
			// The listener is set on every bind, so a recycled row's listener captures the current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name is written to the static field before startActivity is called, so
					// it is already set when the launch is requested.
					ActivityUtil.prod_show_name = beans[position].getName();
					Intent intent = new Intent(context, ProductSearchResultActivity.class);
					// The category search type is sent as its enum ordinal. The category id comes
					// from the tapped subcategory, while brand_id and function_id are the
					// constructor's bid and fid.
					intent.putExtra("type", ProductSearchType.TYPE_CATEGORY.ordinal());
					intent.putExtra("cate_id", beans[position].getId());
					intent.putExtra("brand_id", bid);
					intent.putExtra("function_id", fid);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
