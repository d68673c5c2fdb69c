package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可展开的列表项：每项由layoutResId生成，标题放进titleParentResId，内容放进contentParentResId；
 * 点标题展开或收起内容，展开时把该项滚到可见处
 */
public abstract class ExpandableListItemAdapter<T> extends BaseAdapter {

	private Context context;
	private int layoutResId;
	private int titleParentResId;
	private int contentParentResId;
	private List<T> items;
	private ListView listView;
	private Set<Integer> expanded = new HashSet<Integer>();

	public ExpandableListItemAdapter(Context context, int layoutResId, int titleParentResId,
			int contentParentResId, List<T> items, ListView listView) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.titleParentResId = titleParentResId;
		this.contentParentResId = contentParentResId;
		this.items = items;
		this.listView = listView;
	}

	public abstract View getTitleView(int position, View convertView, ViewGroup parent);

	public abstract View getContentView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.titleParent = (ViewGroup) convertView.findViewById(titleParentResId);
			holder.contentParent = (ViewGroup) convertView.findViewById(contentParentResId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		View oldTitle = holder.titleParent.getChildCount() > 0 ? holder.titleParent.getChildAt(0) : null;
		View title = getTitleView(position, oldTitle, holder.titleParent);
		if (title != oldTitle) {
			holder.titleParent.removeAllViews();
			holder.titleParent.addView(title);
		}
		View oldContent = holder.contentParent.getChildCount() > 0 ? holder.contentParent.getChildAt(0) : null;
		View content = getContentView(position, oldContent, holder.contentParent);
		if (content != oldContent) {
			holder.contentParent.removeAllViews();
			holder.contentParent.addView(content);
		}
		holder.contentParent.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);

		final ViewGroup contentParent = holder.contentParent;
		holder.titleParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded.remove(position)) {
					contentParent.setVisibility(View.GONE);
				} else {
					expanded.add(position);
					contentParent.setVisibility(View.VISIBLE);
					listView.smoothScrollToPosition(position + listView.getHeaderViewsCount());
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ViewGroup titleParent;
		ViewGroup contentParent;
	}
}
