/*
 * Shows a paged list of news items for the key and news type passed in the intent, with
 * pull-to-refresh and load-more. Refresh and load-more both post GETNEWS to the main-thread
 * handler, and getNews fetches one page on a background thread into moreNews. UPDATEVIEWS then
 * merges that page into voGlobal, which the adapter displays. The shared page counter stays at 1
 * until a non-empty first page arrives, and each non-empty page advances it by one, so the next
 * request asks for the following page. Tapping a row opens the detail screen for that item.
 */
package com.solnonor.app.fragment.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.adapter.MoreAdapter;
import com.solnonor.app.fragment.bean.CountryMoreNewsDao;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.PullRefreshListView;
import com.solnonor.app.view.ViewPaperListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  县城界面，更多新闻条目
 * */
public class CountryMoreNewsActivity extends  BaseDetailActivity implements PullRefreshListView.OnLoadMoreListener,PullRefreshListView.OnRefreshListener{

private String key,newtype,title;
/**
 * Holds only the most recently fetched page; the worker thread writes it and updateNews reads it
 * on the main thread.
 */
private List<CountryMoreNewsDao> moreNews=null; 
/**
 * The adapter is built on this exact list, so it is changed in place with clear and addAll rather
 * than replaced.
 */
private List<CountryMoreNewsDao> voGlobal=new ArrayList<CountryMoreNewsDao>();
/**
 * Next page number to request; while it is 1, the next result replaces the list instead of being
 * appended.
 */
private int page=1;
private int pageSize=12;
private ViewPaperListView listView;
private MoreAdapter adapter;
private GlobalTools globalTool;


private final int GETNEWS=0,UPDATEVIEWS=1,FAIL=2;
@SuppressLint("HandlerLeak")
public Handler mHandler = new Handler(){       
	  public void handleMessage(Message msg){
	   
	   switch(msg.what)
	   {    
	   case GETNEWS:
		   
		   // Only a first-page request starts the refresh indicator; later pages come from
		   // load-more.
		   if(page<=1){
			  listView.onRefreshStart();
		   }
		   getNews();
		   break;
		   
	   case UPDATEVIEWS://更新新闻列表
		   updateNews();
	      	   break;
	   case FAIL:
		    listView.onRefreshComplete();
			WarnUtils.toast(CountryMoreNewsActivity.this, msg.obj.toString());
			break;
	   }
	  }
};  


protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_townnews);
	initViews();
	HandApplication.getInstance().addActivity(this);
}

@Override
protected void onStart() {
	super.onStart();
	if (getIntent()!=null) {
		key=getIntent().getStringExtra("key");
		newtype=getIntent().getStringExtra("newstype");
		title=getIntent().getStringExtra("title");
	}
	 initTitleBarForLeft(title);
	 globalTool=new GlobalTools(this);
	 // Only the first load starts here, so coming back from a news detail appends no page.
	 if(page<=1){
		 mHandler.sendEmptyMessage(GETNEWS);
	 }
}
private void initViews(){
	listView=(ViewPaperListView) findViewById(R.id.town_listview);
	adapter=new MoreAdapter(CountryMoreNewsActivity.this,voGlobal);
	listView.setAdapter(adapter);
	listView.setOnRefreshListener(this);
	listView.setOnLoadMoreListener(this);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Positions are one ahead of voGlobal: pos 1 opens item 0, and pos 0 is ignored.
		if ((pos-1)>=0) {
			String news=voGlobal.get(pos-1).getNewsid();
			String type=voGlobal.get(pos-1).getNewstype();
			String time=voGlobal.get(pos-1).getNwstime();
			Bundle bundle=new Bundle();
			bundle.putString("key", news);
			bundle.putString("newstype", type);
			bundle.putString("time", time);
			ActivityUtils.to(CountryMoreNewsActivity.this, CountryDetailActivity.class, bundle);
		}

		}
	});

}
/**
 *  获取更多新闻
 * */
private void getNews(){
	// When the network state is 0, no request is made and FAIL ends the indicator.
	if(NetUtil.getNetworkState(this)!=0){
		
		new Thread() {
			public void run() {
				
				try {
					
					// key, newtype and page are read when the thread runs, so a refresh that
					// resets page before then changes which page is fetched.
					moreNews=globalTool.getMoreNews(key,newtype,page,pageSize);	
					mHandler.sendEmptyMessage(UPDATEVIEWS);
				} catch (Exception e) {
					 
					Message msg=mHandler.obtainMessage();
                     msg.what=FAIL;
                     // Falls back to a fixed network-error text when the exception has no message,
                     // so msg.obj is never null when FAIL calls toString.
                     msg.obj=e.getMessage()==null?"网络异常!":e.getMessage();
						mHandler.sendMessage(msg);
				}
			}
		}.start();
	}else{
		mHandler.obtainMessage(FAIL, "您的网络不通,请设置您的网络!").sendToTarget();
	}
}
/**
 * 更新新闻
 * */
private void  updateNews(){
	
	// After a refresh page is 1: a non-empty result replaces voGlobal and page becomes 2, while an
	// empty result keeps the old items and leaves page at 1.
	if(page<=1){
	  if(moreNews !=null && moreNews.size()>0){
		  voGlobal.clear();
		  page=page+1;
		  voGlobal.addAll(moreNews);
		  adapter.notifyDataSetChanged();
		
	  } 
	else{
		WarnUtils.toast(this, "该模块下无信息");
	    }
	listView.onRefreshComplete();
	}else {
		// An empty page counts as the end of the list; page is left unchanged, so a later
		// load-more asks for the same page again.
		if(moreNews !=null && moreNews.size()>0){
			voGlobal.addAll(moreNews);
			adapter.notifyDataSetChanged();
			page=page+1;
		}else{
			WarnUtils.toast(CountryMoreNewsActivity.this, "加载完成");
		}
		listView.onLoadMoreComplete();
	}
}

@Override
public void onRefresh() {
	// Resetting to 1 makes the next result replace the list rather than append to it.
	page=1;
	mHandler.sendEmptyMessage(GETNEWS);
}
@Override
public void onLoadMore() {
	mHandler.sendEmptyMessage(GETNEWS);
}
@Override
public void onDestroy() {
	// Drops queued fetch and update messages so they do not run after the screen is destroyed.
	mHandler.removeMessages(GETNEWS);
	mHandler.removeMessages(UPDATEVIEWS);
	super.onDestroy();
}

@Override
public void onResume() {
	super.onResume();
	// Umeng page tracking, paired with onPageEnd in onPause.
	MobclickAgent.onPageStart("MainScreen");
}

@Override
public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("MainScreen");
}
}
