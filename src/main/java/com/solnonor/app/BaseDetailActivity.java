package com.solnonor.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonor.app.interfases.EventHandler;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.NetUtil;
import com.solnonor.app.utils.WarnUtils;

import net.tsz.afinal.FinalActivity;

/**
 * Base of the detail screens: the title bar, collecting, the network checks and the connectivity
 * events that reach an EventHandler screen.
 */
public class BaseDetailActivity extends FinalActivity {

	private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isInitialStickyBroadcast() && BaseDetailActivity.this instanceof EventHandler) {
				((EventHandler) BaseDetailActivity.this).onNetChange();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(netReceiver);
		super.onPause();
	}

	/** -1 without network, 1 on WiFi, 2 on a mobile network. */
	public static int getCurrentNetType(Context context) {
		int state = NetUtil.getNetworkState(context);
		return state == 0 ? -1 : state;
	}

	/** Offers to open the network settings. */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The title bar: a back button, the title and no right button. */
	public void initTitleBarForLeft(String title) {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!back()) {
					finish();
				}
			}
		});
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
	}

	/** COLLECT or NOCOLLECT the item for the signed-in user in the background, then shows the answer. */
	public void FavOrDigg(final String type, final String key, final String infoClass) {
		final String openid = HandApplication.user.getOpenid();
		new Thread() {
			public void run() {
				String msg;
				try {
					msg = new GlobalTools(BaseDetailActivity.this).collect(type, key, infoClass, openid);
				} catch (Exception e) {
					msg = "操作失败";
				}
				final String answer = msg;
				runOnUiThread(new Runnable() {
					public void run() {
						WarnUtils.toast(BaseDetailActivity.this, answer);
					}
				});
			}
		}.start();
	}

	/**
	 * Goes back from a screen that was opened alone (the task root) to the home screen; returns
	 * false when the caller should simply finish.
	 */
	public boolean back() {
		if (!isTaskRoot()) {
			return false;
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
		return true;
	}

	/** A full page for an article body, its pictures fitted to the screen width. */
	public String wrapHtml(String body) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>img{max-width:100%;height:auto}</style></head><body>"
				+ (body == null ? "" : body) + "</body></html>";
	}
}
