/*
 * Shows a channel tab strip and a paged video list for the module at HandApplication.videoId,
 * stores each fetched page in the local database, and reads from it when getCurrentNetType returns
 * -1 or getNetworkState returns 0. onActivityCreated checks the module's class name, binds views
 * and tabs, builds the adapter and starts the first load. Tab taps, pull-to-refresh and load-more
 * all post GETVIDEOS to the Handler. getVideo numbers each fetch with request and runs it on a
 * background thread, whose UPDATEVIEWS or FAIL answer carries that number, so only the newest
 * answer reaches updateViews. page is the next page to ask for and advances only after a non-empty
 * page is shown.
 */
package com.solnonor.app.fragment;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.db.ArticleListDB;
import com.solnonor.app.fragment.adapter.VideoAdapter;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.ui.VideoPlayActivity;
import com.solnonor.app.tools.BaseTools;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.ColumnHorizontalScrollView;
import com.solnonor.app.view.PullRefreshListView;
import com.solnonor.app.view.ViewPaperListView;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment implements PullRefreshListView.OnRefreshListener,
		PullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	private GlobalTools globalTool;
	private List<ArticleListDao> voGlobal = null;
	private List<ArticleListDao> videoList = new ArrayList<ArticleListDao>();
	private int page = 1;
	private int pageSize = 12;
	private VideoAdapter listAdapter;
	private View mImage;
	private ViewPaperListView listView;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private ImageView shade_left;
	private ImageView shade_right;
	/**
	 * Key of the chosen channel; it is sent with every fetch and is the ColumnId filter for cached
	 * rows.
	 */
	private String columnId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mImage == null) {
			mImage = inflater.inflate(R.layout.fragment_image, null);
			// Each tab slot is a quarter of the screen width, e.g. 1080 px gives 270.
			mScreenWidth = BaseTools.getWindowsWidth(getActivity());
			mItemWidth = mScreenWidth / 4;
		}
		return mImage;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mImage != null) {
			moduleId = HandApplication.videoId;
			// A module whose class name is not "video" returns here before any view, tab or
			// adapter is set up.
			if (!HandApplication.appConfigDao.getListModules().get(moduleId)
					.getClassname().equals("video")) {
				WarnUtils.toast(getActivity(), "\u8be5\u6a21\u5757\u4e0b\u6682\u65e0\u4fe1\u606f!");
				return;
			}
			findViewById();
			setListener();
			initData();
			// A non-null voGlobal means a first load has already begun. A network type of 2 only
			// shows the toast and posts no fetch, and -1 reads the cache.
			if (voGlobal == null) {
				voGlobal = new ArrayList<ArticleListDao>();
				if (BaseDetailActivity.getCurrentNetType(getActivity()) == -1) {// 判断当前网络类型
					getSQLData();
				} else if (BaseDetailActivity.getCurrentNetType(getActivity()) == 2) {
					WarnUtils.toast(getActivity(), "\u5f53\u524d\u662f\u975ewifi\u73af\u5883\u4e0b,\u8bf7\u6ce8\u610f\u60a8\u7684\u6d41\u91cf\u4f7f\u7528!");
				} else {
					mHandler.sendEmptyMessage(GETVIDEOS);
				}
			}
		}
	}

	private final int GETVIDEOS = 0;
	private final int UPDATEVIEWS = 1;
	private final int FAIL = 2;
	// The number of the newest fetch: the answer of an older one is dropped.
	private int request = 0;
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETVIDEOS:
				if (NetUtil.getNetworkState(getActivity()) == 0) {// 判断用户的网络是否存在
					WarnUtils.toast(getActivity(), "\u60a8\u7684\u7f51\u7edc\u4e0d\u901a,\u8bf7\u8bbe\u7f6e\u60a8\u7684\u7f51\u7edc!");
				} else {
					if (page <= 1) {
						listView.onRefreshStart();
					}
					getVideo();
				}
				break;
			case UPDATEVIEWS:
				// Answers of older fetches are dropped: if fetch 1 is running when a tab tap
				// starts fetch 2, request becomes 2 and the reply tagged 1 is ignored.
				if (msg.arg1 != request) {
					break;
				}
				voGlobal = (List<ArticleListDao>) msg.obj;
				// A first item with a non-null state is treated as an error reply: the toast is
				// shown instead of updateViews, and the rows on screen stay as they were.
				if (voGlobal != null && voGlobal.size() > 0
						&& voGlobal.get(0) != null
						&& voGlobal.get(0).getState() != null) {
					WarnUtils.toast(getActivity(), "\u7f51\u7edc\u5f02\u5e38,\u83b7\u53d6\u6570\u636e\u5931\u8d25!");
				} else
					updateViews();

				listView.onRefreshComplete();
				break;
			case FAIL:
				if (msg.arg1 == request) {
					listView.onRefreshComplete();
					WarnUtils.toast(getActivity(), msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新界面
	 */
	protected void updateViews() {
		// Page 1 replaces the rows, and any later page is appended.
		if (page <= 1) {// 判断是否为第一次加载
			if (voGlobal != null && voGlobal.size() > 0) {
				if (NetUtil.getNetworkState(getActivity()) != 0) {// 将数据存入到数据库中
					saveData();
				}
				videoList.clear();
				videoList.addAll(voGlobal);
				listAdapter.notifyDataSetChanged();
				// After page 1 is shown, page becomes 2, so the next load-more asks for page 2.
				++page;// 设置下一页的标记
			} else {
				WarnUtils.toast(getActivity(), "\u8be5\u680f\u76ee\u4e0b,\u6682\u65e0\u89c6\u9891\u4fe1\u606f!");
			}
			listView.onRefreshComplete();
		} else {
			if (voGlobal != null && voGlobal.size() > 0) {
				if (NetUtil.getNetworkState(getActivity()) != 0) {
					saveData();
				}
				++page;
				videoList.addAll(voGlobal);
				listAdapter.notifyDataSetChanged();
			} else {
				// An empty later page leaves page as it was, so the next load-more asks for the
				// same page again.
				Toast.makeText(getActivity(),"\u5df2\u7ecf\u52a0\u8f7d\u5b8c\u4e86,\u6ca1\u6709\u4e86\u54e6!", Toast.LENGTH_SHORT).show();
			}
			listView.onLoadMoreComplete();
		}
	}

	/**
	 * 获取网络数据
	 */
	protected void getVideo() {
		// The API path is read on the calling thread and captured as final for the worker.
		final String list_api = HandApplication.appConfigDao.getListModules()
				.get(moduleId).getList_api();
		if (NetUtil.getNetworkState(getActivity()) != 0) {
			// The number is taken before the thread starts, e.g. request 4 gives this fetch 5, and
			// a later fetch or onDestroy makes its answer stale.
			final int current = ++request;
			new Thread() {
				public void run() {
					try {
						// page is read when the worker runs, so a change made before then changes
						// the page requested.
						mHandler.obtainMessage(UPDATEVIEWS, current, 0, globalTool.getArticleList(
								columnId, list_api, page + "", pageSize + "")).sendToTarget();
					} catch (Exception e) {
						Message msg = mHandler.obtainMessage();
						msg.what = FAIL;
						msg.arg1 = current;
						msg.obj = e.getMessage() == null ? "\u7f51\u7edc\u5f02\u5e38!" : e.getMessage();
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			// Without a network the current page is read from the cache, which still answers
			// through UPDATEVIEWS.
			getSQLData();
		}
	}

	/**
	 * 将网络数据存入数据库
	 */
	private void saveData() {
		// If rows for this column and page already exist, every row of the column is deleted, not
		// only that page, before the current page is written. For example, refreshing page 1 with
		// pages 1 and 2 stored leaves only the new page 1.
		if (voGlobal != null) {
			List<ArticleListDB> dbList = HandApplication.finalDB
					.findAllByWhere(ArticleListDB.class, "ColumnId = "
							+ quotedColumnId() + " and page= '" + page + "'");
			if (dbList.size() == 0) {
				saveDataForItem();
			} else {
				HandApplication.finalDB.deleteByWhere(ArticleListDB.class,
						"ColumnId = " + quotedColumnId());
				saveDataForItem();
			}
		}
	}

	/**
	 * Quotes and escapes the key for the where clauses; a null columnId becomes the quoted text
	 * null.
	 */
	private String quotedColumnId() {
		return DatabaseUtils.sqlEscapeString(String.valueOf(columnId));
	}

	/**
	 * Each row is tagged with columnId and page, the two values getSQLData filters on.
	 */
	private void saveDataForItem() {
		if (voGlobal.size() > 0) {
			for (ArticleListDao item : voGlobal) {
				ArticleListDB dao = new ArticleListDB();
				dao.setTitle(item.getTitle());
				dao.setAuthor(item.getAuthor());
				dao.setCreatetime(item.getCreatetime());
				dao.setClick(item.getClick());
				dao.setSource(item.getSource());
				dao.setDesc(item.getDesc());
				dao.setKey(item.getKey());
				dao.setIndexpic(item.getIndexpic());
				dao.setVideopath(item.getVideopath());
				dao.setComment(item.getComment());
				dao.setTemplate(item.getTemplate());
				dao.setColumnId(columnId);
				dao.setPage(page);
				HandApplication.finalDB.save(dao);
			}
		}
	}

	/**
	 * 将数据库数据取出
	 */
	private void getSQLData() {
		// voGlobal is cleared in place, so it must already be non-null, as onActivityCreated sets
		// it.
		voGlobal.clear();
		List<ArticleListDB> list = HandApplication.finalDB.findAllByWhere(
				ArticleListDB.class, "ColumnId = " + quotedColumnId() + " and page = '" + page + "'");
		if (list != null && list.size() > 0) {
			for (ArticleListDB item : list) {
				ArticleListDao dao = new ArticleListDao();
				dao.setAuthor(item.getAuthor());
				dao.setCreatetime(item.getCreatetime());
				dao.setClick(item.getClick());
				dao.setSource(item.getSource());
				dao.setTitle(item.getTitle());
				dao.setIndexpic(item.getIndexpic());
				dao.setComment(item.getComment());
				dao.setVideopath(item.getVideopath());
				dao.setDesc(item.getDesc());
				dao.setKey(item.getKey());
				voGlobal.add(dao);
			}
		}
		// The current request number lets this pass the staleness check. It is posted even when
		// empty, so updateViews shows the empty toast and stops the indicator.
		mHandler.obtainMessage(UPDATEVIEWS, request, 0, voGlobal).sendToTarget();
	}

	/**
	 * 绑定控件
	 */
	private void findViewById() {
		listView = (ViewPaperListView) mImage.findViewById(R.id.list_view);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mImage
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) mImage
				.findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) mImage
				.findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) mImage.findViewById(R.id.rl_column);
		shade_left = (ImageView) mImage.findViewById(R.id.shade_left);
		shade_right = (ImageView) mImage.findViewById(R.id.shade_right);
		// channelList is refilled each time views are bound, so it follows the module's current
		// channels.
		channelList.clear();
		if (HandApplication.appConfigDao.getListModules().get(moduleId)
				.getListChannels() == null) {
			WarnUtils.toast(getActivity(), "\u8be5\u6a21\u5757\u4e0b\u6682\u65e0\u4fe1\u606f!");
		} else {
			channelList.addAll(HandApplication.appConfigDao.getListModules()
					.get(moduleId).getListChannels());
			// The tab strip is shown only with more than one channel.
			if (channelList != null && channelList.size() > 1) {
				rl_column.setVisibility(View.VISIBLE);
			} else {
				rl_column.setVisibility(View.GONE);
			}
			// A recreated view keeps its tabs and the channel picked on them.
			if (mRadioGroup_content.getChildCount() == 0) {
				initTabColumn();
			}
		}
	}

	/**
	 * 初始化栏目标签
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = channelList.size();
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(getActivity());
			columnTextView
					.setTextAppearance(getActivity(),
							R.style.top_category_scroll_view_item_text);
			columnTextView
					.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(30, 0, 30, 0);
			// The view id equals the tab index.
			columnTextView.setId(i);
			columnTextView.setText(channelList.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.black));
			// columnSelectIndex starts at -1, so on a first build no tab is marked here.
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			// The tapped tab is found by identity among the children, its index picks the channel,
			// and page and videoList are reset before the fetch, so the new channel starts at page
			// 1.
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							columnId = channelList.get(i).getKey();
							page = 1;
							videoList.clear();
							mHandler.sendEmptyMessage(GETVIDEOS);
							selectTab(i);
						}
					}
				}
			});

			// Run on every pass, so after setup columnId is the first channel's key and
			// columnSelectIndex is 0.
			columnId = channelList.get(0).getKey();
			selectTab(0);

			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private int columnSelectIndex = -1;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Scrolls so the tab's centre meets the screen centre, e.g. width 200, left 600,
			// screen 1080 gives 100 + 600 - 540 = 160.
			int scrollX = width / 2 + left - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * Index into the module list, set from HandApplication.videoId in onActivityCreated.
	 */
	private int moduleId = 0;
	private List<AppConfigDao.Modules.Channel> channelList = new ArrayList<AppConfigDao.Modules.Channel>();

	/**
	 * 初始化控件数据
	 */
	private void initData() {
		globalTool = new GlobalTools(getActivity());
		page = 1;
		listAdapter = new VideoAdapter(getActivity(), videoList);
		listView.setAdapter(listAdapter);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		page = 1;
		mHandler.sendEmptyMessage(GETVIDEOS);
	}

	@Override
	public void onLoadMore() {
		// page is not reset here, because updateViews already advanced it past the last page
		// shown.
		mHandler.sendEmptyMessage(GETVIDEOS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions are shifted by one, as in the list above: pos 0 opens nothing and pos 3 opens
		// videoList item 2.
		if (pos - 1 >= 0) {
			videoList.get(pos - 1).setIsRead(true);
			listAdapter.notifyDataSetChanged();
			Bundle bundle = new Bundle();
			bundle.putString("key", videoList.get(pos - 1).getKey());
			bundle.putString("title", videoList.get(pos - 1).getTitle());
			// The module's content API is passed on for the play screen to use with the key.
			bundle.putString("content_api", HandApplication.appConfigDao.getListModules().get(moduleId).getContent_api());
			ActivityUtils.to(getActivity(), VideoPlayActivity.class, bundle);
		}
	}

	@Override
	public void onDestroy() {
		// Pending fetch and update messages are dropped so that they do not run after the fragment
		// is destroyed, and so are the answers of fetches still running.
		mHandler.removeMessages(GETVIDEOS);
		mHandler.removeMessages(UPDATEVIEWS);
		request++;
		super.onDestroy();
	}
}
