/*
 * Tests the vision screen from drawer row 5, with its picture tabs and its video page, plus the
 * gallery and video player screens. Helpers open that screen and its video page, wait for text,
 * read row keys from the list adapter, read keys back from ArticleListDB through
 * HandApplication.finalDB, and check the class and extras of the last started intent. Failures and
 * slow answers come from a broken config, pointed when needed at a local ServerSocket the test
 * answers by hand, so the tests decide when and whether each list request returns.
 */
package com.solnonor.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.solnonor.app.db.ArticleListDB;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.ui.*;
import com.solnonor.app.tools.GlobalTools;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Pictures, the gallery and videos, from the drawer's 视觉 row. */
public class VisionTest extends AppTestBase {

	private static View vision(MainActivity main) {
		((ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list)).performItemClick(null, 5, 5);
		// Running the main looper lets the content frame hold the vision screen before it is
		// returned.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main.findViewById(R.id.content_frame);
	}

	/** The 视频 tab's page (added after the 图片 page). */
	private static View videos(MainActivity main) {
		vision(main).findViewById(R.id.tab_video).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The second child of vision_content is the video page.
		return ((ViewGroup) main.findViewById(R.id.vision_content)).getChildAt(1);
	}

	private static void waitText(View root, String text) throws Exception {
		waitFor(text, () -> texts(root).contains(text));
	}

