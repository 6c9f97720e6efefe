/*
 * Rows that show only a title and a time, using the item_more layout. Subclasses supply both
 * strings for each item. Row views are recycled through a ViewHolder.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonor.app.R;

import java.util.List;

/**
 * 只有标题和时间的列表适配器 (镇区新闻), 子类给出每行的标题与时间。
 */
public abstract class TitleTimeAdapter<T> extends RowAdapter<T> {

	public TitleTimeAdapter(Context context, List<T> list) {
		super(context, list);
	}

	/**
	 * Called on every bind; the returned text is set directly on the row.
	 */
	protected abstract String getTitle(T item);

	protected abstract String getTime(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_more, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list is read by position, so it must not change without a following
		// notifyDataSetChanged.
		T item = list.get(position);
		holder.title.setText(getTitle(item));
		holder.time.setText(getTime(item));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
	}
}
