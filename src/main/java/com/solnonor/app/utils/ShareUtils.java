package com.solnonor.app.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares an item through the system share sheet.
 */
public class ShareUtils {

	/** The system share sheet needs no set-up; kept for the callers that prepare sharing first. */
	public static void initShareSdk(Context context) {
	}

	/** Opens the share sheet with the title, the picture address and the text. */
	public static void shareSdk(Context context, String title, String imageUrl, String key, String text) {
		StringBuilder body = new StringBuilder(title == null ? "" : title);
		if (!StringUtil.isEmpty(text)) {
			body.append('\n').append(text);
		}
		if (!StringUtil.isEmpty(imageUrl)) {
			body.append('\n').append(imageUrl);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, "分享");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
