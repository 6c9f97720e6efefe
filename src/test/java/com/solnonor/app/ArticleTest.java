/*
 * Tests the home article list and the article screens against the news server started by
 * AppTestBase, using Robolectric activities and shadows. Each test drives real screens through
 * clicks, touch events, broadcasts and intents. It then runs the main looper until the server's
 * answers arrive, and checks texts, toasts, stored rows and started activities. The article helper
 * sets the app config when a test has none yet, and returns once a screen shows its title or hides
 * its progress view, so later checks see a settled screen.
 */
package com.solnonor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.solnonor.app.db.ArticleContentDB;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.ui.*;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.view.image.ImageShowActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The article list and the article screen against the news server. */
public class ArticleTest extends AppTestBase {

	private static final Class<NewsArticleActivity> A = NewsArticleActivity.class;

	@Test
	public void list() throws Exception {
		MainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.list_view);
		// Counts include the pull header at position 0, which is why the fourteenth article, key
		// a14, sits at position 14 once page 2 has arrived.
		assertEquals(11, list.getAdapter().getCount());
		// Selecting the last row brings it into view, which makes the list's onScroll ask for the
		// next page.
		list.setSelection(10);
		waitFor("page 2", () -> list.getAdapter().getCount() == 15);
		assertEquals("a14", ((ArticleListDao) list.getAdapter().getItem(14)).getKey());
		// Reaching the end again asks for a third page, which the server does not have, and the
		// app reports this with that toast.
		list.setSelection(14);
		waitToast("已经加载完了,没有了哦!");
		list.setSelection(0);
		settle();
		// pull: the list scrolls back to its header, the pull goes on
		for (int[] e : new int[][] { { 0, 10 }, { 2, 200 }, { 2, 300 }, { 1, 400 } }) {
			// Actions 0, 2 and 1 are MotionEvent's DOWN, MOVE and UP constants; the release ends
			// far more than 60 pixels below where tracking began, so it triggers a refresh.
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		}
		// A refresh reloads only page 1, so the count falls back from 15 to 11.
		waitFor("page 1 again", () -> list.getAdapter().getCount() == 11);
		list.performItemClick(null, 1, 1);
		// After the click, the rebuilt row draws its title in the 0xff999999 grey.
		assertEquals(0xff999999, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_title)).getCurrentTextColor());
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsArticleActivity.class.getName(), open.getComponent().getClassName());
		// The article screen is opened with the article key and the content API path as extras.
		assertEquals(Arrays.asList("a1", "/article/content"), Arrays.asList(open.getStringExtra("key"), open.getStringExtra("content_api")));
	}

	@Test
	public void articleMainPath() throws Exception {
		NewsArticleActivity a = article(A, "key", "a1");
		assertEquals(firstHomeTitle(), title(a));
		assertEquals("2024-01-27 09:03 市融媒体中心", text(a, R.id.text_come_from));
		// Only a lower bound is checked for the click count.
		assertTrue(Integer.parseInt(text(a, R.id.text_click)) > 117);
		assertEquals(View.GONE, a.findViewById(R.id.txt_comment).getVisibility());
		assertTrue(body(a).contains("/pic/a1_2.png"));
		// Opening an article also stores its content in the local database, which offlineRead
		// depends on.
		assertEquals(firstHomeTitle(), HandApplication.finalDB.findAllByWhere(ArticleContentDB.class, "key = 'a1'").get(0).getTitle());
		a.findViewById(R.id.linear_share).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND intent whose subject is the article
		// title.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, firstHomeTitle()),
				Arrays.asList(chooser.getAction(), send.getAction(), send.getStringExtra(Intent.EXTRA_SUBJECT)));
		// town news and events are article screens on their own content API
		assertEquals("东岭镇召开春季安全生产工作会议", title(article(CountryDetailActivity.class, "key", "n1")));
		// The event screen takes its key in an "activityId" extra instead of "key".
		assertEquals("春节民俗摄影大赛征稿启事", title(article(EventDetailActivity.class, "activityId", "e1")));
		// With the network gone, a connectivity broadcast must make the open screen show the
		// no-network toast.
		setNetwork(-1);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals("当前无网络!", ShadowToast.getTextOfLatestToast());
		// The page's JavaScript bridge is called directly with two urls and a trailing comma.
		// Index 1 must open the picture screen on the second picture, and the trailing comma must
		// add no picture.
		Object js = shadowOf((WebView) a.findViewById(R.id.webView1)).getJavascriptInterface("imagelistner");
		((NewsArticleActivity.JavascriptInterface) js).openImage("http://x/1.png,http://x/2.png,", 1);
		ImageShowActivity show = next(a, ImageShowActivity.class);
		assertEquals("2/2", text(show, R.id.image_index));
	}

	@Test
	public void offlineRead() throws Exception {
		// The first open, while online, stores a3; the second open, with no network, must show it
		// from local storage.
		article(A, "key", "a3").finish();
		setNetwork(-1);
		NewsArticleActivity a = article(A, "key", "a3");
		assertEquals("新建图书馆本月正式对外开放", title(a));
		assertTrue(body(a).contains("新建图书馆本月正式对外开放。"));
		// a4 was never opened, so offline there is nothing to show, and a toast asks the user to
		// check the connection.
		a = article(A, "key", "a4");
		assertEquals("未能获取到数据,请查看您的网络连接!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collect() throws Exception {
		NewsArticleActivity a = article(A, "key", "a5");
		// Collecting while signed out opens the login screen instead.
		a.findViewById(R.id.linear_collect).performClick();
		next(a, LoginActivity.class);
		signIn();
		// Once signIn has set the user, the same click collects through the server.
		a.findViewById(R.id.linear_collect).performClick();
		waitToast("收藏成功");
		// A fresh screen for a5 must start with the collected icon.
		a = article(A, "key", "a5");
		assertEquals(R.drawable.ic_collected, shadowOf(a.findViewById(R.id.collect).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.linear_collect).performClick();
		waitToast("取消收藏成功");
		// After uncollecting, the article read back through GlobalTools.getNewsById must report 0.
		assertEquals(0, new GlobalTools(a).getNewsById("a5", "/article/content").getIscollect());
	}

	@Test
	public void collectWhenNotLoadedAndALinkNoAppOpens() throws Exception {
		// This test starts the screen without the article helper, so it sets the config itself.
		HandApplication.appConfigDao = new GlobalTools(app()).getConfig();
		signIn();
		// The server does not serve this content path, so the load fails with a network-error
		// toast.
		NewsArticleActivity a = start(A, new Intent().putExtra("key", "a99").putExtra("content_api", "/article/none"));
		waitToast("网络异常!");
		// Collecting must still succeed for an article whose content never arrived.
		a.findViewById(R.id.linear_collect).performClick();
		waitToast("收藏成功");
		// With checkActivities(true), Robolectric throws when no activity can handle an intent, so
		// the link below has no app to open.
		shadowOf(app()).checkActivities(true);
		WebView wv = a.findViewById(R.id.webView1);
		// The WebView client must claim the custom-scheme url by returning true, without throwing,
		// even though no app handles it.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "nosuchapp://a1"));
	}

	@Test
	public void comments() throws Exception {
		NewsArticleActivity a = article(A, "key", "a6");
		// Commenting while signed out opens the login screen first.
		a.findViewById(R.id.linear_comment).performClick();
		next(a, LoginActivity.class);
		signIn();
		a.findViewById(R.id.linear_comment).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		// Sending an empty comment is refused with a toast.
		popup.findViewById(R.id.linear_ok).performClick();
		settle();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.edt_input)).setText("图片很清楚");
		popup.findViewById(R.id.linear_ok).performClick();
		waitToast("评论成功");
		// A reopened screen shows a comment count of 1.
		a = article(A, "key", "a6");
		assertEquals(Arrays.asList("1"), texts(a.findViewById(R.id.txt_comment)));
		a.findViewById(R.id.linear_comments).performClick();
		CommentActivity c = next(a, CommentActivity.class);
		// The comment list screen loads its rows asynchronously, so the test waits for the new
		// comment to appear.
		waitFor("comment row", () -> texts(c.getWindow().getDecorView()).contains("图片很清楚"));
	}

	/** Opens an article screen with the intent the app builds, once it has its content or gave up. */
	private static <T extends NewsArticleActivity> T article(Class<T> cls, String extra, String key) throws Exception {
		// The article screens read the config from HandApplication; when no MainActivity has
		// loaded it, it is fetched here through GlobalTools.
		if (HandApplication.appConfigDao == null) {
			HandApplication.appConfigDao = new GlobalTools(app()).getConfig();
		}
		T a = start(cls, new Intent().putExtra(extra, key).putExtra("content_api", "/article/content"));
		// A hidden progress view also counts as done, so a failed load returns at once instead of
		// timing out.
		waitFor(key, () -> title(a).length() > 0 || a.findViewById(R.id.progress_wait2).getVisibility() == View.GONE);
		return a;
	}

	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static void signIn() throws Exception {
		// Signs in as the test user through GlobalTools and sets the global user, without opening
		// any screen.
		HandApplication.user = new GlobalTools(app()).login("test", "123456");
	}

	private static String title(Activity a) {
		return text(a, R.id.article_title);
	}

	private static String body(Activity a) {
		// The article body is the last HTML the WebView was given through loadDataWithBaseURL.
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}
}
