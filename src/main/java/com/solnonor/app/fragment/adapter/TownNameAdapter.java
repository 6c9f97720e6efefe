/*
 * A grid of town names, one TextView per cell.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.CountryListDao;

import java.util.List;

/**
 * 镇区名称网格的适配器。
 */
public class TownNameAdapter extends RowAdapter<CountryListDao> {

	/**
	 * Takes the list before the context, the reverse of the other adapters.
	 */
	public TownNameAdapter(List<CountryListDao> list, Context context) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_town, parent, false);
			name = (TextView) convertView.findViewById(R.id.town_name);
			// The tag holds the TextView itself, which serves as the holder for a single view.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(list.get(position).getTownname());
		return convertView;
	}
}
