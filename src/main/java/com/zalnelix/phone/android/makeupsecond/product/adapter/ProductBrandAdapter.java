/*
 * Shows brands grouped under title strings in an expandable list, where each group's content is a
 * nested ListView of brand names. The base ExpandableListItemAdapter receives the row, title and
 * content layout ids, together with the titles and the outer ListView. getTitleView writes the
 * title string. getContentView looks up that title's brands in mapTree and binds them through
 * ContentListAdapter, whose rows launch ProductSearchResultActivity for the tapped brand with fid
 * and cid attached.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductBrandBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductBrandSortType;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.update.utils.Logger;

import java.util.List;
import java.util.Map;

public class ProductBrandAdapter extends ExpandableListItemAdapter<String> {

	private List<String> items;
	private Context context;
	private Map<String, List<ProductBrandBean>> mapTree;
	private ProductBrandSortType sortType;
	/**
	 * Static, so one reference is shared by every instance. It only holds the nested list most
	 * recently bound.
	 */
	private static ListView lstView;

	private String fid = "";
	private String cid = "";

	public ProductBrandAdapter(Context context, ProductBrandSortType sortType, Map<String, List<ProductBrandBean>> mapTree, List<String> items, ListView listView, String fid, String cid) {
		super(context, R.layout.product_item_list_brand, R.id.product_layout_title_brand, R.id.product_layout_content_brand, items, listView);
		this.items = items;
		this.context = context;
		this.mapTree = mapTree;
		this.sortType = sortType;
		this.fid = fid;
		this.cid = cid;
	}

	@Override
	public View getTitleView(int position, View convertView, ViewGroup parent) {
		ViewTitleHolder holder;
		if (convertView == null) {
			holder = new ViewTitleHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.product_item_list_brand_title, null);
			holder.txtCharacter = (TextView) convertView.findViewById(R.id.product_txt_brand_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewTitleHolder) convertView.getTag();
		}
		holder.txtCharacter.setText(items.get(position));
		return convertView;
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_item_list_brand_content, null);
			lstView = (ListView) convertView.findViewById(R.id.product_lstView_content_brand);
			// The nested ListView is stored as the content view's tag, so a recycled view skips
			// findViewById.
			convertView.setTag(lstView);
		} else {
			lstView = (ListView) convertView.getTag();
		}
		// Every title in items needs a list in mapTree. A missing key yields null, and the
		// ContentListAdapter constructor then fails on beans.size().
		lstView.setAdapter(new ContentListAdapter(mapTree.get(items.get(position))));
		return convertView;
	}

	private static class ViewTitleHolder {
		public TextView txtCharacter;
	}

	private class ContentListAdapter extends BaseAdapter {

		private List<ProductBrandBean> beans;

		public ContentListAdapter(List<ProductBrandBean> beans) {
			this.beans = beans;
			Logger.i("品牌个数： " + beans.size());
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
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
			// SORTBYEN shows the English name; any other sort type, null included, shows the
			// Chinese name.
			txtBrandName.setText(sortType == ProductBrandSortType.SORTBYEN ? beans.get(position).getEnName() : beans.get(position).getZhName());

			// The listener is set on every bind, replacing any a recycled row carries, so it
			// captures the current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductSearchResultActivity.class);
					// The search type is sent as its enum ordinal, an int. The brand id comes from
					// the tapped bean, while cate_id and function_id come from the constructor.
					intent.putExtra("type", ProductSearchType.TYPE_BRAND.ordinal());
					intent.putExtra("brand_id", beans.get(position).getId());
					intent.putExtra("cate_id", cid);
					intent.putExtra("function_id", fid);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
