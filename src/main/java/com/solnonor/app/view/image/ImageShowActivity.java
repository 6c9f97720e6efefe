/*
 * Shows pictures full screen in a pager, starting at the intent's "pos" and keeping a k/n counter
 * in step with the selected page. Null and blank entries of the "infos" list are dropped before
 * paging. A position outside the remaining list falls back to the first picture.
 */
package com.solnonor.app.view.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.adapter.CountryViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures: the "infos" urls paged from position "pos", with a "k/n" counter.
 */
public class ImageShowActivity extends Activity {

	private TextView indexView;
	private List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_show);
		HandApplication.getInstance().addActivity(this);
		ArrayList<String> infos = getIntent().getStringArrayListExtra("infos");
		if (infos != null) {
			for (String s : infos) {
				if (s != null && s.trim().length() > 0) {
					urls.add(s);
				}
			}
		}
		int pos = getIntent().getIntExtra("pos", 0);
		// The check runs after filtering, because dropping blank entries can shrink the list below
		// the requested position.
		if (pos < 0 || pos >= urls.size()) {
			pos = 0;
		}
		indexView = (TextView) findViewById(R.id.image_index);
		ImageShowViewPager pager = (ImageShowViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new CountryViewPagerAdapter(urls, this));
		pager.setCurrentItem(pos);
		showIndex(pos);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	private void showIndex(int position) {
		// For example, the second of two pictures reads "2/2"; with no pictures left the counter
		// reads "0/0" rather than "1/0".
		indexView.setText(urls.isEmpty() ? "0/0" : (position + 1) + "/" + urls.size());
	}
}
