/*
 * Feeds a list of strings to an AdapterView, one row per string, where the first row shows as a
 * plain comment and every later row as a button-style label. Items are the raw strings and ids
 * equal positions.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;

import java.util.ArrayList;

public class ProvePopAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> list;

	public ProvePopAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so rows are never reused;
		// position 0 shows item_comment and hides item_btn, and any other position does the
		// reverse.
		String str = (String) getItem(position);
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.prove_pop_item, null);
		TextView comment = (TextView) view.findViewById(R.id.item_comment);
		TextView btn = (TextView) view.findViewById(R.id.item_btn);
		if (position==0) {
			comment.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			comment.setText(str);
		} else {
			btn.setVisibility(View.VISIBLE);
			comment.setVisibility(View.GONE);
			btn.setText(str);
		}
		return view;
	}

}
