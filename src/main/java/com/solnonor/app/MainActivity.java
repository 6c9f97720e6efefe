/*
 * Builds the title bar and drawer, then fetches the app config on a background thread and passes
 * the result to mHandler on the main thread. Only after CONFIG_OK does it store the config in
 * HandApplication and add the menu and home fragments, because those read
 * HandApplication.appConfigDao when they build their views. switchContent swaps the content
 * fragment, retitles the bar and closes the drawer. Back closes an open drawer first; otherwise it
 * closes every screen that HandApplication keeps.
 */
package com.solnonor.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solnonor.app.fragment.LeftMenuFragment;
import com.solnonor.app.fragment.MainFragment;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.ui.SearchActivity;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.WarnUtils;

/**
 * The home screen: loads the app config, then shows the home list with the drawer menu beside it
 * and a search button in the title bar.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * The what codes sent by loadConfig's thread: obj holds the parsed config on success and the
	 * exception message on failure.
	 */
	private static final int CONFIG_OK = 0;
	private static final int CONFIG_FAIL = 1;

	private DrawerLayout drawer;
	private TextView title;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and fragments.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CONFIG_OK) {
				// Stored before either fragment is created, since FragmentTab1 and LiveFragment
				// read it in onCreateView and expect it to be set.
				HandApplication.appConfigDao = (AppConfigDao) msg.obj;
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.menu_frame, new LeftMenuFragment()).commit();
				switchContent(new MainFragment(), getString(R.string.app_name));
			} else {
				WarnUtils.toast(MainActivity.this, "获取配置失败," + msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Registered so that HandApplication.exit(), called from onBackPressed, can finish this
		// screen too.
		HandApplication.getInstance().addActivity(this);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_name);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (drawer.isDrawerOpen(GravityCompat.START)) {
					drawer.closeDrawer(GravityCompat.START);
				} else {
					drawer.openDrawer(GravityCompat.START);
				}
			}
		});
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtils.to(MainActivity.this, SearchActivity.class);
			}
		});
		// Runs last, after the views are wired; the content frame stays empty until mHandler gets
		// an answer.
		loadConfig();
	}

	private void loadConfig() {
		final GlobalTools globalTools = new GlobalTools(this);
		new Thread() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					msg.obj = globalTools.getConfig();
					msg.what = CONFIG_OK;
				} catch (Exception e) {
					// getMessage() may return null, in which case the toast ends with the text
					// null.
					msg.obj = e.getMessage();
					msg.what = CONFIG_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/** Shows fragment as the content under title and closes the menu. */
	public void switchContent(Fragment fragment, String title) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.commit();
		// Retitles the bar for the newly shown content; the bar starts out with the app name from
		// onCreate.
		this.title.setText(title);
		drawer.closeDrawer(GravityCompat.START);
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the first back press, so a back press never leaves the app while
		// the menu is showing.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			HandApplication.getInstance().exit();
		}
	}
}
