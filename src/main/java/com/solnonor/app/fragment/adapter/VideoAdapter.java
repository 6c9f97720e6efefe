/*
 * Video list rows, laid out exactly like ImgAdapter.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;

import com.solnonor.app.fragment.bean.ArticleListDao;

import java.util.List;

/**
 * 视频列表适配器, 与图片列表相同。
 */
public class VideoAdapter extends ImgAdapter {

	public VideoAdapter(Context context, List<ArticleListDao> list) {
		super(context, list);
	}
}
