/*
 * Lists package deals. Each row shows the package name, then one line per included item with its
 * name, count and original price. setdatas must supply the list before the adapter is used, since
 * getCount reads it directly. getView rebuilds the detail lines on every bind.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountDetailGrupnPackageBean;

import java.util.List;

public class TaocanAdapter extends BaseAdapter {
	private List<DiscountDetailGrupnPackageBean> GrupnPackages;
	private Context context;

	public TaocanAdapter(Context context) {
		this.context = context;
	}

	public void setdatas(List<DiscountDetailGrupnPackageBean> GrupnPackages) {
		this.GrupnPackages = GrupnPackages;
	}

	@Override
	public int getCount() {
		return GrupnPackages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; the bean is set as the row view's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.taocan_list_item, null);
		}
		// Exposes this row's package bean on the row view.
		convertView.setTag(GrupnPackages.get(position));
		DiscountDetailGrupnPackageBean tmp = GrupnPackages.get(position);
		TextView taocan_num = (TextView) convertView.findViewById(R.id.taocan_num);
		taocan_num.setText(tmp.getPackage_name());
		LinearLayout taocan_num_detail = (LinearLayout) convertView.findViewById(R.id.taocan_num_detail);
		// Recycled rows still hold the previous package's lines, so they are cleared before this
		// package's lines are added.
		taocan_num_detail.removeAllViews();
		for (int i = 0; i < tmp.getContent_info().size(); i++) {
			TextView tx = new TextView(context);
			tx.setTextSize(18);
			tx.setTextColor(context.getResources().getColor(R.color.weizhi));
			DiscountDetailGrupnPackageBean.ContentInfo tmp3 = (DiscountDetailGrupnPackageBean.ContentInfo) tmp.getContent_info().get(i);
			// For example, name "A", count 3 and price 100 give "A3次   (原价100元 )".
			String tmp1 = tmp3.getContent_name() + tmp3.getContent_num() + "次" + "   (原价" + tmp3.getContent_price() + "元 )";
			tx.setText(tmp1);
			taocan_num_detail.addView(tx);
		}
		return convertView;
	}
}