	/** The keys of all the list's rows (not only those on screen). */
	private static List<String> rows(View content) {
		ListView list = content.findViewById(R.id.list_view);
		List<String> keys = new ArrayList<>();
		// Starts at 1 to skip the header item and reads the adapter, so rows off screen count too.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			keys.add(((ArticleListDao) list.getAdapter().getItem(i)).getKey());
		}
		return keys;
	}

	/** The keys stored in ArticleListDB under that column and page. */
	private static List<String> stored(String column, int page) {
		List<String> keys = new ArrayList<>();
		// Keys are filtered by the column id and page number that list data was saved under; the
		// column goes in quotes inside raw SQL.
		for (ArticleListDB row : HandApplication.finalDB.findAllByWhere(ArticleListDB.class,
				"columnId = '" + column + "' and page = " + page)) {
			keys.add(row.getKey());
		}
		return keys;
	}

	/** The intent a started last: class cls, extras name, value, ... */
	private static Intent opened(Activity a, Class<?> cls, String... extras) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// extras holds name, value pairs, so its length must be even.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
		return intent;
	}

	@Test
	public void picturesPageCacheTabsAndOpenGallery() throws Exception {
		MainActivity main = startMain();
		View content = vision(main);
		waitText(content, "春节灯会流光溢彩");
		assertTrue(texts(content).containsAll(asList("图集", "风光", "雪后古城银装素裹")));
		ListView list = content.findViewById(R.id.list_view);
		// Selecting the last row loads page 2: fourteen keys, the last three g12 to g14 at indices
		// 11 to 13.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor("page 2", () -> rows(content).size() == 14);
		assertEquals(asList("g12", "g13", "g14"), rows(content).subList(11, 14));
		// A further request finds nothing and only toasts.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitToast("已经加载完了,没有了哦!");
		// Each page is stored under the tab's column id 201 and its page number: the first twelve
		// keys as page 1, g13 and g14 as page 2.
		assertEquals(rows(content).subList(0, 12), stored("201", 1));
		assertEquals(asList("g13", "g14"), stored("201", 2));

		ViewGroup tabs = content.findViewById(R.id.mRadioGroup_content);
		assertEquals("风光", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The second tab, 風光 as shown, loads column 202: two rows, stored as its page 1.
		tabs.getChildAt(1).performClick();
		waitText(content, "云海日出壮美风光");
		assertEquals(asList("g15", "g16"), rows(content));
		assertEquals(rows(content), stored("202", 1));
		// Position 1 is the first row after the header; a picture row opens the gallery with the
		// images content API.
		list.performItemClick(null, 1, 1);
		opened(main, ImageInfoActivity.class, "key", "g15", "content_api", "/images/content");
	}

	@Test
	public void picturesAfterFailuresAndARecreatedView() throws Exception {
		MainActivity main = startMain();
		View content = vision(main);
		waitText(content, "春节灯会流光溢彩");
		ListView list = content.findViewById(R.id.list_view);
		ViewGroup tabs = content.findViewById(R.id.mRadioGroup_content);
		AppConfigDao config = HandApplication.appConfigDao;
		// With the broken config the tab switch fails: a 404 toast, only the header row left, the
		// header back at its idle label.
		HandApplication.appConfigDao = broken(config);
		tabs.getChildAt(1).performClick();
		waitToast("网络异常:404");
		assertEquals(1, list.getCount());
		assertEquals("下拉刷新", header(list));
		HandApplication.appConfigDao = config;
		// With the good config back, a pull loads the second tab.
		pull(list);
		waitText(content, "云海日出壮美风光");
		Fragment vision = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Recreating the fragment inside vision_content must leave the second tab selected.
		recreate(vision.getChildFragmentManager(), vision.getChildFragmentManager().findFragmentById(R.id.vision_content));
		assertTrue(tabs.getChildAt(1).isSelected());
	}

	@Test
	public void leavingListsWhileTheyLoad() throws Exception {
		MainActivity main = startMain();
		ListView menu = main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		AppConfigDao config = HandApplication.appConfigDao;
		// an API that answers when the test says so
		try (ServerSocket slow = new ServerSocket(0)) {
			// Each accept waits at most ten seconds, so a missing request fails the test instead
			// of hanging it.
			slow.setSoTimeout(10000);
			HandApplication.appConfigDao = broken(config, "http://localhost:" + slow.getLocalPort());
			videos(main);
			// Opening the video page sends two requests, both held open here until the end.
			Socket[] requests = { slow.accept(), slow.accept() };
			// The good config is restored before leaving so the home list can load.
			HandApplication.appConfigDao = config;
			menu.performItemClick(null, 6, 6); // 专题, left before it starts loading
			// Row 0 is the home list; the held requests are answered only after its first headline
			// shows.
			menu.performItemClick(null, 0, 0);
			waitText(main.findViewById(R.id.content_frame), firstHomeTitle());
			// the pictures and videos answer after their lists are gone
			for (Socket request : requests) {
				answer(request, "[{\"key\":\"x\"}]");
			}
		}
		// Settle gives the late answers time to reach lists that are gone; the test passes when
		// that raises no error.
		settle();
	}

	@Test
	public void aTabsLateAnswerIsDropped() throws Exception {
		MainActivity main = startMain();
		AppConfigDao config = HandApplication.appConfigDao;
		for (int i = 0; i < 2; i++) {
			// The same check runs on the picture tabs, then on the video page's tabs.
			View content = i == 0 ? vision(main) : videos(main);
			// Waits for the first tab's rows before pointing the config at the slow socket.
			waitFor("rows", () -> rows(content).size() > 0);
			ViewGroup tabs = content.findViewById(R.id.mRadioGroup_content);
			try (ServerSocket slow = new ServerSocket(0)) {
				HandApplication.appConfigDao = broken(config, "http://localhost:" + slow.getLocalPort());
				slow.setSoTimeout(10000);
				// Tapping tab 1 sends a request kept as late; tapping tab 0 again sends a second
				// one, answered first with key new.
				tabs.getChildAt(1).performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Socket late = slow.accept();
				tabs.getChildAt(0).performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				answer(slow.accept(), "[{\"key\":\"new\"}]");
				waitFor("new", () -> rows(content).equals(asList("new")));
				// The tab 1 answer arrives after the switch back and must not replace the rows:
				// the list still shows only new.
				answer(late, "[{\"key\":\"old\"}]");
				settle();
				assertEquals(asList("new"), rows(content));
			}
			// Restored so the next round's first load uses the good config.
			HandApplication.appConfigDao = config;
		}
	}

	@Test
	public void galleryNotLoadedOrEmpty() throws Exception {
		AppConfigDao config = HandApplication.appConfigDao = new GlobalTools(RuntimeEnvironment.getApplication()).getConfig();
		// Logs in a test user, kept in HandApplication, so collect can succeed.
		HandApplication.user = new GlobalTools(RuntimeEnvironment.getApplication()).login("test", "123456");
		HandApplication.appConfigDao = broken(config);
		// The broken config makes the gallery load fail; collect and comments still work from the
		// intent's key once the config is back.
		ImageInfoActivity a = start(ImageInfoActivity.class, new Intent().putExtra("key", "g1")
				.putExtra("content_api", "/images/content"));
		waitToast("网络异常:404");
		HandApplication.appConfigDao = config;
		a.findViewById(R.id.linear_collect).performClick();
		waitToast("收藏成功");
		a.findViewById(R.id.linear_comments).performClick();
		opened(a, CommentActivity.class, "id", "g1", "type", "images");
		// Key g0 gives an empty gallery: the spinner hides, and share then starts no activity.
		ImageInfoActivity empty = start(ImageInfoActivity.class, new Intent().putExtra("key", "g0")
				.putExtra("content_api", "/images/content"));
		waitFor("empty gallery", () -> empty.findViewById(R.id.progress_wait).getVisibility() == View.GONE);
		empty.findViewById(R.id.linear_share).performClick();
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void galleryPagesShareCollectAndComment() throws Exception {
		HandApplication.appConfigDao = new GlobalTools(RuntimeEnvironment.getApplication()).getConfig();
		ImageInfoActivity a = start(ImageInfoActivity.class, new Intent().putExtra("key", "g1")
				.putExtra("content_api", "/images/content"));
		// The total label reads a slash and the count; the gallery is loaded once it reads /3.
		waitFor("gallery", () -> "/3".equals(text(a, R.id.text_total_page)));
		assertEquals("1", text(a, R.id.text_cur_page));
		assertEquals("春节灯会流光溢彩（1/3）", text(a, R.id.image_title));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		// After the pager moves to index 1, the page label and the title's counter both read 2.
		settle();
		assertEquals("2", text(a, R.id.text_cur_page));
		assertEquals("春节灯会流光溢彩（2/3）", text(a, R.id.image_title));

		// Share opens a chooser wrapping a send intent whose text ends with the current, second
		// picture's path.
		a.findViewById(R.id.linear_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/pic/g1_2.png"));
		// Collect here must open the login screen; after logging in, comments go through.
		a.findViewById(R.id.linear_collect).performClick();
		opened(a, LoginActivity.class);

		HandApplication.user = new GlobalTools(a).login("test", "123456");
		a.findViewById(R.id.linear_comment).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Confirming an empty comment only toasts; with text it posts and then shows on the
		// comment list.
		popup.findViewById(R.id.linear_ok).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.edt_input)).setText("灯会真漂亮");
		popup.findViewById(R.id.linear_ok).performClick();
		waitToast("评论成功");
		a.findViewById(R.id.linear_comments).performClick();
		waitText(next(a, CommentActivity.class).getWindow().getDecorView(), "灯会真漂亮");
	}

	@Test
	public void videosStoredReadOfflineAndPlayed() throws Exception {
		MainActivity main = startMain();
		// The video page loads column 301 and stores v1 to v3 as its page 1.
		View content = videos(main);
		waitText(content, "春节返乡客流高峰到来");
		assertTrue(texts(content).containsAll(asList("新闻视频", "专题视频")));
		assertEquals(asList("v1", "v2", "v3"), rows(content));
		assertEquals(rows(content), stored("301", 1));

		// Offline, a new video page still shows the same three stored rows.
		setNetwork(-1);
		content = videos(main);
		waitText(content, "春节返乡客流高峰到来");
		assertEquals(asList("v1", "v2", "v3"), rows(content));
		((ListView) content.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
		// A video row opens the player with key, title and the video content API.
		Intent open = opened(main, VideoPlayActivity.class, "key", "v1", "title", "春节返乡客流高峰到来",
				"content_api", "/video/content");

		setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		VideoPlayActivity play = start(VideoPlayActivity.class, open);
		VideoView video = play.findViewById(R.id.video_view);
		// b is the config URL with /config removed; the player must load b plus /video/v1.mp4 and
		// be started.
		String b = main.getString(R.string.config_url).replace("/config", "");
		waitFor("video", () -> (b + "/video/v1.mp4").equals(shadowOf(video).getVideoPath()));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals("春节返乡客流高峰到来", text(play, R.id.title));
	}
}
