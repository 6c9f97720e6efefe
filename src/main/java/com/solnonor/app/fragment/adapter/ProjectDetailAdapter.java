/*
 * Article rows inside a topic, laid out exactly like NewsAdapter.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;

import com.solnonor.app.fragment.bean.ArticleListDao;

import java.util.List;

/**
 * 专题详情里的文章列表, 与新闻列表相同。
 */
public class ProjectDetailAdapter extends NewsAdapter {

	public ProjectDetailAdapter(Context context, List<ArticleListDao> list) {
		super(context, list);
	}
}
