package com.solnonor.app.fragment.ui;

import android.os.Bundle;

/**
 * An event: the article screen reading from the events content API; the caller may pass the
 * key as "activityId".
 */
public class EventDetailActivity extends NewsArticleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("content_api", "/activity/content");
		if (getIntent().getStringExtra("key") == null) {
			getIntent().putExtra("key", getIntent().getStringExtra("activityId"));
		}
		super.onCreate(savedInstanceState);
	}
}
