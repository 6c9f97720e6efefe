/*
 * Lists trend news rows, showing each item's title and nwstime through TitleTimeAdapter's layout.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;

import com.solnonor.app.fragment.bean.CountryNewsListDao;

import java.util.List;

/**
 * 动态新闻列表适配器: 标题与时间。
 */
public class CountryTrendAdapter extends TitleTimeAdapter<CountryNewsListDao.Trend> {

	public CountryTrendAdapter(Context context, List<CountryNewsListDao.Trend> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(CountryNewsListDao.Trend item) {
		return item.getTitle();
	}

	@Override
	protected String getTime(CountryNewsListDao.Trend item) {
		return item.getNwstime();
	}
}
