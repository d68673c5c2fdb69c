package com.zalnelix.phone.android.makeupsecond.gridview;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * TotiPotentGridView的适配器：数据项放在alObjects中，分页加载的结果通过setList追加
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected List<Object> alObjects = new ArrayList<Object>();
	protected AbsListView absListView;

	public abstract void setAbsListView(AbsListView absListView);

	/**
	 * 追加数据，isAdd为true时刷新
	 */
	public abstract void setList(List<Object> alObjects, boolean isAdd);

	public abstract void clear();
}
