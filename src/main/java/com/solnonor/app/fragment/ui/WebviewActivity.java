/*
 * Loads the url extra into a WebView with JavaScript enabled and a plain WebViewClient. The client
 * keeps link navigation inside the view instead of handing it to another app. Back steps through
 * the page history first and closes the screen only when there is none. The view is destroyed
 * together with the activity.
 */
package com.solnonor.app.fragment.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Shows the web page of the "url" extra under the "title" extra; links open inside.
 */
public class WebviewActivity extends BaseDetailActivity {

	@ViewInject(id = R.id.webview)
	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		String title = getIntent().getStringExtra("title");
		// A missing title gives an empty bar instead of passing null.
		initTitleBarForLeft(title == null ? "" : title);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		HandApplication.getInstance().addActivity(this);
		String url = getIntent().getStringExtra("url");
		// Without a url the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
