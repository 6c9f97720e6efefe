package com.solnonor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens screens.
 */
public class ActivityUtils {

	public static void to(Context context, Class<?> cls) {
		to(context, cls, null);
	}

	/** Opens cls with the extras of bundle; a context that is no activity starts a new task. */
	public static void to(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
