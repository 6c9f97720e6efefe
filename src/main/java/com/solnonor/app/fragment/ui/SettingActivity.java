/*
 * Sets up a title bar and registers itself with HandApplication, then opens AgreeUsActivity when
 * the agreement row is tapped. The tap reaches agree through the click name in the ViewInject
 * annotation.
 */
package com.solnonor.app.fragment.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.utils.ActivityUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Settings: one row opening the registration agreement.
 */
public class SettingActivity extends BaseDetailActivity {

	/**
	 * The click value must match the public method name agree(View).
	 */
	@ViewInject(id = R.id.ll_agree, click = "agree")
	LinearLayout llAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		initTitleBarForLeft("设置");
		HandApplication.getInstance().addActivity(this);
	}

	public void agree(View v) {
		ActivityUtils.to(this, AgreeUsActivity.class);
	}
}
