package com.solnonor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solnonor.app.fragment.bean.AppConfigDao;

import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the real screens against the news server stand-in, on WiFi.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected NewsServer server;

	@Before
	public void startServer() {
		Context context = RuntimeEnvironment.getApplication();
		int port = Integer.parseInt(context.getString(R.string.config_url).replaceAll(".*:(\\d+).*", "$1"));
		server = NewsServer.start(port);
		server.reset();
		HandApplication.appConfigDao = null;
		HandApplication.user = null;
		HandApplication.imageId = HandApplication.videoId = HandApplication.appConfigId = 0;
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Sets the active network: a ConnectivityManager type, or -1 for none. */
	protected static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text of the TextView id of activity a. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The config with another api_root, by default a path the server does not serve: every API call fails. */
	protected static AppConfigDao broken(AppConfigDao config, String... apiRoot) {
		JsonObject json = new Gson().toJsonTree(config).getAsJsonObject();
		json.addProperty("api_root", apiRoot.length > 0 ? apiRoot[0] : config.getApi_root() + "/none");
		return new Gson().fromJson(json, AppConfigDao.class);
	}

	/** Answers an HTTP request taken by the test with that JSON. */
	protected static void answer(Socket request, String json) throws Exception {
		request.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + json).getBytes("UTF-8"));
		request.close();
	}

	/** Pulls the list down from its top, as a finger does to refresh it. */
	protected static void pull(ListView list) {
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_UP, 200 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		}
	}

	/** The text of the list's own pull-to-refresh header row. */
	protected static String header(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	/** Destroys the fragment's view and makes it again, as detaching and attaching it does. */
	protected static void recreate(FragmentManager manager, Fragment fragment) {
		manager.beginTransaction().detach(fragment).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(fragment).commit();
		manager.executePendingTransactions();
	}

	/** Lets the pending background answers arrive for a short while. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The MainActivity once the config and the home list have arrived. */
	protected static MainActivity startMain() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		waitFor("home list", new Callable<Boolean>() {
			public Boolean call() {
				return texts(main.getWindow().getDecorView()).contains(firstHomeTitle());
			}
		});
		return main;
	}

	protected static String firstHomeTitle() {
		return "春节前夕市区年货市场人气旺";
	}

	/** Starts the activity that activity opened last, with that intent. */
	protected static <T extends Activity> T next(Activity activity, Class<T> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("no screen opened", intent != null);
		assertTrue("opened " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
		return start(cls, intent);
	}

	/** The texts of the shown TextViews under view. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
