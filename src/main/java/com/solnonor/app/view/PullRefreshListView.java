/*
 * A ListView with a fixed text header row that drives pull-to-refresh and load-more callbacks.
 * Tracking starts when a touch begins at the top of the list, and a release more than
 * PULL_DISTANCE pixels lower enters refreshing and calls the refresh listener. Reaching the last
 * row calls the load-more listener. The refreshing and loading flags hold back repeats until the
 * caller reports completion, and a running refresh also holds back load-more.
 */
package com.solnonor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的列表。自带一个头部行, 数据行从位置 1 开始。
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多回调 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 手指下移超过这么多像素后松开即刷新 */
	private static final int PULL_DISTANCE = 60;

	private TextView headerText;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshing;
	private boolean loading;
	private float startY = -1;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 20, 0, 20);
		headerText.setText("下拉刷新");
		// The header is not selectable, so taps on it are not item clicks; it takes position 0, so
		// data rows start at 1.
		addHeaderView(headerText, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** 进入刷新状态 */
	public void onRefreshStart() {
		refreshing = true;
		setHeaderText("正在刷新...");
	}

	/** 刷新结束, 也结束未完成的加载 */
	public void onRefreshComplete() {
		refreshing = false;
		loading = false;
		setHeaderText("下拉刷新");
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		loading = false;
	}

	private void setHeaderText(String text) {
		// 文字相同时不再设置, 免得无谓地重新布局
		if (!text.contentEquals(headerText.getText())) {
			headerText.setText(text);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list starts tracking once the list has scrolled back
			// to the header, and -1 means not tracking.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// For example, a touch down at y=10 with the header shown and a release at y=200 moves
			// 190, which is more than 60, so a refresh starts unless one is already running.
			if (startY >= 0 && ev.getY() - startY > PULL_DISTANCE
					&& refreshListener != null && !refreshing) {
				onRefreshStart();
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// totalItemCount includes the header and footer rows, so requiring more than those means
		// at least one data row exists before more is loaded.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& loadMoreListener != null && !loading && !refreshing) {
			loading = true;
			// The callback is posted to run after the current scroll pass, so the listener can
			// change the adapter outside onScroll.
			post(new Runnable() {
				@Override
				public void run() {
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore();
					}
				}
			});
		}
	}
}
