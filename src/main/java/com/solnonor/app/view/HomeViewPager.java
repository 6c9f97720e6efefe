/*
 * A plain ViewPager subclass with the two standard constructors; paging is ViewPager's own.
 */
package com.solnonor.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 镇区头部的图片轮播。
 */
public class HomeViewPager extends ViewPager {

	public HomeViewPager(Context context) {
		super(context);
	}

	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
