/*
 * Shows a topic page: a header with an image and intro text taken from the launching intent, above
 * a pull-to-refresh list of articles. Loading is driven by messages to mHandler. GETNEWS checks
 * the network and calls getListview, whose background thread fetches a HomeListDao for the
 * intent's "key" into voGlobal and posts UPDATEVIEWS. updateViews and changeData then copy its
 * items into the list shown by the adapter. Tapping an item marks it read and opens
 * NewsArticleActivity with that item's key.
 */
package com.solnonor.app.fragment.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.db.ArticleListDB;
import com.solnonor.app.fragment.adapter.ProjectDetailAdapter;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.bean.HomeListDao;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.ImageUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.PullRefreshListView;
import com.solnonor.app.view.ViewPaperListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 专题列表
 */
public class ProDetailActivity extends BaseDetailActivity {
	/**
	 * Latest load result, replaced on each fetch by the worker thread in getListview and read on
	 * the main thread in updateViews and changeData.
	 */
	private HomeListDao voGlobal = null;
	private GlobalTools globalTool;
	private ProjectDetailAdapter adapter;
	/**
	 * Backing list given to the adapter in initData; changeData refills this same object in place
	 * and then calls notifyDataSetChanged.
	 */
	private List<ArticleListDao> list = new ArrayList<ArticleListDao>();

	/**
	 * Message codes handled by mHandler: GETNEWS starts a load, UPDATEVIEWS applies the loaded
	 * result, FAIL shows msg.obj as a toast.
	 */
	private final int GETNEWS = 0;
	private final int UPDATEVIEWS = 1;
	private final int FAIL = 2;
    private String image;
 	private String title;
    @ViewInject(id = R.id.list_pro)
	ViewPaperListView list_pro ;
    View headViewpager;
    ImageView img_pro;
    TextView tv_pro ;
    private DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_prodetail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_common);
    	initTitleBarForLeft("专题");
    	if(headViewpager==null){
    		headViewpager = LayoutInflater.from(this).inflate(R.layout.prodetail_top_listview, null);
    	}
    	
    	// The header is attached here, before initData sets the adapter, so it sits above the
    	// article rows and takes one of the leading positions the click handler skips.
    	list_pro.addHeaderView(headViewpager);
    	img_pro = (ImageView) headViewpager.findViewById(R.id.img_pro);
    	tv_pro = (TextView) headViewpager.findViewById(R.id.tv_pro);
        initData();
        HandApplication.getInstance().addActivity(this);
        // The options must exist before the displayImage call below, which is the first place they
        // are used.
        options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_default) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.load_fail_brank) // image连接地址为空时
				.showImageOnFail(R.drawable.load_fail) // image加载失败
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)// 缩放图片
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisc(true)
				.build(); // 创建配置过得DisplayImageOption对象
        if(getIntent()==null){
			WarnUtils.toast(this, "暂无数据  [intent==null]");
        }else{
        	image = getIntent().getStringExtra("image");
    	    title = getIntent().getStringExtra("title");
			imageLoader.displayImage(image, img_pro, options, animateFirstListener);
        	// A missing title still produces the prefix alone, so null gives "导语：    " with
        	// nothing after it.
        	tv_pro.setText("导语：    " + (title==null?"":title));
        	// The first load goes through the same GETNEWS path as a pull to refresh.
        	mHandler.sendEmptyMessage(GETNEWS);
        }

    }

    
    private void initData() {
        globalTool = new GlobalTools(this);
        adapter = new ProjectDetailAdapter(this, list);
        list_pro.setAdapter(adapter);
        list_pro.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
	            mHandler.sendEmptyMessage(GETNEWS);
			}
		});
    }
    
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETNEWS:
				// With no network (state 0), the request is skipped, a pull to refresh ends and a toast
				// is shown.
				if (NetUtil.getNetworkState(ProDetailActivity.this) == 0) {
					list_pro.onRefreshComplete();
					WarnUtils.toast(ProDetailActivity.this, "您的网络不通,请设置您的网络!");
				} else {
					getListview();
				}
				break;
			case UPDATEVIEWS:
				updateViews();
				break;
			case FAIL:
				// Needs a message whose obj is non-null, since toString is called on it.
				WarnUtils.toast(ProDetailActivity.this, msg.obj.toString());
				break;
			}
		}
	};
     
	private void updateViews() {
		// The refresh indicator is ended before the result is inspected, so it stops whether or
		// not data arrived.
		list_pro.onRefreshComplete();
		// A non-null but empty list falls through silently, with no toast, and the previous rows
		// stay on screen. Only a null result or a null list shows "暂无数据!".
		if (voGlobal != null && voGlobal.getList() != null) {
			if (voGlobal.getList().size() > 0) {
				changeData();
			}
		} else {
			WarnUtils.toast(ProDetailActivity.this, "暂无数据!");
		}
	}

	private void getListview() {
		new Thread() {
			public void run() {
				if (NetUtil.getNetworkState(ProDetailActivity.this) == 0) {
					GetSQLData();
				} else {
					Message msg = Message.obtain();
					// The "key" extra from the launching intent selects which topic is fetched.
					// This blocking call runs off the main thread, and the handler is told
					// afterwards.
					voGlobal = globalTool.getConverge(getIntent().getStringExtra("key"));
					msg.what = UPDATEVIEWS;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 刷新改变数据
	 */
	private void changeData() {
		// The list is cleared and refilled rather than replaced, because the adapter was built
		// with this list object.
		list.clear();
		if (voGlobal.getList().size() > 0) {
			// The listener is installed again on every refresh, replacing the previous one. It
			// reads whatever the list holds at tap time.
			list_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
					if(pos < 2){
						return ;
					}
					// Item rows start at adapter position 2, so position pos maps to list index
					// pos-2. The header rows at positions 0 and 1 are ignored.
					list.get(pos-2).setIsRead(true);
					adapter.notifyDataSetChanged();
					
					// The key is passed on with a fixed content_api path, so the opened activity
					// can load that article's content.
					String key = list.get(pos-2).getKey();
					Bundle bundle = new Bundle();
					bundle.putString("key", key);
					String content_api = "/article/content";
					bundle.putString("content_api",content_api);
					
					ActivityUtils.to(ProDetailActivity.this, NewsArticleActivity.class, bundle);
				}
			});
			list.addAll(voGlobal.getList());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从数据库当中取
	 */
	private HomeListDao GetSQLData() {
		voGlobal = new HomeListDao();
		// Reads cached rows stored with homeType 'list' through the application's finalDB; the
		// equals check below tests the same value again before each row is copied field by field
		// into a new ArticleListDao.
		List<ArticleListDB> list = HandApplication.finalDB.findAllByWhere(ArticleListDB.class,"homeType='list'");
		List<ArticleListDao> listnews = new ArrayList<ArticleListDao>();
		ArticleListDao dao = null;
		if (list != null && list.size() > 0) {
			for (ArticleListDB item : list) {
				if (item.getHomeType().equals("list")) {
					dao = new ArticleListDao();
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
					listnews.add(dao);
				}
			}
			// The list is set on the new HomeListDao only when at least one row was found.
			voGlobal.setList(listnews);
		}
		return voGlobal;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Listener passed to displayImage for the header image.
	 */
	private ImageLoadingListener animateFirstListener = new ImageUtils.AnimateFirstDisplayListener();

}
