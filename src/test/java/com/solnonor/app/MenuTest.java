/*
 * Tests MainActivity's navigation drawer. Each row must put the expected fragment or web page on
 * screen with its title, and the header's login text must follow signing in and out. Settings must
 * open the agreement, and login must refuse empty fields and a wrong password. startMenu builds
 * the activity through a kept controller and waits until the drawer header exists. row clicks a
 * drawer row and idles the main looper before reading the content frame.
 */
package com.solnonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonor.app.fragment.*;
import com.solnonor.app.fragment.ui.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer rows, the account header, the settings and the web pages.
 */
public class MenuTest extends AppTestBase {

	/**
	 * The controller is kept so a test can pause and resume the activity, which makes the drawer
	 * header read the account again.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void startMenu() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitFor("menu", () -> main.findViewById(R.id.tx_login) != null);
	}

	/** Clicks drawer row pos and returns the content then shown. */
	private Fragment row(int pos) {
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// Passes a freshly built row view, with pos as both the position and the id, as a tap on
		// that row would.
		menu.performItemClick(menu.getAdapter().getView(pos, null, menu), pos, pos);
		// Idling runs the pending fragment transaction, so the content frame holds the new
		// fragment when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	private void shows(final android.view.View v, final String text) throws Exception {
		waitFor(text, () -> texts(v).contains(text));
	}

	private Intent web(String title, String url) {
		// Reads the last started intent, so this must run right after the click that opened the
		// web page.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("title"));
		assertEquals(url, i.getStringExtra("url"));
		return i;
	}

	@Test
	public void eachDrawerRowOpensItsScreen() throws Exception {
		startMenu();
		String b = server.base();
		assertEquals(FragmentTab1.class, row(1).getClass());
		assertEquals("本地", title(main));
		shows(main.findViewById(R.id.content_frame), "东岭镇茶园迎来采摘季");
		assertTrue(row(2) instanceof CountryFragment);
		assertEquals("镇区", title(main));
		Fragment live = row(3);
		assertTrue(live instanceof LiveFragment);
		assertEquals("直播", title(main));
		// The live fragment's view is the WebView itself, and it loads the server's live page.
		assertEquals(b + "/live", shadowOf((WebView) live.getView()).getLastLoadedUrl());
		// Row 4 opens the about page as a separate web screen, so the content frame still holds
		// the live fragment.
		assertTrue(row(4) instanceof LiveFragment);
		WebviewActivity about = start(WebviewActivity.class, web("关于我们", b + "/about"));
		assertEquals("关于我们", title(about));
		assertEquals(b + "/about", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		Fragment vision = row(5);
		assertTrue(vision instanceof VisionFragment);
		assertEquals("视觉", title(main));
		// The vision screen hosts its own child fragment, and the images tab comes first.
		assertTrue(vision.getChildFragmentManager().findFragmentById(R.id.vision_content) instanceof ImagesFragment);
		shows(vision.getView(), "春节灯会流光溢彩");
		// The video tab swaps the child fragment, and idling lets that transaction run.
		vision.getView().findViewById(R.id.tab_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(vision.getChildFragmentManager().findFragmentById(R.id.vision_content) instanceof VideoFragment);
		shows(vision.getView(), "春节返乡客流高峰到来");
		assertTrue(row(6) instanceof ProjectFragment);
		assertEquals("专题", title(main));
		// Row 7 opens an outside web page in a WebviewActivity instead of changing the content.
		row(7);
		web("全媒体", "http://mobile.epaper.example/?appkey=YOUR_APP_KEY");
		// Row 0 returns to the home fragment; its title is the app name and its list shows the
		// first home article.
		assertEquals(MainFragment.class, row(0).getClass());
		assertEquals(main.getString(R.string.app_name), title(main));
		shows(main.findViewById(R.id.content_frame), firstHomeTitle());
	}

	private LoginActivity login(String name, String pwd) {
		// Starts the login screen directly, fills both fields and clicks login, leaving the caller
		// to wait for the result.
		LoginActivity login = start(LoginActivity.class, new Intent(main, LoginActivity.class));
		((EditText) login.findViewById(R.id.edt_username)).setText(name);
		((EditText) login.findViewById(R.id.edt_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void headerSignsInAndOut() throws Exception {
		startMenu();
		TextView header = (TextView) main.findViewById(R.id.tx_login);
		assertEquals("登录", header.getText().toString());
		// While signed out, the header image opens the login screen.
		main.findViewById(R.id.iv_login).performClick();
		final LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.edt_username)).setText("test");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the login screen, and the saved account then has openid u1.
		waitFor("signed in", login::isFinishing);
		assertEquals("u1", HandApplication.getInstance().mSpUtil.getAccount().getOpenid());
		// The header only changes after pause and resume, when the drawer reads the saved account
		// again.
		controller.pause().resume();
		assertEquals("测试用户", header.getText().toString());
		main.findViewById(R.id.iv_login).performClick();
		PersonActivity person = next(main, PersonActivity.class);
		assertTrue(texts(person.getWindow().getDecorView()).contains("测试用户"));
		// Logout finishes the person screen and clears the saved account at once, so no wait is
		// needed.
		person.findViewById(R.id.btn_logout).performClick();
		assertTrue(person.isFinishing());
		assertNull(HandApplication.getInstance().mSpUtil.getAccount());
		controller.pause().resume();
		assertEquals("登录", header.getText().toString());
		// Once signed out, the header image leads to the login screen again instead of the person
		// screen.
		main.findViewById(R.id.iv_login).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void settingsOpenTheAgreement() throws Exception {
		startMenu();
		main.findViewById(R.id.ll_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		setting.findViewById(R.id.ll_agree).performClick();
		AgreeUsActivity agree = next(setting, AgreeUsActivity.class);
		assertEquals("注册协议", title(agree));
		String text = ((TextView) agree.findViewById(R.id.tv_secret_detail)).getText().toString();
		// Only the start of the agreement text is compared.
		assertTrue(text.startsWith("1、服务条款的确认和接纳\n本网站及APP"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		startMenu();
		// The test expects a password of one space to count as empty, just like an empty user
		// name.
		String[][] empty = { { "test", " " }, { "", "123456" } };
		for (String[] e : empty) {
			LoginActivity login = login(e[0], e[1]);
			// settle lets any late answer arrive first, so the toast checked is the final one.
			settle();
			assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
			assertTrue(!login.isFinishing());
		}
		final LoginActivity login = login("test", "654321");
		// The refusal arrives asynchronously, so the test waits for its toast.
		waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the screen stays open with the login button enabled, and no account is
		// saved.
		assertTrue(!login.isFinishing() && login.findViewById(R.id.btn_login).isEnabled());
		assertNull(HandApplication.getInstance().mSpUtil.getAccount());
	}
}
