/*
 * Shows one article, picked by the "key" extra, and works its reply actions. onStart posts
 * GETARTICAL. getArtical fetches the article on a worker thread, or goes straight to REFRESH when
 * offline. The main-thread handler then either renders the article and caches it in the local
 * database, or falls back to the cached row. The WebView renders the HTML body and holds back
 * network images until the page reaches full progress. Injected script then makes each image open
 * a full-screen gallery. Collecting, sharing and posting a comment use the same handler. Worker
 * threads write voArticle and commentResult, and the handler reads them only after the message
 * each thread sends.
 */
package com.solnonor.app.fragment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.db.ArticleContentDB;
import com.solnonor.app.fragment.bean.ArticleContentDao;
import com.solnonor.app.interfases.EventHandler;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.ShareUtils;
import com.solnonor.app.utils.StringUtil;
import com.solnonor.app.utils.WarnUtils;
import com.solnonor.app.view.RoundProgressBar;
import com.solnonor.app.view.image.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class NewsArticleActivity extends BaseDetailActivity implements
		EventHandler {

	@ViewInject(id = R.id.article_title)
	TextView titleText;

	@ViewInject(id = R.id.text_come_from)
	TextView textSrc;

	@ViewInject(id = R.id.text_click)
	TextView text_click;

	@ViewInject(id = R.id.progress_wait2)
	RoundProgressBar waitLay;

	@ViewInject(id = R.id.webView1)
	WebView wv;

	/**
	 * Created again in every onStart, so it is non-null before the GETARTICAL message that onStart
	 * posts can reach getArtical.
	 */
	private GlobalTools globalTool;
	/**
	 * Set by the fetch thread or by dataFromDB; while it is null, onStart keeps asking for a
	 * fetch.
	 */
	private ArticleContentDao voArticle = null;
	private String aid = null;

	private String content_api = null;

	private Context mContext;

	@ViewInject(click = "btnFavOrDigg", id = R.id.linear_collect)
	LinearLayout btnCollect;

	@ViewInject(click = "btnShare", id = R.id.linear_share)
	LinearLayout btnSend;

	@ViewInject(click = "comment", id = R.id.linear_comment)
	LinearLayout linear_comment;

	@ViewInject(id = R.id.collect)
	ImageView collect;

	@ViewInject(id = R.id.img_news_adv)
	ImageView imgNewsAdv;

	@ViewInject(id = R.id.txt_comment)
	TextView txt_comment;

	@ViewInject(id = R.id.linear_comments)
	RelativeLayout linear_comments;

	/**
	 * Message codes for mHandler: GETARTICAL, REFRESH and FAIL drive the loading path, and
	 * TO_COMMENT, COMMENT_OK and COMMENT_NO drive the comment path.
	 */
	private static final int GETARTICAL = 0;
	private static final int REFRESH = 1;
	private static final int FAIL = 2;
	private static final int TO_COMMENT = 3;
	private static final int COMMENT_OK = 4;
	private static final int COMMENT_NO = 5;

	static final int PROGRESS_DIALOG_CONNECTING = 1000;

	@ViewInject(id = R.id.rl_root)
	RelativeLayout rl_root;

	/**
	 * Collect flag, 1 for collected and anything else for not. buildUI sets it from the article
	 * and btnFavOrDigg flips it.
	 */
	private int isCollect = 0;

	/**
	 * Created as a field, so it is bound to the main looper and every branch below touches views
	 * safely, even when a worker thread sends the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETARTICAL:
				getArtical();
				break;

			case REFRESH:
				// A fetched article whose state is non-null is treated as a failed reply and only
				// shows a toast. A null article, from offline or an empty fetch, still goes on to
				// refresh and so to the local cache.
				if (voArticle == null || voArticle.getState() == null) {
					refresh();
				} else {
					WarnUtils.toast(mContext, "网络异常,获取数据失败,请稍后再试!");
				}

				break;

			case FAIL:
				WarnUtils.toast(mContext, "网络异常!");
				break;

			case TO_COMMENT:
				ToComment();
				break;
			case COMMENT_OK:
				CommentOK();
				break;
			case COMMENT_NO:
				CommentNO();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * True while network images are blocked; the progress callback clears it once, so the block is
	 * lifted a single time.
	 */
	boolean blockLoadingNetworkImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_article);
		initTitleBarForLeft("详情");
		if (getIntent() != null) {
			aid = getIntent().getStringExtra("key");
			content_api = getIntent().getStringExtra("content_api");
		}

		mContext = this;
		initWebview();

		HandApplication.getInstance().addActivity(this);
		
		// A View keeps one click listener, so this login-gated popup is what runs when the comment
		// bar is tapped. Users without an openid are sent to the login screen instead.
		linear_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (HandApplication.user != null
						&& !HandApplication.user.getOpenid().isEmpty()) {
					new PopupWindows(NewsArticleActivity.this, linear_comment);
				} else {
					ActivityUtils.to(NewsArticleActivity.this,
							LoginActivity.class);
					WarnUtils.toast(NewsArticleActivity.this, "请先登录");
				}
			}
		});
		linear_comments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("id", aid);
				bundle.putString("type", "article");
				ActivityUtils.to(mContext, CommentActivity.class, bundle);
			}
		});
	}

	/**
	 * With a fetched article, it renders and then caches it. Without one, it tries the cached row
	 * for this key.
	 */
	protected void refresh() {
		if (voArticle != null) {
			buildUI();
			saveData();
		} else {
			dataFromDB();
		}

	}

	protected void getArtical() {
		// A network state of 0 skips the fetch; REFRESH is then sent with voArticle still null, so
		// refresh reads the database.
		if (NetUtil.getNetworkState(mContext) != 0) {
			new Thread() {
				public void run() {
					try {
						// Runs off the main thread; the result is only read after the REFRESH
						// message reaches the handler.
						voArticle = globalTool
								.getNewsById(aid, content_api);
						mHandler.sendEmptyMessage(REFRESH);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(FAIL);
					}

				}
			}.start();

		} else {
			mHandler.sendEmptyMessage(REFRESH);
		}

	}

	//图片全屏显示======================start===
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		wv.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "var imgurl='';"
				+ "for(var i=0;i<objs.length;i++)  " + "{" + "imgurl+=objs[i].src+',';"
						+ " objs[i].onclick=(function(j){return function(){window.imagelistner.openImage(imgurl,j);}; })(i); " + " }"
				+ "} "
				+ ")()");
	}

	/**
	 * Bridge registered under the name "imagelistner", the same name the injected script calls.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img,int pos) {
			String[] imgs= img.split(",");
			ArrayList<String> imgsUrl = new ArrayList<String>();
			for(String s : imgs){
				imgsUrl.add(s);
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("infos", imgsUrl);
			intent.putExtra("pos", pos);
			intent.setClass(context, ImageShowActivity.class);
			// The context may be used outside an activity task, and this flag lets startActivity
			// launch from it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebview(){
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setDomStorageEnabled(true);
		// Gives page script access to openImage, which the injected image handlers call.
		wv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Text lays out first; images are held back until onProgressChanged reports 100.
		wv.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;
		wv.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				waitLay.setProgress(progress);
				// At 100 the spinner is hidden and image loading is turned on, at most once thanks
				// to the flag.
				if(progress >= 100){
					waitLay.setVisibility(View.GONE);
					if(blockLoadingNetworkImage){
						wv.getSettings().setBlockNetworkImage(false);
						blockLoadingNetworkImage = false;
					}
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// html加载完成之后，添加监听图片的点击js函数
				addImageClickListner();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handed to an outside app, and returning true keeps the WebView
				// itself from navigating. A link no app can open is ignored.
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// No installed app opens this link.
				}
				return true;
			}
		});
	}
	//图片全屏显示======================end===

	@Override
	protected void onStart() {
		super.onStart();
		globalTool = new GlobalTools(this);
		// Fetches only when there is a key and nothing loaded yet, so coming back to the screen
		// does not fetch again.
		if (aid != null && voArticle == null) {
			mHandler.sendEmptyMessage(GETARTICAL);
		}
	}

	/**
	 * Offers a reload, which recreates this activity, or exit, which finishes it.
	 */
	public void setOpenLoad(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络无响应")
				.setMessage("网络长时间无响应,是否重新加载?")
				.setPositiveButton("重新加载",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								((Activity) mContext).recreate();
								dialog.dismiss();
							}
						})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * Does nothing until an article is loaded. A missing index picture is shared as an empty image
	 * URL.
	 */
	public void btnShare(View v) {
		if (voArticle != null) {
			String imageUrl = "";
			if (voArticle.getIndexpic() != null) {
				imageUrl = voArticle.getIndexpic();
			}
			ShareUtils.initShareSdk(this);
			ShareUtils.shareSdk(this, titleText.getText().toString(),imageUrl, voArticle.getKey(),null);
		}
	}

	public void comment(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("type", voArticle.getInfo_class());
		bundle.putString("id", aid);
		ActivityUtils.to(this, CommentActivity.class, bundle);
	}

	/**
	 * Needs a logged-in user with an openid. The icon and flag flip at once, before FavOrDigg's
	 * outcome is known. The type falls back to "article" when there is no article or no info
	 * class.
	 */
	public void btnFavOrDigg(View v) {

		if (null != HandApplication.user
				&& !StringUtil.isEmpty(HandApplication.user.getOpenid())) {
			if (isCollect == 1) {
				FavOrDigg("NOCOLLECT", aid,
						voArticle == null || StringUtil.isEmpty(voArticle.getInfo_class()) ? "article"
								: voArticle.getInfo_class());
				collect.setBackgroundResource(R.drawable.ic_collect);
				isCollect = 0;
			} else {
				FavOrDigg("COLLECT", aid,
						voArticle == null || StringUtil.isEmpty(voArticle.getInfo_class()) ? "article"
								: voArticle.getInfo_class());
				collect.setBackgroundResource(R.drawable.ic_collected);
				isCollect = 1;
			}
		} else {
			ActivityUtils.to(this, LoginActivity.class);
		}

	}

	String content = "";

	@SuppressLint("SetJavaScriptEnabled")
	private void buildUI() {

		// Kept in a field as the raw body; the WebView gets the wrapped form.
		content = voArticle.getContent();
		titleText.setText(voArticle.getTitle().replace("&quot;", "\""));
		// With no create time the line is empty. Otherwise it is the time, a space, then the
		// source, or the app name when the source is null; a time X with no source gives "X "
		// followed by the app name.
		String src = voArticle.getCreatetime() == null ? "" : voArticle
				.getCreatetime()
				+ " "
				+ (voArticle.getSource() == null ? getResources().getString(
						R.string.app_name) : voArticle.getSource());
		textSrc.setText(src);

		// A null or "0" comment count hides the badge.
		if (voArticle.getComment() == null || voArticle.getComment().equals("0")) {
			txt_comment.setVisibility(View.GONE);
		} else {
			txt_comment.setText(voArticle.getComment());
			txt_comment.setVisibility(View.VISIBLE);
		}

		// An about:blank base means relative paths in the body have no host to resolve against.
		wv.loadDataWithBaseURL("about:blank", wrapHtml(content), "text/html",
				"utf-8", null);
		isCollect = voArticle.getIscollect();
		if (isCollect == 1) {
				collect.setBackgroundResource(R.drawable.ic_collected);
		} else {
			collect.setBackgroundResource(R.drawable.ic_collect);
		}
		text_click.setText(voArticle.getClick() == null ? "0" : voArticle
				.getClick());

	}


	protected void onDestroy() {
		// Loading stops and the WebView is destroyed before the activity tears down.
		wv.stopLoading();
		wv.destroy();
		super.onDestroy();
	}

	@Override
	public void openHtml(String path) {
		Uri uri = Uri.parse(path);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// where clause for the current key, with single quotes escaped
	private String keyWhere() {
		// Single quotes are doubled so the key stays one SQL literal: aid a'b gives key = 'a''b'.
		return "key = '" + (aid == null ? null : aid.replace("'", "''")) + "'";
	}

	private void dataFromDB() {
		// Builds from the cache only when exactly one row matches. saveData keeps one row per key,
		// so this is the normal hit case.
		if (HandApplication.finalDB.findAllByWhere(ArticleContentDB.class,
				keyWhere()).size() == 1) {

			List<ArticleContentDB> itemList = HandApplication.finalDB
					.findAllByWhere(ArticleContentDB.class, keyWhere());
			// There is exactly one item here, so voArticle ends as that row. The collect flag is
			// not copied from the row.
			for (ArticleContentDB item : itemList) {
				voArticle = new ArticleContentDao();
				voArticle.setTitle(item.getTitle());
				voArticle.setSource(item.getSource());
				voArticle.setCreatetime(item.getCreatetime());
				voArticle.setContent(item.getContent());
				voArticle.setAuthor(item.getAuthor());
				voArticle.setClick(item.getClick());
				voArticle.setComment(item.getComment());
				voArticle.setDesc(item.getDesc());
				voArticle.setIndexpic(item.getIndexpic());
				voArticle.setKey(item.getKey());
			}

			if (voArticle != null) {
				buildUI();
			}

		} else {
			// With no cached row, the spinner is hidden so the screen does not keep waiting.
			waitLay.setVisibility(View.GONE);
			WarnUtils.toast(mContext, "未能获取到数据,请查看您的网络连接!");
		}
	}

	private void saveData() {
		// On an empty table the row is saved directly. Otherwise older rows for this key are
		// deleted first, which keeps the single-row rule dataFromDB depends on.
		if (HandApplication.finalDB.findAll(ArticleContentDB.class).size() == 0) {

			saveDataForItem();
		} else {
			HandApplication.finalDB.deleteByWhere(ArticleContentDB.class,
					keyWhere());
			saveDataForItem();
		}

	}

	/**
	 * Copies the same fields that dataFromDB reads back, so a cached article renders like a
	 * fetched one apart from the collect flag.
	 */
	private void saveDataForItem() {
		if (voArticle != null) {
			ArticleContentDB item = new ArticleContentDB();
			item.setTitle(voArticle.getTitle());
			item.setAuthor(voArticle.getAuthor());
			item.setSource(voArticle.getSource());
			item.setIndexpic(voArticle.getIndexpic());
			item.setContent(voArticle.getContent());
			item.setCreatetime(voArticle.getCreatetime());
			item.setClick(voArticle.getClick());
			item.setDesc(voArticle.getDesc());
			item.setKey(voArticle.getKey());
			item.setComment(voArticle.getComment());
			HandApplication.finalDB.save(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRet = true;
		// Back moves through WebView history only on the first key event, not on auto-repeat.
		// Otherwise back() decides and the activity finishes if it returns false. Both back paths
		// consume the event, and other keys go to the superclass.
		if (wv.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			wv.goBack();// 返回上一页面
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!back()) {
				this.finish();
			}
		} else {
			isRet = super.onKeyDown(keyCode, event);
		}

		return isRet;
	}

	@Override
	public void onNetChange() {
		int mNetWorkState = NetUtil.getNetworkState(this);
		switch (mNetWorkState) {
		// 0 is the same offline value that getArtical checks.
		case 0:
			WarnUtils.toast(mContext, "当前无网络!");
			break;
		}
	}

	/**
	 * Written by the popup's OK button on the main thread before TO_COMMENT is posted, then read
	 * by the comment thread.
	 */
	private String inputStr = null;
	private String commentResult = null;

	/**
	 * Posts the comment off the main thread and reports back through the handler. An empty input
	 * or any exception, including a missing user, ends in COMMENT_NO.
	 */
	private void ToComment() {
		new Thread() {
			public void run() {
				try {
					if (inputStr != null && !inputStr.equals("")) {
						commentResult = globalTool.ToComment(aid, inputStr,HandApplication.user.getOpenid());
						mHandler.sendEmptyMessage(COMMENT_OK);
					} else {
						mHandler.sendEmptyMessage(COMMENT_NO);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(COMMENT_NO);
				}
			}
		}.start();
	}

	private void CommentOK() {
		// A null server reply shows nothing.
		if (commentResult != null) {
			WarnUtils.toast(this, commentResult);
		}

	}

	private void CommentNO() {
		WarnUtils.toast(this, "提交失败");
	}

	/**
	 * Building one shows it at once, full-screen above the bottom of the parent, with the keyboard
	 * resizing the layout. The background drawable lets outside touches dismiss it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.activity_comment_write,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setInputMethodMode(INPUT_METHOD_NEEDED);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			LinearLayout btnCancel = (LinearLayout) view
					.findViewById(R.id.linear_cancel);
			LinearLayout btnOK = (LinearLayout) view
					.findViewById(R.id.linear_ok);
			final EditText edtInput = (EditText) view
					.findViewById(R.id.edt_input);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The input is trimmed, so whitespace-only text counts as empty and keeps the
					// popup open.
					if (TextUtils.isEmpty(edtInput.getText().toString().trim())) {
						WarnUtils.toast(NewsArticleActivity.this, "请输入评论内容");
					} else {
						// inputStr is set before TO_COMMENT is posted so the comment thread reads
						// the new text.
						inputStr = edtInput.getText().toString().trim();
						mHandler.sendEmptyMessage(TO_COMMENT);
						dismiss();
					}
				}
			});
		}
	}

}
