/*
 * Stand-in for the Umeng social library's toast helper: shows a short Toast.
 * Holds only the members the app calls.
 */
package com.umeng.socialize.facebook.controller.utils;

import android.content.Context;
import android.widget.Toast;

/** Toast helper. */
public class ToastUtil {
	private ToastUtil() {
	}

	/** Shows the text in a short Toast. */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
