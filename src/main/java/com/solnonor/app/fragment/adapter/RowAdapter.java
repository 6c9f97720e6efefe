/*
 * Common base of the list adapters: keeps the data list and an inflater, maps one row to one list
 * item, and uses the position as the item id.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分: 持有数据列表与 inflater, 一行对应列表中的一项。
 */
public abstract class RowAdapter<T> extends BaseAdapter {

	protected final LayoutInflater inflater;
	protected final List<T> list;

	public RowAdapter(Context context, List<T> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
