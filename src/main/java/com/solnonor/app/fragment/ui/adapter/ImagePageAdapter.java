/*
 * Turns the gallery entries into their picture addresses, in order, and passes that list with the
 * context to CountryViewPagerAdapter, so each picture gets one page.
 */
package com.solnonor.app.fragment.ui.adapter;

import android.content.Context;

import com.solnonor.app.fragment.adapter.CountryViewPagerAdapter;
import com.solnonor.app.fragment.bean.ImageContentDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集翻页适配器: 每张图片一页。
 */
public class ImagePageAdapter extends CountryViewPagerAdapter {

	public ImagePageAdapter(Context context, List<ImageContentDao.Gallery> gallery) {
		super(urls(gallery), context);
	}

	/**
	 * Static because it runs inside the super call, before the instance exists.
	 */
	private static List<String> urls(List<ImageContentDao.Gallery> gallery) {
		List<String> urls = new ArrayList<String>();
		// A null gallery yields an empty list, so the pager shows no pages instead of failing.
		if (gallery != null) {
			for (ImageContentDao.Gallery g : gallery) {
				urls.add(g.getUrl());
			}
		}
		return urls;
	}
}
