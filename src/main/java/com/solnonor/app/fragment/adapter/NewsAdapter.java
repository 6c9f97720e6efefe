/*
 * News list rows: a small picture, the title, and a line with time and source. Read items get a
 * grey title. Its image options and grey colour are shared with ImgAdapter and
 * CountryViewPagerAdapter.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.ArticleListDao;

import java.util.List;

/**
 * 新闻列表适配器: 小图、标题、时间与来源, 已读的标题显示为灰色。
 */
public class NewsAdapter extends RowAdapter<ArticleListDao> {

	/** 列表图片的显示选项 */
	static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.load_default)
			.showImageForEmptyUri(R.drawable.load_fail_brank)
			.showImageOnFail(R.drawable.load_fail)
			.cacheInMemory(true)
			.build();

	static final int COLOR_READ = Color.parseColor("#999999");

	public NewsAdapter(Context context, List<ArticleListDao> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.info = (TextView) convertView.findViewById(R.id.item_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleListDao item = list.get(position);
		holder.title.setText(item.getTitle());
		holder.title.setTextColor(item.getIsRead() ? COLOR_READ : Color.BLACK);
		// Null parts become empty strings. For example, createtime null and source "X" give "  X".
		holder.info.setText(text(item.getCreatetime()) + "  " + text(item.getSource()));
		// The picture is hidden for a null or empty URL and made visible again otherwise, since a
		// recycled row may have been hidden.
		if (TextUtils.isEmpty(item.getIndexpic())) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getIndexpic(), holder.image, OPTIONS);
		}
		return convertView;
	}

	/**
	 * Turns null into an empty string so that concatenation never shows the text null.
	 */
	static String text(String s) {
		return s == null ? "" : s;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView info;
	}
}
