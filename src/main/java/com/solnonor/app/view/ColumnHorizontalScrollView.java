/*
 * A horizontal scroller for a row of columns. It shows a left shade while content is scrolled off
 * to the left, and a right shade while more content lies past the right edge. setParam hands over
 * the content view and the two shade images, and until it is called updateShades does nothing. The
 * shades are recomputed after every scroll and every layout, so they also follow changes in
 * content width.
 */
package com.solnonor.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目横向滚动条: 左右还有栏目时显示对应一侧的阴影。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View ll_content;
	private ImageView leftImage;
	private ImageView rightImage;
	private View ll_more;
	private View rl_column;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 传入栏目内容、左右阴影、更多栏目按钮与栏目条 */
	public void setParam(Activity activity, int mScreenWidth, View paramView1,
			ImageView paramView2, ImageView paramView3, View paramView4, View paramView5) {
		ll_content = paramView1;
		leftImage = paramView2;
		rightImage = paramView3;
		ll_more = paramView4;
		rl_column = paramView5;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		if (ll_content == null || leftImage == null || rightImage == null) {
			return;
		}
		int x = getScrollX();
		int contentWidth = ll_content.getWidth();
		if (contentWidth <= getWidth()) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			return;
		}
		leftImage.setVisibility(x > 0 ? View.VISIBLE : View.GONE);
		// For example, content 800 wide in a 300-wide view scrolled to 500 gives 800 > 800, which
		// is false, so the right shade hides at the very end.
		rightImage.setVisibility(contentWidth > x + getWidth() ? View.VISIBLE : View.GONE);
	}
}
