/*
 * Shows township news: it fetches a list of towns, turns them into a horizontal tab strip, and on
 * each tab selection loads that town's carousel pictures plus its trend and company news. Control
 * runs from onViewCreated through initViews and initAdapter to getHeadNews, whose callback fills
 * listhead and listItems, then initTabColumn, then selectTab(0), then getNews. getNews finds the
 * town by its tab text in listItems, updates the picture pager and requests the town's news into
 * listTrend and listCom. The adapters hold those same list objects, so the lists are refilled in
 * place and then notified. getNews reuses the FinalHttp built in getHeadNews, so it can only run
 * after that request has been set up.
 */
package com.solnonor.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.solnonor.app.Const;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.adapter.CountryAdapter;
import com.solnonor.app.fragment.adapter.CountryTrendAdapter;
import com.solnonor.app.fragment.adapter.CountryViewPagerAdapter;
import com.solnonor.app.fragment.adapter.TownNameAdapter;
import com.solnonor.app.fragment.bean.CountryListDao;
import com.solnonor.app.fragment.bean.CountryNewsListDao;
import com.solnonor.app.fragment.ui.CountryDetailActivity;
import com.solnonor.app.fragment.ui.CountryMoreNewsActivity;
import com.solnonor.app.tools.BaseTools;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.BaseListView;
import com.solnonor.app.view.ColumnHorizontalScrollView;
import com.solnonor.app.view.HomeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CountryFragment extends Fragment implements View.OnClickListener {
	private View myView;
	private ListView lv_main;// 主listview
	private LayoutInflater inflater;
	private LinearLayout headView;// 整个头部视图
	private LinearLayout mRadioGroup_content;// 头部希栏目内容
	private ImageView shade_left;// 头部栏目左侧的带阴影的图片效果
	private ImageView shade_right;// 头部栏目右侧的带阴影的图片效果
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/**
	 * -1 means no tab chosen yet; selectTab stores the chosen index, and initTabColumn marks the
	 * tab with this index as selected when it rebuilds the strip.
	 */
	private int columnSelectIndex = -1;// 栏目选择index
	private LinearLayout ll_more_columns;
	private LinearLayout rl_column;// 分类栏目整个布局
	private ImageView button_more_columns;
	/**
	 * Filled in initViews and used by selectTab to centre the chosen tab on screen.
	 */
	private int mScreenWidth = 0;
	// 头部 热门listview
	private BaseListView lv_head;
	// 头部滚动图片
	private HomeViewPager viewpager;
	// 头部图片点
	private LinearLayout lb_point;
	// 头部新闻 布局-- 动态新闻 公司新闻
	private TextView tv_trend, tv_companynes;

	private CountryAdapter adapter;// 公司新闻适配器
	private CountryTrendAdapter trendAdapter;// 动态新闻适配器
	private CountryViewPagerAdapter imgAdapter;// 图片轮播器
	// 分类栏目
	private List<CountryListDao> listhead = new ArrayList<CountryListDao>();
	// 获取乡镇新闻（公司，动态）
	private List<CountryNewsListDao.Companynes> listCom = new ArrayList<CountryNewsListDao.Companynes>();
	/**
	 * listCom feeds lv_main and listTrend feeds lv_head; the adapters keep these exact instances,
	 * so the lists are cleared and refilled rather than reassigned.
	 */
	private List<CountryNewsListDao.Trend> listTrend = new ArrayList<CountryNewsListDao.Trend>();
	// 乡镇滚动栏目列表
	private List<CountryListDao> voGlobal;
	/**
	 * Cleared right after its lists are copied out, so it only holds a parsed response while that
	 * copy runs.
	 */
	private CountryNewsListDao newsGlobal;
	// 图片轮播集合
	private List<String> listimg;
	// 分页的page
	private int page = 1;
	/**
	 * This class only reads page and pageSize, so the town request always carries
	 * page=1&pagesize=4.
	 */
	private int pageSize = 4;
	// 当前乡镇id
	String id;
	Gson gson = new Gson();
	/**
	 * One single-entry map per town, keyed by town name, so getNews can go from tab text back to
	 * the town record.
	 */
	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	// 菜单更多分类
	private PopupWindow popupwindow = null;
	private TownNameAdapter townAdapter = null;
	private GlobalTools globalTools;

	/**
	 * Created with the TOKEN header in getHeadNews and reused by getNews.
	 */
	FinalHttp fh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so returning to this fragment reuses the same view tree;
		// onViewCreated checks lv_main to avoid setting it up twice.
		if (myView == null) {

			myView = inflater.inflate(R.layout.fragment_country, null);

		}
		return myView;
	}

	// 相当于Activity的onCreate
	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cached view keeps its header, adapters and towns, so they are set up only once.
		if (lv_main == null) {
			// 初始化控件
			initViews();
			// 初始化适配器
			initAdapter();
		}

	}

	public void onStart() {
		super.onStart();
		globalTools = new GlobalTools(getActivity());

	}

	public void onResume() {
		super.onResume();

	}

	@SuppressLint("InflateParams")
	private void initViews() {

		lv_main = (ListView) myView.findViewById(R.id.lv_country);
		mScreenWidth = BaseTools.getWindowsWidth(getActivity());
		inflater = LayoutInflater.from(getActivity());
		headView = (LinearLayout) inflater.inflate(
				R.layout.fragment_country_head, null);
		// The header is added here, before initAdapter calls setAdapter, which older ListView
		// versions require.
		lv_main.addHeaderView(headView);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) headView
				.findViewById(R.id.cloumn_country);
		lv_head = (BaseListView) headView.findViewById(R.id.head_listview);
		viewpager = (HomeViewPager) headView.findViewById(R.id.top_lb);
		lb_point = (LinearLayout) headView.findViewById(R.id.ll_point);

		mRadioGroup_content = (LinearLayout) headView
				.findViewById(R.id.mRadioGroup_content);

		shade_left = (ImageView) headView.findViewById(R.id.shade_left);
		shade_right = (ImageView) headView.findViewById(R.id.shade_right);
		ll_more_columns = (LinearLayout) headView
				.findViewById(R.id.ll_more_columns);
		button_more_columns = (ImageView) headView
				.findViewById(R.id.button_more_columns);
		rl_column = (LinearLayout) headView.findViewById(R.id.rl_column);

		tv_trend = (TextView) headView.findViewById(R.id.tv_trend);
		tv_companynes = (TextView) headView.findViewById(R.id.tv_companynes);

		tv_trend.setOnClickListener(this);
		tv_companynes.setOnClickListener(this);

		lv_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// lv_head has no header row, so pos indexes listTrend directly.
				if (pos >= 0) {
					CountryNewsListDao.Trend trend = listTrend.get(pos);
					Bundle bundle = new Bundle();
					bundle.putString("key", trend.getNewsid());
					ActivityUtils.to(getActivity(), CountryDetailActivity.class, bundle);
				}
			}
		});

		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// 第0项为头部视图
				if (pos - 1 >= 0) {
					// Tapping the first company item gives pos 1, which maps to listCom index 0.
					CountryNewsListDao.Companynes com = listCom.get(pos - 1);
					Bundle bundle = new Bundle();
					bundle.putString("key", com.getNewsid());
					ActivityUtils.to(getActivity(), CountryDetailActivity.class, bundle);
				}
			}
		});

		// 分类菜单
		ll_more_columns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initChannelPop();
			}
		});

	}

	/**
	 * 初始化Adapter适配器
	 * 
	 * 初始化滚动图片
	 */
	private void initAdapter() {
		// The pager adapter keeps this list, and getNews refills it for each selected town.
		listimg = new ArrayList<String>();
		imgAdapter = new CountryViewPagerAdapter(listimg, getActivity());
		trendAdapter = new CountryTrendAdapter(getActivity(), listTrend);
		adapter = new CountryAdapter(getActivity(), listCom);

		viewpager.setAdapter(imgAdapter);
		lv_head.setAdapter(trendAdapter);
		lv_main.setAdapter(adapter);

		// Starts the load chain that ends in the first town's news being shown.
		getHeadNews();

	}

	// 获取乡镇滚动栏目 列表

	private void getHeadNews() {
		// A new client replaces the field on each call, and the TOKEN header added here is what
		// getNews requests carry too.
		fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		// When getNetworkState returns 0 no request is sent, so no tabs, pictures or news appear.
		if (NetUtil.getNetworkState(getActivity()) != 0) {
			String getUrl = "";
			// Produces, for example, api root + "/plugin/zq-api/township?page=1&pagesize=4".
			getUrl = HandApplication.appConfigDao.getApi_root()
					+ "/plugin/zq-api/township" + "?page=" + page + "&pagesize="
					+ pageSize;
			fh.get(getUrl, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					WarnUtils.toast(getActivity(), "数据获取异常,稍后获取!" + strMsg);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				public void onStart() {
					super.onStart();
				}

				public void onSuccess(Object t) {

					try {
						// The response body is parsed as a JSON array of CountryListDao records.
						voGlobal = gson.fromJson(t.toString(),
								new TypeToken<List<CountryListDao>>() {
								}.getType());
						if (voGlobal.size() == 0) {
							lv_main.setVisibility(View.GONE);
							ToastUtil.showToast(getActivity(), "该模块下暂无信息！");
						}
						// A non-empty result replaces listhead with the received towns and shows
						// the main list again.
						if (voGlobal != null && voGlobal.size() > 0) {
							lv_main.setVisibility(View.VISIBLE);
							listhead.clear();
							listhead.addAll(voGlobal);
						}
						// 以乡镇名为键保存对应的乡镇数据
						for (int i = 0; i < listhead.size(); i++) {
							CountryListDao country = listhead.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(country.getTownname(), country);
							listItems.add(map);
						}
						// Builds the tabs from listhead and then selects the first one, which
						// triggers the first getNews.
						initTabColumn();

					} catch (Exception e) {
						WarnUtils.toast(getActivity(),
								"获取数据异常,稍后进入" + e.getMessage());
					}
				}
			});
		}
	}

	// 获取新闻 动态&&公司
	private void getNews(String text) {
		// Every listItems entry whose key equals the tab text triggers its own picture update and
		// news request.
		CountryListDao country = null;
		if (NetUtil.getNetworkState(getActivity()) != 0) {

			for (int i = 0; i < listItems.size(); i++) {
				if (listItems.get(i).containsKey(text)) {

					country = (CountryListDao) listItems.get(i).get(text);
					id = country.getId();
					// The list is refilled in place so the pager adapter shows the new town's
					// pictures after the notify call.
					listimg.clear();
					listimg.addAll(country.getTownpic());
					imgAdapter.notifyDataSetChanged();
					// The dots and the page listener are set up only when the town has pictures, and
					// a town without pictures clears the dots. The listener is registered again on each
					// load.
					if (listimg.size() > 0) {
						buildImagePoint(0);
						viewpager
								.setOnPageChangeListener(new pageChangeListener());
					} else {
						lb_point.removeAllViews();
					}
					// Each town starts on its first picture.
					viewpager.setCurrentItem(0);
					String getUrl = "";
					// Produces, for example, api root + "/plugin/zq-api/newslist?id=" followed by
					// the town id.
					getUrl = HandApplication.appConfigDao.getApi_root()
							+ "/plugin/zq-api/newslist?id=" + id;
					fh.get(getUrl, new AjaxCallBack<Object>() {
						@Override
						public boolean isProgress() {

							return super.isProgress();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// The lists are emptied so that the previous town's news does not stay.
							super.onFailure(t, errorNo, strMsg);
							listCom.clear();
							listTrend.clear();
							adapter.notifyDataSetChanged();
							trendAdapter.notifyDataSetChanged();
							WarnUtils.toast(getActivity(), "数据获取异常,稍后获取!" + strMsg);
						}

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						public void onSuccess(Object t) {

							try {
								// The body is parsed as a single object holding the company and
								// trend arrays.
								newsGlobal = gson.fromJson(t.toString(),
										CountryNewsListDao.class);

								if (newsGlobal != null) {
									// 乡镇--公司 list集合
									if (newsGlobal.getCompanynes() != null) {
										listCom.clear();
										listCom.addAll(newsGlobal
												.getCompanynes());
										adapter.notifyDataSetChanged();
									}
									// 乡镇--动态 list集合
									if (newsGlobal.getTrend() != null) {
										listTrend.clear();
										listTrend.addAll(newsGlobal.getTrend());
										trendAdapter.notifyDataSetChanged();
									}
									newsGlobal = null;
								}
							} catch (Exception e) {
								WarnUtils.toast(getActivity(),
										"获取数据异常,稍后进入" + e.getMessage());
							}

						}
					});
				}
			}
		}
	}

	public void initChannelPop() {
		// The window is built once and then reused; grid positions line up with tab indices
		// because both come from the same town list in the same order.
		if (popupwindow == null) {
			LinearLayout view = (LinearLayout) ((LayoutInflater) getActivity()
					.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popwindow_channel, null);
			GridView gvType = (GridView) view.findViewById(R.id.gvType);
			// The grid is fed from voGlobal, the last parsed town list.
			townAdapter = new TownNameAdapter(voGlobal, getActivity());
			gvType.setAdapter(townAdapter);
			gvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					// Picking a town in the grid selects and loads it like a tab click, then
					// closes the window.
					selectTab(pos);
					popupwindow.dismiss();
				}

			});
			popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);// 宽高均铺满
			popupwindow.setAnimationStyle(R.style.AnimationFade);// 为弹出窗口选择动画。
			// The window opens just below the tab strip layout.
			popupwindow.showAsDropDown(rl_column);// 显示视图的锚视图下方。
			popupwindow.setFocusable(true);// 将获得对输入事件的焦点。
			popupwindow.setTouchable(true);// 设置触摸操作的有效
			popupwindow.setOutsideTouchable(true);// 允许点击窗口外部
			popupwindow.update();// 更新该弹出窗口的状态

			// 触摸弹出窗口时关闭
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						popupwindow = null;
					}
					return false;
				}
			});
		} else {
			// An existing window is simply shown again under the tab strip.
			popupwindow.showAsDropDown(rl_column);
		}
	}

	// 创建轮播图指示小圆点，当前页为白点
	private void buildImagePoint(int index) {
		// Old dots are dropped first, so the dot count always equals the picture count; with three
		// pictures and index 1 the row is gray, white, gray.
		lb_point.removeAllViews();
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imgParam.gravity = Gravity.CENTER_VERTICAL;
		// Margins are in pixels: 4 left and right, 5 top and bottom.
		imgParam.setMargins(4, 5, 4, 5);

		for (int i = 0; i < listimg.size(); i++) {
			if (i == index) {

				ImageView point = new ImageView(getActivity());
				point.setBackgroundResource(R.drawable.lb_white);
				point.setScaleType(ImageView.ScaleType.FIT_CENTER);
				point.setLayoutParams(imgParam);
				lb_point.addView(point);
			} else {

				ImageView point = new ImageView(getActivity());
				point.setBackgroundResource(R.drawable.lb_gray);
				point.setScaleType(ImageView.ScaleType.FIT_CENTER);
				point.setLayoutParams(imgParam);
				lb_point.addView(point);
			}
		}
	}

	// 菜单头的滑动项 初始化
	private void initTabColumn() {
		// Removes the old tabs first, so repeated town responses rebuild the strip instead of
		// adding to it.
		mRadioGroup_content.removeAllViews();
		int count = listhead.size();
		// Passes the screen width, tab container, shade images and more-button to the scroll view,
		// which takes charge of those views.
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content,
				shade_left, shade_right, ll_more_columns, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.topMargin = 10;
			params.bottomMargin = 10;
			TextView columnTextView = new TextView(getActivity());

			columnTextView.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTextView
					.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(40, 5, 40, 5);
			// Each tab's view id is its index, matching its child position in mRadioGroup_content.
			columnTextView.setId(i);
			columnTextView.setText(listhead.get(i).getTownname());
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner loop index i of the clicked child is its tab position, and that is
					// what selectTab receives.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							// listhead is emptied because the tab texts and listItems already hold
							// what later lookups need.
							listhead.clear();

							selectTab(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
		// After the tabs are built, town data is reached through listItems by tab text, not
		// through listhead; with no towns, selectTab(0) does nothing because both of its loops run
		// over zero children.
		listhead.clear();
		selectTab(0);
	}

	// 选项卡点击状态 动态获取数据 tab_postion 集合中的顺序位置
	private void selectTab(int tab_postion) {
		// Saved so a later initTabColumn marks this tab as selected.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {

			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centres the chosen tab: target = tab left + half its width - half the screen width.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			// Example: left 600, width 200 and screen 720 scroll the strip to 600 + 100 - 360 =
			// 340.
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				
				// The selected tab's visible town name is the key getNews uses to find the town in
				// listItems.
				String text = ((TextView)mRadioGroup_content.getChildAt(j)).getText().toString();
				// 根据当前获取数据 动态对应的id----
				getNews(text);
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}

	}

	// 头部布局-布局相关点击事件
	@Override
	public void onClick(View v) {

		// Both headings open the more-news screen for the current town id, with newstype "1" for
		// trend news and "2" for company news.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// 动态新闻//动态资讯--最新
		case R.id.tv_trend:
			if (id != null) {
				bundle.putString("key", id);
				bundle.putString("newstype", "1");
				bundle.putString("title", "动态新闻");
				ActivityUtils.to(getActivity(), CountryMoreNewsActivity.class, bundle);
			}

			break;
		// 企业新闻
		case R.id.tv_companynes:
			if (id != null) {
				bundle.putString("key", id);
				bundle.putString("newstype", "2");
				bundle.putString("title", "企业新闻");
				ActivityUtils.to(getActivity(), CountryMoreNewsActivity.class, bundle);
			}
			break;
		default:
			break;
		}

	}

	// viewpage切换监听----》轮播图切换点
	public class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The dot at the new page's position turns white and all others turn gray.
			buildImagePoint(position);
		}

	}
}
