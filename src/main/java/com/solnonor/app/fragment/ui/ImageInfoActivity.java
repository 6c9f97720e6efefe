/*
 * Loads an image gallery by the "key" and "content_api" intent extras and shows it in a swipeable
 * pager with a page counter, a caption per image, share, collect and comment actions. onCreate
 * reads the extras. onStart runs loadImage only while voImage is null, and its onPostExecute fills
 * the views through updateView and updateAdapter. The counter text in curPageView holds the
 * 1-based page, and the share action and page listener parse it back to index the gallery.
 * Comments go from the popup through mHandler to a worker thread and back to mHandler for the
 * result toast.
 */
package com.solnonor.app.fragment.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.ImageContentDao;
import com.solnonor.app.fragment.bean.ImageContentDao.Gallery;
import com.solnonor.app.fragment.ui.adapter.ImagePageAdapter;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.ShareUtils;
import com.solnonor.app.utils.StringUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.image.ImageShowViewPager;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**图片详情**/
public class ImageInfoActivity extends BaseDetailActivity{

	/**
	 * Message codes for mHandler: TO_COMMENT starts a submission, and COMMENT_OK or COMMENT_NO
	 * report its outcome back on the handler's thread.
	 */
	private static final int TO_COMMENT = 0X1;
	private static final int COMMENT_OK = 0X2;
	private static final int COMMENT_NO = 0X3;
	
	@ViewInject(id = R.id.pager)
	ImageShowViewPager pager;
	@ViewInject(id = R.id.text_cur_page)
	TextView curPageView;
	@ViewInject(id = R.id.text_total_page)
	TextView totalPageView;
	@ViewInject(id=R.id.progress_wait)
	ProgressBar waitLay;
	@ViewInject(id=R.id.content_lay)
	RelativeLayout contentLay;
	@ViewInject(id=R.id.image_title) 
	TextView titleView;
	@ViewInject(id=R.id.text_come_from) 
	TextView comeView;
	
	@ViewInject(click = "btnShare",id=R.id.linear_share)
	LinearLayout btnShare;                      //分享
	
	@ViewInject(click = "btnFavOrDigg",id=R.id.linear_collect)
	LinearLayout linear_collect;                //收藏
	@ViewInject(id=R.id.collect)
	ImageView btnCollect;                       //是或否收藏图标
	/**
	 * Mirrors the collect icon: updateView sets it from the loaded data, and btnFavOrDigg flips it
	 * on each click.
	 */
	private int isCollect=0;                            //是或否收藏（1：收藏  0：未收藏）
	
	@ViewInject(click = "commentTask",id=R.id.linear_comment)
	LinearLayout linear_comment;                //评论
	@ViewInject(id=R.id.txt_comment)
	TextView txt_comment;                       //评论数量
	
	@ViewInject(click = "showComment", id=R.id.linear_comments)
	RelativeLayout linear_comments;             //评论列表
	
	private ImagePageAdapter adapter;
	private String key;
	
	private ImageContentDao voImage;
	private GlobalTools globalTool;

