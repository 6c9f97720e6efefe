/*
 * Pages through a list of image URLs, one full-size centre-cropped ImageView per page, loaded with
 * the shared list image options. Each page object is the ImageView itself, which is added on
 * instantiate and removed on destroy.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片翻页适配器: 每个地址一页图片。
 */
public class CountryViewPagerAdapter extends PagerAdapter {

	private final List<String> urls;
	private final Context context;

	public CountryViewPagerAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the ImageView it adds.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 地址列表换了内容后重建各页
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Uses NewsAdapter.OPTIONS, so pages show the same placeholder, empty and failure images
		// as the lists.
		ImageLoader.getInstance().displayImage(urls.get(position), image, NewsAdapter.OPTIONS);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
