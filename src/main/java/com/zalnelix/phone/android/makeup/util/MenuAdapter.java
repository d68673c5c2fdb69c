/*
 * A BaseAdapter over a list of menu keys that builds one cell per key and lets DragGrid reorder
 * them through exchange. The list passed in is the one changed, so the caller sees the new order.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelix.phone.android.yaodian.views.DragGrid;

import java.util.ArrayList;

/**
 * One page of HomeNew's menu grid: a cell per menu key, showing the key.
 */
public class MenuAdapter extends BaseAdapter implements DragGrid.DragGridAdapter {

	private Context context;
	private ArrayList items;

	public MenuAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A drag on one page puts the item at from in the place of to.
	 */
	public void exchange(int from, int to) {
		// Remove then insert moves an item rather than swapping two: with [A,B,C,D], exchange(0,2)
		// gives [B,C,A,D], and the keys in between shift back one place.
		items.add(to, items.remove(from));
		// Without notifyDataSetChanged the grid would keep drawing the old order.
		notifyDataSetChanged();
	}

	/**
	 * Each cell is a ViewGroup, which DragGrid animates as one when it moves a cell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call builds a fresh cell.
		LinearLayout cell = new LinearLayout(context);
		cell.setGravity(Gravity.CENTER);
		// DragGrid reads a dropped-on cell's tag: "none" marks an empty slot.
		cell.setTag(String.valueOf(items.get(position)));
		TextView label = new TextView(context);
		label.setText(String.valueOf(items.get(position)));
		label.setPadding(8, 24, 8, 24);
		cell.addView(label);
		return cell;
	}
}
