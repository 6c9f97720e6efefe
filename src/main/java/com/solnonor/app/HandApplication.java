package com.solnonor.app;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.UserDao;
import com.solnonor.app.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * The application: the app config, the signed-in user, the cache database and the open screens.
 */
public class HandApplication extends Application {

	private static HandApplication instance;

	/** The config loaded by MainActivity at start. */
	public static AppConfigDao appConfigDao;
	public static FinalDb finalDB;
	public static UserDao user;
	/** Indexes of the images and video modules in the config, and of the module last opened. */
	public static int imageId, videoId, appConfigId;

	public SharePreferenceUtil mSpUtil;

	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mSpUtil = new SharePreferenceUtil(this, "user");
		finalDB = FinalDb.create(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static HandApplication getInstance() {
		return instance;
	}

	/** Keeps a screen so that exit() can close it. */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Closes every kept screen. */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
