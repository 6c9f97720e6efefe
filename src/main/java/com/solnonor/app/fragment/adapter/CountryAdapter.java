/*
 * Lists company news rows, showing each item's title and nwstime through TitleTimeAdapter's
 * layout.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;

import com.solnonor.app.fragment.bean.CountryNewsListDao;

import java.util.List;

/**
 * 企业新闻列表适配器: 标题与时间。
 */
public class CountryAdapter extends TitleTimeAdapter<CountryNewsListDao.Companynes> {

	public CountryAdapter(Context context, List<CountryNewsListDao.Companynes> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(CountryNewsListDao.Companynes item) {
		return item.getTitle();
	}

	@Override
	protected String getTime(CountryNewsListDao.Companynes item) {
		return item.getNwstime();
	}
}
