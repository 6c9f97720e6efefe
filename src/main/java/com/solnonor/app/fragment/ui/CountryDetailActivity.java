package com.solnonor.app.fragment.ui;

import android.os.Bundle;

/**
 * A town news article: the article screen reading from the towns plugin's content API
 * (the caller passes the news id as "key").
 */
public class CountryDetailActivity extends NewsArticleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("content_api", "/plugin/zq-api/content");
		super.onCreate(savedInstanceState);
	}
}
