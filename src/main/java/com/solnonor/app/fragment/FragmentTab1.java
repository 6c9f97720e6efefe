/*
 * Shows the paged article list of one configured module, using its first channel as the column.
 * onRefresh and onLoadMore both post GETNEWS. mHandler checks the network and starts getNews,
 * which fetches a page on a background thread into voGlobal and posts UPDATEVIEWS, or posts FAIL
 * with the error text. updateViews then merges the rows on the main thread and advances page.
 * moduleId is read from HandApplication.appConfigId when the fragment is constructed, and
 * MainFragment overwrites it with 0 in its constructor.
 */
package com.solnonor.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.adapter.NewsAdapter;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.ui.NewsArticleActivity;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.PullRefreshListView;
import com.solnonor.app.view.ViewPaperListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The article list of an article module (its first channel): pull to refresh, load more, and a
 * tapped row opens the article.
 */
public class FragmentTab1 extends Fragment implements PullRefreshListView.OnRefreshListener,
		PullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	/** The module shown: the one the menu opened last. */
	protected int moduleId = HandApplication.appConfigId;

	/**
	 * Message codes: start a fetch (after a network check), merge fetched rows, and report a
	 * failed fetch.
	 */
	private final int GETNEWS = 0;
	private final int UPDATEVIEWS = 1;
	private final int FAIL = 2;

	private View mView;
	private ViewPaperListView listView;
	private NewsAdapter listAdapter;
	private GlobalTools globalTool;
	/**
	 * Written by getNews's thread and read by updateViews on the main thread; the UPDATEVIEWS
	 * message orders the write before the read.
	 */
	private List<ArticleListDao> voGlobal = null;
	private List<ArticleListDao> newsList = new ArrayList<ArticleListDao>();
	/**
	 * The next page to fetch. It rises only when a page brings rows, so an empty or failed load
	 * fetches the same page again next time.
	 */
	private int page = 1;
	private int pageSize = 10;
	private AppConfigDao.Modules module;
	private String columnId;

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETNEWS:
				// A network state of 0 means no connection. Both spinners are stopped because this
				// message does not say whether a refresh or a load-more started it.
				if (NetUtil.getNetworkState(getActivity()) == 0) {
					WarnUtils.toast(getActivity(), "您的网络不通,请设置您的网络!");
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				} else {
					getNews();
				}
				break;
			case UPDATEVIEWS:
				updateViews();
				break;
			case FAIL:
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				WarnUtils.toast(getActivity(), msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused, so a recreated view keeps its rows and does not
		// reload.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_project, null);
			listView = (ViewPaperListView) mView.findViewById(R.id.list_view);
			// moduleId must be a valid index into the loaded config, which MainActivity sets
			// before it creates this fragment.
			module = HandApplication.appConfigDao.getListModules().get(moduleId);
			// With no channels, columnId stays null and is passed as null to the list API.
			if (module.getListChannels() != null && module.getListChannels().size() > 0) {
				columnId = module.getListChannels().get(0).getKey();
			}
			globalTool = new GlobalTools(getActivity());
			listAdapter = new NewsAdapter(getActivity(), newsList);
			listView.setAdapter(listAdapter);
			listView.setOnRefreshListener(this);
			listView.setOnLoadMoreListener(this);
			listView.setOnItemClickListener(this);
			// Loads the first page as soon as the list is built.
			onRefresh();
		}
		return mView;
	}

	private void getNews() {
		new Thread() {
			public void run() {
				try {
					// page and pageSize go to the API as strings, read at the moment of the call.
					voGlobal = globalTool.getArticleList(columnId, module.getList_api(),
							page + "", pageSize + "");
					mHandler.sendEmptyMessage(UPDATEVIEWS);
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage(FAIL, e.getMessage());
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/** Page 1 replaces the rows, later pages are appended; page advances after rows arrive. */
	private void updateViews() {
		// page 1 means a refresh. For example, a refresh returns 10 rows, replaces the list and
		// sets page to 2. A load-more then fetches page 2, appends it and sets page to 3. If page
		// 3 comes back empty, a toast is shown and page stays at 3.
		if (page <= 1) {
			if (voGlobal != null && voGlobal.size() > 0) {
				newsList.clear();
				newsList.addAll(voGlobal);
				listAdapter.notifyDataSetChanged();
				page++;
			} else {
				WarnUtils.toast(getActivity(), "该栏目下,暂时没有信息!");
			}
			listView.onRefreshComplete();
		} else {
			if (voGlobal != null && voGlobal.size() > 0) {
				newsList.addAll(voGlobal);
				listAdapter.notifyDataSetChanged();
				page++;
			} else {
				WarnUtils.toast(getActivity(), "已经加载完了,没有了哦!");
			}
			listView.onLoadMoreComplete();
		}
	}

	@Override
	public void onRefresh() {
		// Reset before GETNEWS is posted, so getNews asks for page 1.
		page = 1;
		listView.onRefreshStart();
		mHandler.sendEmptyMessage(GETNEWS);
	}

	@Override
	public void onLoadMore() {
		// Needs no page change, because page already points at the next page after the last one
		// that had rows.
		mHandler.sendEmptyMessage(GETNEWS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Row 0 is the list's own refresh header.
		if (pos - 1 >= 0 && pos - 1 < newsList.size()) {
			// Position 0 is the header, so pos - 1 indexes newsList. Marking the row read makes
			// the adapter grey its title.
			newsList.get(pos - 1).setIsRead(true);
			listAdapter.notifyDataSetChanged();
			Bundle bundle = new Bundle();
			// The article key and the module's content API are what NewsArticleActivity receives
			// to load the article.
			bundle.putString("key", newsList.get(pos - 1).getKey());
			bundle.putString("content_api", module.getContent_api());
			ActivityUtils.to(getActivity(), NewsArticleActivity.class, bundle);
		}
	}

	@Override
	public void onDestroy() {
		// Drops pending fetch and update messages so that they do not reach the list after the
		// fragment is gone.
		mHandler.removeMessages(GETNEWS);
		mHandler.removeMessages(UPDATEVIEWS);
		super.onDestroy();
	}
}