	/**评论消息处理**/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that built the Handler, the activity's main thread, so the worker
			// in ToComment can reach the UI by posting codes here; other codes are ignored.
			switch (msg.what) {
			case TO_COMMENT:
				ToComment();
				break;
			case COMMENT_OK:
				CommentOK();
				break;
			case COMMENT_NO:
				CommentNO();
				break;
			}
		}
	};
	
	/**
	 * inputStr is set by the popup's OK button before TO_COMMENT is posted; commentResult is set
	 * by the worker before COMMENT_OK is posted, so each is written before it is read.
	 */
	private String inputStr = null;
	private String commentResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Android requires the custom title feature to be requested before setContentView, and
		// setFeatureInt to follow it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_image_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		        R.layout.activity_title_common_pic);
		this.initTitleBarForLeft("详情");
		// With no intent, key and content_api stay null and no page transformer is set.
		if(getIntent() == null){
			WarnUtils.toast(this, "暂无数据  [intent==null]");
		}else{
			key = getIntent().getStringExtra("key");
			this.content_api = getIntent().getStringExtra("content_api");  //得到图片信息内容数据URL
			pager.setPageTransformer(true, new DepthPageTransformer());
			HandApplication.getInstance().addActivity(this);//将当前activity添加到缓存中.
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//图片内容为空时加载
		if(voImage == null){
			// A failed load leaves voImage null, so the next onStart tries again; a loaded gallery
			// is not fetched a second time.
			globalTool  = new GlobalTools(ImageInfoActivity.this);
			//网络类型处理
			if(NetUtil.getNetworkState(this) == 0) {
				// NetUtil state 0 is treated as offline, and the load is skipped until a later
				// onStart.
				WarnUtils.toast(this, "你的网络不给力! [NetUtil==null]");
			}else{
				new loadImage().execute();
			}
		}
	}
	
	/**分享操作**/
	public void btnShare(View v){
		if(null != voImage && voImage.getGallery() != null && voImage.getGallery().size() > 0){
			// The counter is 1-based, so index-1 is the gallery position, clamped at 0. Example:
			// the third page shows "3" and shares gallery.get(2).
			int index = Integer.parseInt(curPageView.getText().toString());
			ShareUtils.shareSdk(ImageInfoActivity.this, voImage.getTitle(), voImage.getGallery().get(index-1<0?0:index-1).getUrl(), voImage.getKey(), "");
		}
	}
	
	/**评论操作**/
	public void commentTask(View view){
		new PopupWindows(this, linear_comment);
	}
	
	/**点击收藏**/
	public void btnFavOrDigg(View v){
		// Without a user or an openid, the click only opens LoginActivity and the collect state is
		// left as it is.
		if (null == HandApplication.user || StringUtil.isEmpty(HandApplication.user.getOpenid())) {
			Intent intent = new Intent(ImageInfoActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			//点击收藏按钮
			if(isCollect == 1){
				// A gallery not loaded or an empty info_class falls back to "images".
				FavOrDigg("NOCOLLECT",key,voImage == null || StringUtil.isEmpty(voImage.getInfo_class())?"images":voImage.getInfo_class());
				// The icon and isCollect change as soon as FavOrDigg is called; no result from it
				// is checked here.
				btnCollect.setImageResource(R.drawable.img_collect);
				isCollect = 0;
			}else{
				FavOrDigg("COLLECT",key,voImage == null || StringUtil.isEmpty(voImage.getInfo_class())?"images":voImage.getInfo_class());
				btnCollect.setImageResource(R.drawable.ic_collected);
				isCollect = 1;
			}
		}
	}
	
	/**查看评论**/
	public void showComment(View v){
		Bundle bundle = new Bundle();
		// The type falls back to "images" only when voImage is null; an empty info_class is passed
		// on unchanged here.
		bundle.putString("type", voImage == null ? "images" : voImage.getInfo_class());
		bundle.putString("id", key);
		ActivityUtils.to(this, CommentActivity.class, bundle);
	}
	
	/** 更新ID对应的视图 */
	private void updateView() {
		// Needs a gallery with at least one item, which onPostExecute checks before calling this.
		isCollect = voImage.getIscollect();
		if(isCollect == 1){
			btnCollect.setImageResource(R.drawable.ic_collected);
		}else{
			btnCollect.setImageResource(R.drawable.img_collect);
		}
		txt_comment.setText(""+voImage.getComment());
		
		comeView.setText(voImage.getTitle());
		// The total is shown as "/N" and the counter starts at "1", matching the pager's first
		// page.
		totalPageView.setText("/" + voImage.getGallery().size());
		curPageView.setText("1");
		titleView.setText(voImage.getGallery().get(0).getText() == null ? "" : voImage.getGallery().get(0).getText());
		titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/** 更新图片显示Adapter视图 **/
	private void updateAdapter(List<Gallery> imageList) {
		adapter = new ImagePageAdapter(this, imageList);
		pager.setAdapter(adapter);
		// Keeps curPageView and titleView in step with the swiped page.
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// page is 0-based and round-trips through the counter text: page 0 becomes "1",
				// parses to 1, and the caption comes from gallery.get(0).
				updateCurPage(String.valueOf(page + 1));
				int index = Integer.parseInt(curPageView.getText().toString());
				//滑动图片，更新标题内容
				titleView.setText(voImage.getGallery().get(index - 1).getText());
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** 更新当前显示图片位置视图 */
	private void updateCurPage(String page) {
		curPageView.setText(page);
	}
	
	/**
	 * Content URL taken from the intent in onCreate and passed with key to getImageByKey.
	 */
	private String content_api ;
	private class loadImage extends AsyncTask<Void, Integer, String> {
		/**
		 * Only progress value ever published; it flags an error so the toast runs on the main
		 * thread, because doInBackground cannot touch views.
		 */
		int ERRORCODE=1;
		String errorInfo;
		protected void onPreExecute() {
			super.onPreExecute();
			waitLay.setVisibility(View.VISIBLE);
			contentLay.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				// Written on the background thread and read in onPostExecute on the main thread.
				// On an exception it keeps its old value, which is null because a load starts only
				// when voImage is null.
				voImage = globalTool.getImageByKey(key,content_api);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo=e.getMessage();
				publishProgress(ERRORCODE);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(ERRORCODE==values[0]){
				WarnUtils.toast(ImageInfoActivity.this, errorInfo);
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The spinner is hidden and the content shown in every case, but the views and pager
			// are filled only when there is at least one image.
			if(voImage != null && voImage.getGallery() != null && voImage.getGallery().size() > 0){
				updateView();
				updateAdapter(voImage.getGallery());
			}
			contentLay.setVisibility(View.VISIBLE);
			waitLay.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
	
	
	public class DepthPageTransformer implements PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position) {
			// position is 0 for the centred page, -1 one page to the left and 1 one page to the
			// right. Example: at 0.1 the scale is max(0.85, 0.9) = 0.9 and the alpha is 0.5 +
			// 0.05/0.15*0.5 ≈ 0.67. At 0.5 or beyond, the scale bottoms out at 0.85 and the alpha
			// at 0.5. With a 1000x1000 page at scale 0.9, both margins are 50 and the page shifts
			// by -25.
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			Log.e("TAG", view + " , " + position + "");

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}


	//评论开始
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds and shows itself in the constructor, so callers keep no reference. Focus and
		 * INPUT_METHOD_NEEDED let the EditText get the keyboard, ADJUST_RESIZE resizes the layout
		 * above it, and the background drawable lets outside touches dismiss the popup.
		 */
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.activity_comment_write, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setInputMethodMode(INPUT_METHOD_NEEDED);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			LinearLayout btnCancel = (LinearLayout) view.findViewById(R.id.linear_cancel);
			LinearLayout btnOK = (LinearLayout) view.findViewById(R.id.linear_ok);
			final EditText edtInput = (EditText) view.findViewById(R.id.edt_input);

			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					//未登录状态，则跳转到登录页面
					if (HandApplication.user == null) {
						// Only a null user is checked here; btnFavOrDigg also requires an openid.
						ActivityUtils.to(ImageInfoActivity.this,LoginActivity.class);
					} else {
						// Blank or whitespace-only input shows a prompt and keeps the popup open.
						if (TextUtils.isEmpty(edtInput.getText().toString().trim())) {
							WarnUtils.toast(ImageInfoActivity.this, "请输入评论内容");
						} else {
							inputStr = edtInput.getText().toString().trim();
							mHandler.sendEmptyMessage(TO_COMMENT);
							dismiss();
						}
					}
				}
			});

		}
	}
    
	private void ToComment() {
  		// The network call runs on a plain thread, and its results go back through mHandler so
  		// toasts run on the main thread.
  		new Thread() {
  			@Override
  			public void run() {
  				try {
  					if (null != inputStr && !inputStr.equals("")) {
  						commentResult = globalTool.ToComment(key, inputStr, HandApplication.user.getOpenid());
  						mHandler.sendEmptyMessage(COMMENT_OK);
  					} else {
  						mHandler.sendEmptyMessage(COMMENT_NO);
  					}
  				} catch (Exception e) {
  					// Any exception, including one thrown by the submit call, is reported as a
  					// failure.
  					mHandler.sendEmptyMessage(COMMENT_NO);
  				}
  			}
  		}.start();
  	}
    
    private void CommentOK() {
		// A null result from ToComment shows no toast.
		if (null != commentResult) {
			WarnUtils.toast(ImageInfoActivity.this, commentResult);
		}
	}
    
    private void CommentNO() {
		// Shown for empty input or any exception in ToComment.
		WarnUtils.toast(this, "提交失败");
	}
    //评论结束
}
