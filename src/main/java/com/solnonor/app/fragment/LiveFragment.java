/*
 * Shows the live module as a web page: a WebView with JavaScript enabled loads the plusdata link
 * of the module that HandApplication.appConfigId points at.
 */
package com.solnonor.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnonor.app.HandApplication;

/**
 * The live module: its plusdata link in a web view.
 */
public class LiveFragment extends Fragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps clicked links inside this view instead of handing them to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// Needs the config loaded, a valid appConfigId and a module that has plusdata.
		webView.loadUrl(HandApplication.appConfigDao.getListModules()
				.get(HandApplication.appConfigId).getPlusdata().getLink());
		return webView;
	}
}
