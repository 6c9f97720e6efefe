/*
 * Stand-in for the Umeng analytics library: page statistics that are only written to the log.
 * Holds only the members the app calls.
 */
package com.umeng.analytics;

import android.util.Log;

/** Analytics stand-in: logs page start and end. */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	/** Logs that a page became visible. */
	public static void onPageStart(String pageName) {
		Log.d(TAG, "onPageStart " + pageName);
	}

	/** Logs that a page was left. */
	public static void onPageEnd(String pageName) {
		Log.d(TAG, "onPageEnd " + pageName);
	}
}
