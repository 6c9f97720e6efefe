/*
 * Shows a paged, pull-to-refresh list of image articles for one configured module, with a row of
 * channel tabs on top that picks which channel is loaded. Each load goes through mHandler: GETPICS
 * starts a fetch on a worker thread when online, or reads cached database rows when offline, and
 * both paths answer with UPDATEVIEWS or FAIL. The shared counter request tags each fetch so that
 * only the newest answer reaches the views. The fields page and columnId are shared by the tabs,
 * refresh, load-more and caching code, and updateViews advances page only after a non-empty
 * result.
 */
package com.solnonor.app.fragment;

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

import com.umeng.analytics.MobclickAgent;
import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.db.ArticleListDB;
import com.solnonor.app.fragment.adapter.ImgAdapter;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.ui.ImageInfoActivity;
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

public class ImagesFragment extends Fragment implements PullRefreshListView.OnRefreshListener,
	PullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    private GlobalTools globalTool;
    private ViewPaperListView listView;
    private List<ArticleListDao> voGlobal = null;
    private List<ArticleListDao> imgList = new ArrayList<ArticleListDao>();
    /**
     * Next page to request, starting at 1; a refresh or tab change resets it, and it rises only
     * when a page comes back with rows.
     */
    private int page = 1;
    /**
     * Sent to the server as a string with page, so the second request asks for rows 13 to 24.
     */
    private int pageSize = 12;
    private View mImage;
    private ImgAdapter listAdapter;
    // 顶端栏目列表
    private List<AppConfigDao.Modules.Channel> channelList = new ArrayList<AppConfigDao.Modules.Channel>();
    /** 自定义HorizontalScrollView */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    /** 当前选中的栏目 */
    private int columnSelectIndex = -1;
    // 左阴影部分
    private ImageView shade_left;
    // 右阴影部分
    private ImageView shade_right;
    // 屏幕宽度
    private int mScreenWidth = 0;
    private LinearLayout ll_more_columns;
    private RelativeLayout rl_column;
    private String columnId;

    private final int GETPICS = 0;
    private final int UPDATEVIEWS = 1;
    private final int FAIL = 2;
    int moduleId;
    // The number of the newest fetch: the answer of an older one is dropped.
    private int request = 0;
    public Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case GETPICS:
		// While offline, GETPICS shows a toast and reads the cached rows; no spinner shows.
		if (NetUtil.getNetworkState(getActivity()) == 0) {
		    WarnUtils.toast(getActivity(), "您的网络不通,请设置您的网络!");
		    getPics();
		} else {
		    if (page <= 1) {
			listView.onRefreshStart();
		    }
		    getPics();
		}
		break;
	    case UPDATEVIEWS:
		// An answer whose tag is older than request belongs to a superseded fetch, for example one
		// started before a tab change or before onDestroy, and is ignored.
		if (msg.arg1 == request) {
		    voGlobal = (List<ArticleListDao>) msg.obj;
		    updateViews();
		}
		break;
	    case FAIL:
		if (msg.arg1 == request) {
		    listView.onRefreshComplete();
		    // msg.obj is always a String here, either the exception's message or the fallback text
		    // set in getPics.
		    WarnUtils.toast(getActivity(), msg.obj.toString());
		}
		break;
	    default:
		break;
	    }

	}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// The view is inflated once and kept, so later calls return the same tree with its tabs and
	// list already set up.
	if (mImage == null) {
	    mImage = inflater.inflate(R.layout.fragment_image, null);
	    mScreenWidth = BaseTools.getWindowsWidth(getActivity());
	}
	return mImage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	if (mImage != null) {
	    moduleId = HandApplication.imageId;
	    // If the module picked by HandApplication.imageId is not of class "images", only a toast
	    // is shown and no views, listeners or data are set up.
	    if (!HandApplication.appConfigDao.getListModules().get(moduleId)
		    .getClassname().equals("images")) {
		WarnUtils.toast(getActivity(), "该模块下暂无信息!");
	    } else {
		findViewById();
		setListener();
		// voGlobal stays null until the first answer arrives, so the first load is only posted
		// when the fragment has never received one.
		if (voGlobal == null) {
		    if (BaseDetailActivity.getCurrentNetType(getActivity()) == -1) {
			BaseDetailActivity.setNetworkMethod(getActivity());
		    } else if (BaseDetailActivity.getCurrentNetType(getActivity()) == 2) {
			WarnUtils.toast(getActivity(), "当前是非wifi环境下,请注意您的流量使用!");
		    }
		    initData();
		    mHandler.sendEmptyMessage(GETPICS);
		}
	    }
	}
    }

    private void getPics() {

	if (NetUtil.getNetworkState(getActivity()) != 0) {
	    // Raising request first means any answer from an earlier fetch still running no longer
	    // matches and is dropped in handleMessage.
	    final int current = ++request;
	    // The fetch runs off the main thread; results and errors go back through mHandler, tagged
	    // with the fetch's number, so views change only in handleMessage.
	    new Thread() {
		@Override
		public void run() {
		    try {
			mHandler.obtainMessage(UPDATEVIEWS, current, 0, globalTool.getArticleList(
				columnId, "/images/list", page + "", pageSize + "")).sendToTarget();
		    } catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = FAIL;
			msg.arg1 = current;
			msg.obj = e.getMessage() == null ? "网络异常!" : e.getMessage();
			mHandler.sendMessage(msg);
		    }

		}
	    }.start();
	} else {// 断网状态下
	    // The cached answer reuses the current request number instead of raising it, so it still
	    // matches in handleMessage.
	    getSQLData();
	}

    }

    private void updateViews() {
	// Page 1 replaces the list; later pages append. page is raised only when rows came back, so an
	// empty answer makes the next load ask for the same page again.
	if (page <= 1) {
	    if (voGlobal != null && voGlobal.size() > 0) {
		imgList.clear();
		imgList.addAll(voGlobal);
		listAdapter.notifyDataSetChanged();
		if (NetUtil.getNetworkState(getActivity()) != 0) {
		    // saveData runs before page++ so the rows are cached under the page number they were
		    // fetched with.
		    saveData();
		}
		page++;
	    } else {
		Toast.makeText(getActivity(), "该栏目下,暂时没有信息!",
			Toast.LENGTH_SHORT)
			.show();
	    }
	    listView.onRefreshComplete();
	} else {
	    if (voGlobal != null && voGlobal.size() > 0) {
		if (NetUtil.getNetworkState(getActivity()) != 0) {

		    saveData();
		}
		imgList.addAll(voGlobal);
		listAdapter.notifyDataSetChanged();
		page++;
	    } else {
		Toast.makeText(getActivity(), "已经加载完了,没有了哦!",
			Toast.LENGTH_SHORT).show();
	    }
	    listView.onLoadMoreComplete();
	}
    }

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
	channelList.clear();
	if (HandApplication.appConfigDao.getListModules().get(moduleId)
		.getListChannels() == null) {
	    WarnUtils.toast(getActivity(), "该模块下暂无信息!");
	} else {
	    channelList.addAll(HandApplication.appConfigDao.getListModules()
		    .get(moduleId).getListChannels());
	    // The tab bar is hidden when the module has one channel or none.
	    if (channelList == null || channelList.size() <= 1) {
		rl_column.setVisibility(View.GONE);
	    } else {
		rl_column.setVisibility(View.VISIBLE);
	    }
	    // A recreated view keeps its tabs and the channel picked on them.
	    if (mRadioGroup_content.getChildCount() == 0) {
		initTabColumn();
	    }
	}
    }

    /**
     * 初始化头部Tab栏目
     */
    private void initTabColumn() {
	mRadioGroup_content.removeAllViews();
	int count = channelList.size();
	// The scroll view gets the screen width, tab row, shade images and containers before any tab
	// is added.
	mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
		mRadioGroup_content, shade_left, shade_right, ll_more_columns,
		rl_column);
	for (int i = 0; i < count; i++) {
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.MATCH_PARENT);
	    params.leftMargin = 5;
	    params.rightMargin = 5;

	    TextView columnTextView = new TextView(getActivity());
	    columnTextView.setTextAppearance(getActivity(),
		    R.style.top_category_scroll_view_item_text);
	    columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
	    columnTextView.setGravity(Gravity.CENTER);
	    columnTextView.setPadding(30, 0, 30, 0);
	    // The tab's id is its index in channelList, which matches its child index in
	    // mRadioGroup_content.
	    columnTextView.setId(i);
	    columnTextView.setText(channelList.get(i).getName());
	    columnTextView.setTextColor(getResources().getColorStateList(
		    R.color.black));
	    if (columnSelectIndex == i) {
		columnTextView.setSelected(true);
	    }
	    columnTextView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View localView = mRadioGroup_content.getChildAt(i);
			// The loop finds the clicked tab by identity; its index i is also its index in
			// channelList, since tabs were added in channel order.
			if (localView != v)
			    localView.setSelected(false);
			else {
			    localView.setSelected(true);
			    columnId = channelList
				    .get(i).getKey();
			    // Resetting page and clearing the list before posting GETPICS makes the new
			    // channel load as a first page that replaces the old rows.
			    page = 1;
			    imgList.clear();
			    listAdapter.notifyDataSetChanged();
			    mHandler.sendEmptyMessage(GETPICS);
			    selectTab(i);
			}
		    }
		}
	    });
	    // Each pass sets columnId to the first channel's key, so after the loop the first channel
	    // is the active one until a tab is clicked.
	    columnId = channelList.get(0).getKey();
	    selectTab(0);
	    mRadioGroup_content.addView(columnTextView, i, params);
	}
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
	columnSelectIndex = tab_postion;
	for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
	    // 设置栏目居中
	    View checkView = mRadioGroup_content.getChildAt(tab_postion);
	    // The scroll centres the chosen tab: with left 600, width 100 and a 720 screen, scrollX is
	    // 600 + 50 − 360 = 290.
	    int width = checkView.getMeasuredWidth();
	    int left = checkView.getLeft();
	    int scrollX = left + width / 2 - mScreenWidth / 2;
	    mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
	}
	// Only the tab at tab_postion stays selected; all other children are cleared.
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

    private void initData() {
	// page is reset to 1, and the adapter wraps imgList itself, so updateViews only needs to
	// change that list and notify.
	globalTool = new GlobalTools(getActivity());
	page = 1;
	listAdapter = new ImgAdapter(getActivity(), imgList);
	listView.setAdapter(listAdapter);
    }

    private void setListener() {
	listView.setOnRefreshListener(this);
	listView.setOnLoadMoreListener(this);
	listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
	// A pull to refresh starts again from page 1, which makes updateViews replace the list instead
	// of appending.
	page = 1;
	mHandler.sendEmptyMessage(GETPICS);

    }

    // 保存数据

    private void saveData() {
	// Rows are cached per column and page. If rows for this column and page already exist, every
	// cached row of the column is deleted first: refreshing page 1 while pages 1 to 3 are cached
	// leaves only the new page 1.
	if (voGlobal != null) {
	    if (HandApplication.finalDB.findAllByWhere(ArticleListDB.class,
		    "ColumnId = '" + columnId + "' and page= '" + page + "'").size() == 0) {
		saveDataForItem();
	    } else {
		HandApplication.finalDB.deleteByWhere(ArticleListDB.class,
			"ColumnId = '" + columnId + "'");
		saveDataForItem();
	    }
	}

    }

    // 保存数据列表数据项
    private void saveDataForItem() {
	// Each fetched item becomes one database row tagged with the current columnId and page, the
	// same keys getSQLData looks up while offline.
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

    // 断网状态，获取数据库信息

    private void getSQLData() {
	// The cached rows for the current column and page.
	voGlobal = new ArrayList<ArticleListDao>();
	// An empty result still posts UPDATEVIEWS with an empty list, so updateViews shows its "no
	// information" toast and ends the refresh or load-more.
	List<ArticleListDB> list = HandApplication.finalDB.findAllByWhere(
		ArticleListDB.class, "ColumnId = '" + columnId + "' and page = '" + page + "'");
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
	mHandler.obtainMessage(UPDATEVIEWS, request, 0, voGlobal).sendToTarget();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// Positions are offset by one: position 0 opens nothing, and position n maps to imgList index
	// n − 1.
	if ((position - 1) >= 0) {
	    // The row is marked read and the adapter notified before the detail screen opens, so the
	    // list shows the change on return.
	    imgList.get(position - 1).setIsRead(true);
	    listAdapter.notifyDataSetChanged();
	    String key = imgList.get(position - 1).getKey();
	    Bundle bundle = new Bundle();
	    bundle.putString("key", key);
	    // The detail screen gets the item key and the module's content API from the application
	    // config.
	    bundle.putString(
		    "content_api",
		    HandApplication.appConfigDao.getListModules()
			    .get(moduleId)
			    .getContent_api());
	    ActivityUtils.to(getActivity(), ImageInfoActivity.class, bundle);
	}
    }

    @Override
    public void onLoadMore() {
	// Load-more keeps the current page, which updateViews has already advanced past the last page
	// shown.
	mHandler.sendEmptyMessage(GETPICS);
    }

    @Override
    public void onResume() {
	super.onResume();
	// Page timing is reported between onResume and onPause under the same page name.
	MobclickAgent.onPageStart("MainScreen"); // 统计页面
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroy() {
	// Pending fetch and update messages are dropped when the fragment is destroyed, and so are
	// the answers of fetches still running.
	mHandler.removeMessages(GETPICS);
	mHandler.removeMessages(UPDATEVIEWS);
	request++;
	super.onDestroy();
    }
}
