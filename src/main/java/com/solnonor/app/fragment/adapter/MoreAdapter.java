/*
 * Lists a town's more-news rows by giving TitleTimeAdapter each row's title and its nwstime field
 * as the time.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;

import com.solnonor.app.fragment.bean.CountryMoreNewsDao;

import java.util.List;

/**
 * 镇区更多新闻列表适配器: 标题与时间。
 */
public class MoreAdapter extends TitleTimeAdapter<CountryMoreNewsDao> {

	public MoreAdapter(Context context, List<CountryMoreNewsDao> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(CountryMoreNewsDao item) {
		return item.getTitle();
	}

	@Override
	protected String getTime(CountryMoreNewsDao item) {
		// The time text is returned exactly as the server sent it, with no formatting.
		return item.getNwstime();
	}
}
