/*
 * Topic list rows laid out like ImgAdapter, but with the picture taken from the item's image
 * field.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;

import com.solnonor.app.fragment.bean.ArticleListDao;

import java.util.List;

/**
 * 专题列表适配器: 与图片列表相同, 图片取专题的 image。
 */
public class ProjectAdapter extends ImgAdapter {

	public ProjectAdapter(Context context, List<ArticleListDao> list) {
		super(context, list);
	}

	@Override
	protected String getPicture(ArticleListDao item) {
		return item.getImage();
	}
}
