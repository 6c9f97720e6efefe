/*
 * Shows the nickname and avatar of HandApplication.user when one is set, and leaves the views as
 * laid out when signed out. Logout clears both the account in the preferences and the in-memory
 * user before closing the screen.
 */
package com.solnonor.app.fragment.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.view.CircleImageView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Shows the signed-in user's nickname and avatar, and signs out.
 */
public class PersonActivity extends BaseDetailActivity {

	@ViewInject(id = R.id.person_name)
	TextView personName;

	@ViewInject(id = R.id.person_face)
	CircleImageView personFace;

	@ViewInject(id = R.id.btn_logout, click = "logout")
	Button btnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person);
		initTitleBarForLeft("个人中心");
		HandApplication.getInstance().addActivity(this);
		if (HandApplication.user != null) {
			personName.setText(HandApplication.user.getLikename());
			// A missing or failing avatar address falls back to the default person drawable, and
			// the loaded picture is kept in the memory cache.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.right_menu_person)
					.showImageOnFail(R.drawable.right_menu_person)
					.cacheInMemory(true)
					.build();
			ImageLoader.getInstance().displayImage(HandApplication.user.getFacepic(), personFace, options);
		}
	}

	public void logout(View v) {
		// Both stores are cleared, so neither a later read of the preferences nor code that checks
		// HandApplication.user still finds the account.
		HandApplication.getInstance().mSpUtil.clearAccount();
		HandApplication.user = null;
		finish();
	}
}
