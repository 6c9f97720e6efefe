/*
 * Reads the key, title and content_api extras and loads the content on a background thread through
 * GlobalTools.getNewsById. It plays the video path once a main-thread Handler receives the result.
 * The title bar shows the title extra, or a default word when that is empty. The server's title
 * replaces it only when no title extra was given. Playback stops in onDestroy.
 */
package com.solnonor.app.fragment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.ArticleContentDao;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.StringUtil;
import com.solnonor.app.utils.WarnUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Fetches a video's content by key and plays its path in a VideoView under the title.
 */
public class VideoPlayActivity extends BaseDetailActivity {

	private static final int OK = 0;
	private static final int FAIL = 1;

	@ViewInject(id = R.id.video_view)
	VideoView videoView;

	private String key;
	private String title;
	private String content_api;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == OK) {
				play((ArticleContentDao) msg.obj);
			} else {
				WarnUtils.toast(VideoPlayActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_play);
		key = getIntent().getStringExtra("key");
		title = getIntent().getStringExtra("title");
		content_api = getIntent().getStringExtra("content_api");
		initTitleBarForLeft(StringUtil.isEmpty(title) ? "视频" : title);
		// The controller is attached before any path is set, so the controls are ready when
		// playback starts.
		videoView.setMediaController(new MediaController(this));
		HandApplication.getInstance().addActivity(this);
		load();
	}

	private void load() {
		final GlobalTools globalTool = new GlobalTools(this);
		new Thread() {
			public void run() {
				try {
					ArticleContentDao dao = globalTool.getNewsById(key, content_api);
					mHandler.obtainMessage(OK, dao).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(FAIL, e.getMessage() == null ? "网络异常!" : e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	private void play(ArticleContentDao dao) {
		// A null result or an empty path shows a toast and plays nothing; the screen stays open.
		if (dao == null || StringUtil.isEmpty(dao.getVideopath())) {
			WarnUtils.toast(this, "未能获取到视频");
			return;
		}
		// A non-empty title extra always wins, so the server's title is used only as a fallback.
		if (StringUtil.isEmpty(title) && dao.getTitle() != null) {
			initTitleBarForLeft(dao.getTitle());
		}
		videoView.setVideoPath(dao.getVideopath());
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Stopping the player when the screen goes away keeps the video from playing on after it
		// closes.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
