/*
 * Adds nothing to PullRefreshListView: the same header row, pull-to-refresh and load-more
 * behaviour under another class name.
 */
package com.solnonor.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 各列表界面布局中使用的列表: 下拉刷新、加载更多, 见 {@link PullRefreshListView}。
 */
public class ViewPaperListView extends PullRefreshListView {

	public ViewPaperListView(Context context) {
		super(context);
	}

	public ViewPaperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
