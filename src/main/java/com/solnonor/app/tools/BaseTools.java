package com.solnonor.app.tools;

import android.app.Activity;

/**
 * Screen measures.
 */
public class BaseTools {

	/** The width of the activity's display in pixels. */
	public static int getWindowsWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
