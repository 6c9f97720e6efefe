/*
 * Shows paged search results for the "searchKey" extra, using a list whose NewsAdapter reads the
 * shared listDao. Each NewsInitTask fetches page number page through GlobalTools.Search in the
 * background and stores the rows in voGlobal. Back on the UI thread, the task either replaces
 * listDao (page 1) or appends to it, and advances page only when rows came back. Pull-to-refresh
 * resets page to 1. Load-more reuses the already advanced page. Tapping a row opens one of four
 * detail screens, chosen by its info_class.
 */
package com.solnonor.app.fragment.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.adapter.NewsAdapter;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.PullRefreshListView;
import com.solnonor.app.view.ViewPaperListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchDetailActivity extends FinalActivity implements PullRefreshListView.OnRefreshListener,PullRefreshListView.OnLoadMoreListener {
	@ViewInject(id = R.id.list_view)
	ViewPaperListView listView;
	private GlobalTools globalTool;
	private List<ArticleListDao> voGlobal = null;
	private NewsAdapter listAdapter;

	private List<ArticleListDao> listDao = new ArrayList<ArticleListDao>();
	private String searchKey = null;
	
	/**
	 * The next page to request. It is 1 for a fresh search and rises by one after each non-empty
	 * result.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_detail);
		// 设置标题viwe
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title_common);
		// 设置标题栏布局
		initTitleBar();// 加载标题栏视图
		HandApplication.getInstance().addActivity(SearchDetailActivity.this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int pos, long arg3) {
				// List positions are one ahead of listDao indices, so pos 1 maps to
				// listDao.get(0).
				String key = listDao.get(pos - 1).getKey();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				// Article, images and video rows pass "key" plus their content endpoint. Activity
				// rows pass the key as "activityId" instead. Any other info_class does nothing.
				if(listDao.get(pos - 1).getInfo_class().equals("article")){
					bundle.putString("content_api","/article/content");
					ActivityUtils.to(SearchDetailActivity.this,
							NewsArticleActivity.class, bundle);
				}else if(listDao.get(pos - 1).getInfo_class().equals("images")){
					bundle.putString("content_api","/images/content");
					ActivityUtils.to(SearchDetailActivity.this,
							ImageInfoActivity.class, bundle);
				}else if(listDao.get(pos - 1).getInfo_class().equals("video")){
					bundle.putString("content_api","/video/content");
					ActivityUtils.to(SearchDetailActivity.this,
							VideoPlayActivity.class, bundle);
				}else if(listDao.get(pos - 1).getInfo_class().equals("activity")){
					bundle.putString("activityId",listDao.get(pos - 1).getKey());
					ActivityUtils.to(SearchDetailActivity.this,
							EventDetailActivity.class, bundle);
				}
			}
		});

		globalTool = new GlobalTools(SearchDetailActivity.this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			searchKey = bundle.getString("searchKey");
		}
		listAdapter = new NewsAdapter(getApplicationContext(),
				listDao);
		listView.setAdapter(listAdapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		new NewsInitTask().execute();// 加载新闻数据

	}
	// 点击左上角按钮时，触发事件
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新闻搜索");
		ImageView rightBtn = (ImageView) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
	}
	private class NewsInitTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Sent through publishProgress so that failure handling runs on the UI thread, while the
		 * background thread is still running.
		 */
		int ERRORCODE = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh indicator is shown only for first-page loads; load-more keeps its own
			// footer state.
			if (page == 1)
				listView.onRefreshStart();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Writes the space-stripped key back into the shared field. A missing key (no
				// extras) throws here and takes the error path.
				searchKey = searchKey.replaceAll(" ", "");
				voGlobal = globalTool.Search(searchKey, page);
			} catch (Exception e) {
				e.printStackTrace();
				// The last page's rows must not be added again in onPostExecute.
				voGlobal = null;
				publishProgress(ERRORCODE);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (ERRORCODE == values[0]) {
				// On a failed first page, the old rows are cleared. On a failed later page, the
				// loaded rows stay and only the load-more state ends.
				if (page == 1) {
					listDao.clear();
					listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				} else
					listView.onLoadMoreComplete();
				WarnUtils.toast(SearchDetailActivity.this, "未搜索到新闻数据,请确认您的输入!");

			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {

			if (voGlobal != null) {
				if (voGlobal.size()> 0) {

					// Page 1 clears old rows first, so a refresh replaces the list rather than
					// appending to it.
					if (page == 1) {
						listDao.clear();
						listView.onRefreshComplete();
					} else
						listView.onLoadMoreComplete();
					// If page 1 returns rows, page becomes 2, so the next onLoadMore requests page
					// 2.
					page++;
					listDao.addAll(voGlobal);
					listAdapter.notifyDataSetChanged();
				} else {
					// An empty result leaves page and listDao unchanged.
					listView.onRefreshComplete();
					WarnUtils.toast(SearchDetailActivity.this, "未搜索到新闻数据,请确认您的输入!");
				}
			}

			super.onPostExecute(result);
		}

	}
	@Override
	public void onLoadMore() {
		// No reset here: page already points past the last loaded page.
		new NewsInitTask().execute();// 加载新闻数据
		
	}
	@Override
	public void onRefresh() {
		// Reset before execute so onPreExecute shows the refresh indicator and onPostExecute
		// clears the old rows.
		page = 1;
		new NewsInitTask().execute();// 加载新闻数据
		
	}

}
