/*
 * Shows the text as a short toast, and does nothing when the context is null.
 */
package com.solnonor.app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class WarnUtils {

	public static void toast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
