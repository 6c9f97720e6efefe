/*
 * Shows a pull-to-refresh list of project articles fetched from GlobalTools and opens
 * ProDetailActivity for a tapped row. onCreateView inflates the layout once and reuses it, and
 * onActivityCreated binds the list and its listeners. onStart, while no result has arrived yet,
 * checks the network type, builds the adapter and posts GETPICS. The Handler starts the fetch on a
 * background thread, which posts UPDATEVIEWS or FAIL back, so the list and adapter are touched
 * only in handleMessage. imgList is the list the adapter reads, and each non-empty result replaces
 * its contents.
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

import com.umeng.analytics.MobclickAgent;
import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.R;
import com.solnonor.app.fragment.adapter.ProjectAdapter;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.ui.ProDetailActivity;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.PullRefreshListView;
import com.solnonor.app.view.ViewPaperListView;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends Fragment implements PullRefreshListView.OnRefreshListener,AdapterView.OnItemClickListener {
	private GlobalTools globalTool;
	private List<ArticleListDao> voGlobal = null;
	private List<ArticleListDao> imgList = new ArrayList<ArticleListDao>();
	private int page = 1;
	private int pageSize = 12;
	private ProjectAdapter listAdapter;
	private View mImage;
	private ViewPaperListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in a field, so a recreated view returns the same layout and
		// list widget instead of inflating again.
		if (mImage == null) {
			mImage = inflater.inflate(R.layout.fragment_project, null);
		}
		return mImage;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mImage != null) {
			findViewById();
			setListener();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// voGlobal stays null until a fetch has returned, so returning to the fragment after a
		// load does not rebuild the adapter or fetch again.
		if (voGlobal == null) {
			if (BaseDetailActivity.getCurrentNetType(getActivity()) == -1) {// 判断当前网络类型
				BaseDetailActivity.setNetworkMethod(getActivity());
			} else if (BaseDetailActivity.getCurrentNetType(getActivity()) == 2) {
				WarnUtils.toast(getActivity(), "\u5f53\u524d\u662f\u975ewifi\u73af\u5883\u4e0b,\u8bf7\u6ce8\u610f\u60a8\u7684\u6d41\u91cf\u4f7f\u7528!");
			}
			// initData must run before GETPICS is handled, because updateViews notifies the
			// adapter it creates.
			initData();
			mHandler.sendEmptyMessage(GETPICS);
		}
	}

	private final int GETPICS = 0;
	private final int UPDATEVIEWS = 1;
	private final int FAIL = 2;
	/**
	 * A Handler built without a Looper uses the looper of the thread that creates the fragment, so
	 * every case below runs on that thread.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETPICS:
				if (NetUtil.getNetworkState(getActivity()) == 0) {// 判断用户的网络是否存在
					listView.onRefreshComplete();
					WarnUtils.toast(getActivity(), "\u60a8\u7684\u7f51\u7edc\u4e0d\u901a,\u8bf7\u8bbe\u7f6e\u60a8\u7684\u7f51\u7edc!");
				} else {
					// The refresh indicator is started only for a first-page load.
					if (page <= 1) {
						listView.onRefreshStart();
					}
					getPics();
				}
				break;
			case UPDATEVIEWS:
				updateViews();
				break;
			case FAIL:
				listView.onRefreshComplete();
				WarnUtils.toast(getActivity(), msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void getPics() {
		if (NetUtil.getNetworkState(getActivity()) != 0) {
			// The worker writes the shared voGlobal field and then posts UPDATEVIEWS, which reads
			// that field on the handler's thread.
			new Thread() {
				public void run() {
					try {
						if(page>1)voGlobal=null;
						voGlobal = globalTool.getProjectList("","",page+"",pageSize+"");
						mHandler.sendEmptyMessage(UPDATEVIEWS);
					} catch (Exception e) {
						Message msg = mHandler.obtainMessage();
						msg.what = FAIL;
						// An exception without a message gets a fixed text, so msg.obj.toString()
						// in the FAIL case never meets null.
						msg.obj = e.getMessage() == null ? "\u7f51\u7edc\u5f02\u5e38!" : e.getMessage();
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * 更新界面
	 */
	private void updateViews() {
		// A null or empty result keeps the rows already shown and only shows a toast.
		if (voGlobal != null && voGlobal.size() > 0) {
			imgList.clear();
			imgList.addAll(voGlobal);
			listAdapter.notifyDataSetChanged();
		} else {
			WarnUtils.toast(getActivity(), "\u8be5\u6a21\u5757\u4e0b,\u6682\u65f6\u6ca1\u6709\u4fe1\u606f!");
		}
		listView.onRefreshComplete();
	}

	/**
	 * 绑定控件
	 */
	private void findViewById() {
		listView = (ViewPaperListView) mImage.findViewById(R.id.list_view);
	}

	/**
	 * 初始化控件数据
	 */
	private void initData() {
		globalTool = new GlobalTools(getActivity());
		page = 1;
		listAdapter = new ProjectAdapter(getActivity(), imgList);
		listView.setAdapter(listAdapter);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		page = 1;
		mHandler.sendEmptyMessage(GETPICS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions are shifted by one: pos 0 opens nothing, and a tap at pos 3 marks and opens
		// imgList item 2.
		if (pos - 1 >= 0) {
			imgList.get(pos - 1).setIsRead(true);
			listAdapter.notifyDataSetChanged();
			ArticleListDao key = imgList.get(pos - 1);
			Bundle bundle = new Bundle();
			bundle.putString("image", key.getImage());
			bundle.putString("title", key.getTitle());
			bundle.putString("key", key.getId());
			ActivityUtils.to(getActivity(), ProDetailActivity.class, bundle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		mHandler.removeMessages(GETPICS);
		mHandler.removeMessages(UPDATEVIEWS);
		super.onDestroy();
	}
}
