/*
 * A ViewPager subclass that adds only the two standard constructors; ImageShowActivity finds its
 * picture pager as this type.
 */
package com.solnonor.app.view.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ImageShowActivity 与 ImageInfoActivity 的图片翻页器。
 */
public class ImageShowViewPager extends ViewPager {

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
