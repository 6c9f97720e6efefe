/*
 * Drives the topic and search screens through the test base's helpers, using a broken config or a
 * local server socket to make requests fail or answer by hand. The topic test walks the drawer
 * row, the topic list, a topic's articles, then one article. The search tests go from the search
 * box to the detail list, which asks for the next page at its last row and reloads page one on a
 * pull. The private helpers titles and click read and tap list rows by adapter position, so rows
 * off screen work too.
 */
package com.solnonor.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.ui.*;
import com.solnonor.app.tools.GlobalTools;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A topic leads to its articles; search keeps its history, pages, warns on empty
 * and unmatched keys, and opens each kind of result on its own screen.
 */
public class TopicSearchTest extends AppTestBase {

	/**
	 * Toast the search detail screen shows for a key with no match, for an empty later page and
	 * for a failed later page, so several tests wait on it.
	 */
	private static final String NO_MATCH = "未搜索到新闻数据,请确认您的输入!";

	@Test
	public void topicLeadsToItsArticles() throws Exception {
		MainActivity main = startMain();
		// Row 6 of the drawer is the 专题 entry, as the title check below confirms.
		click((ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list), 6);
		waitFor("topics", () -> titles(main.findViewById(R.id.content_frame).findViewById(R.id.list_view))
				.equals(asList("新春走基层", "城市建设进行时", "乡镇风采")));
		ListView topics = main.findViewById(R.id.content_frame).findViewById(R.id.list_view);
		assertEquals("专题", ((TextView) main.findViewById(R.id.title)).getText().toString());
		AppConfigDao config = HandApplication.appConfigDao;
		// With the broken config the pull fails with a 404 toast, and the header must go back to
		// its idle label rather than stay refreshing.
		HandApplication.appConfigDao = broken(config);
		pull(topics);
		waitToast("网络异常:404");
		assertEquals("下拉刷新", header(topics));
		// The good config is restored before the next request, or the topic detail would fail to
		// load as well.
		HandApplication.appConfigDao = config;
		// Position 0 is the pull header, so position 1 is the first topic, key p1, whose image
		// path goes into the intent.
		click(topics, 1);
		ProDetailActivity topic = next(main, ProDetailActivity.class);
		assertEquals("p1", topic.getIntent().getStringExtra("key"));
		assertTrue(topic.getIntent().getStringExtra("image").endsWith("/pic/p1.png"));
		ListView rows = topic.findViewById(R.id.list_pro);
		waitFor("topic articles", () -> titles(rows).equals(
				asList("春节前夕市区年货市场人气旺", "春耕备耕工作有序推进", "夜间经济带动消费持续回暖")));
		assertTrue(texts(rows).contains("导语：    新春走基层"));
		click(rows, 0);
		// With no network the refresh is refused with the no-network toast, and again the header
		// must return to its idle label.
		setNetwork(-1);
		pull(rows);
		waitToast("您的网络不通,请设置您的网络!");
		assertEquals("下拉刷新", header(rows));
		setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		// Position 3, after the header, is the last of the three articles, key a6; its intent
		// carries the article content API path.
		click(rows, 3);
		NewsArticleActivity article = next(topic, NewsArticleActivity.class);
		assertEquals("/article/content", article.getIntent().getStringExtra("content_api"));
		assertEquals("a6", article.getIntent().getStringExtra("key"));
		waitFor("article", () -> texts(article.getWindow().getDecorView()).contains("春耕备耕工作有序推进"));
	}

	@Test
	public void searchKeepsHistoryRefreshesAndLoadsMore() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.right_btn).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		Intent opened = null;
		// The same padded key is searched twice: each intent must carry it trimmed, and history
		// must hold it once.
		for (int i = 0; i < 2; i++) {
			search.<TextView>findViewById(R.id.edtSearch).setText(" 春节 ");
			search.findViewById(R.id.btnSearch).performClick();
			opened = shadowOf(search).getNextStartedActivity();
			assertEquals(SearchDetailActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals("春节", opened.getStringExtra("searchKey"));
		}
		// History is one comma-terminated string in the history_strs preferences, so after two
		// searches for one key it is that key and a single comma.
		assertEquals("春节,", search.getSharedPreferences("history_strs", 0).getString("history", null));
		// A new SearchActivity reads that history back as its autocomplete suggestions: exactly
		// one entry.
		ListAdapter offered = start(SearchActivity.class, null).<AutoCompleteTextView>findViewById(R.id.edtSearch).getAdapter();
		assertTrue(offered.getCount() == 1 && "春节".equals(offered.getItem(0)));

		// The detail screen is started with the last intent the search produced, so it searches
		// for the trimmed key.
		ListView list = start(SearchDetailActivity.class, opened).findViewById(R.id.list_view);
		// The count includes the header row, so the first page holds four results.
		waitFor("results", () -> list.getCount() == 5);
		// at the last row the list asks for page 2, which is empty: the rows stay
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor("page 2", () -> NO_MATCH.equals(ShadowToast.getTextOfLatestToast()));
		// The count is checked only after settle, so a page that changed the rows late would still
		// be caught.
		settle();
		assertEquals(5, list.getCount());
		// Items are compared by identity, so the wait ends once the refresh has put a new object
		// at position 1, even one with the same content.
		Object first = list.getItemAtPosition(1);
		pull(list);
		waitFor("page 1 again", () -> list.getItemAtPosition(1) != first);
		// Still five: the refresh replaced page one rather than adding to it.
		assertEquals(5, list.getCount());
	}

	@Test
	public void failedSearchPagesKeepNoOldRows() throws Exception {
		AppConfigDao config = new GlobalTools(RuntimeEnvironment.getApplication()).getConfig();
		// an API that the test answers
		try (ServerSocket api = new ServerSocket(0)) {
			// Each accept waits at most ten seconds, so a request that never comes fails the test
			// instead of hanging it.
			api.setSoTimeout(10000);
			HandApplication.appConfigDao = broken(config, "http://localhost:" + api.getLocalPort());
			ListView list = start(SearchDetailActivity.class, new Intent().putExtra("searchKey", "春节"))
					.findViewById(R.id.list_view);
			// The first request gets two results by hand, giving three rows with the header.
			answer(api.accept(), "[{\"key\":\"a1\",\"title\":\"春节\"},{\"key\":\"g1\",\"title\":\"灯会\"}]");
			waitFor("results", () -> list.getCount() == 3);
			// from now on each request fails
			new Thread(() -> {
				// The loop ends when the server socket is closed at the end of the try block,
				// since accept then throws.
				try {
					while (true) {
						api.accept().close();
					}
				} catch (Exception closed) {
				}
			}).start();
			// Position 2 is the last row, so it asks for page 2; that request fails, shows the
			// no-match toast and leaves the two results.
			list.setSelection(2);
			waitToast(NO_MATCH);
			settle();
			assertEquals(3, list.getCount());
			pull(list);
			// A failed refresh of page one drops the old results, leaving only the header row.
			waitFor("no rows", () -> list.getCount() == 1);
		}
	}

	@Test
	public void blankKeyWarnsAndUnmatchedKeySaysSo() throws Exception {
		HandApplication.appConfigDao = new GlobalTools(RuntimeEnvironment.getApplication()).getConfig();
		SearchActivity search = start(SearchActivity.class, null);
		// The empty key and the all-spaces key are both refused with a toast and start no
		// activity, so blanks are tested after trimming.
		for (String key : new String[] { "", "   " }) {
			// Resetting makes the assertion see this round's toast, not the previous one.
			ShadowToast.reset();
			search.<TextView>findViewById(R.id.edtSearch).setText(key);
			search.findViewById(R.id.btnSearch).performClick();
			assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(search).getNextStartedActivity());
		}
		// An unmatched key does open the detail screen; there it toasts no match and keeps only
		// the header row.
		SearchDetailActivity detail = submit(search, "不存在的词");
		waitFor("no match", () -> NO_MATCH.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, detail.<ListView>findViewById(R.id.list_view).getCount());
	}

	@Test
	public void eachResultKindOpensItsScreen() throws Exception {
		HandApplication.appConfigDao = new GlobalTools(RuntimeEnvironment.getApplication()).getConfig();
		SearchDetailActivity detail = start(SearchDetailActivity.class,
				new Intent().putExtra("searchKey", "春节"));
		ListView list = detail.findViewById(R.id.list_view);
		waitFor("results", () -> list.getCount() == 5);
		// Positions 1 to 3 are a news article, a gallery and a video; each kind opens its own
		// activity with the row's key and that kind's content API path.
		Object[][] rows = { { NewsArticleActivity.class, "a1", "/article/content" },
				{ ImageInfoActivity.class, "g1", "/images/content" },
				{ VideoPlayActivity.class, "v1", "/video/content" } };
		for (int i = 0; i < rows.length; i++) {
			click(list, i + 1);
			Intent intent = shadowOf(detail).getNextStartedActivity();
			assertEquals(((Class<?>) rows[i][0]).getName(), intent.getComponent().getClassName());
			assertEquals(rows[i][1], intent.getStringExtra("key"));
			assertEquals(rows[i][2], intent.getStringExtra("content_api"));
		}
		// Position 4 is an event, opened through next so its screen can be checked for the title
		// it loads by activityId e1.
		click(list, 4);
		EventDetailActivity event = next(detail, EventDetailActivity.class);
		assertEquals("e1", event.getIntent().getStringExtra("activityId"));
		waitFor("event", () -> texts(event.getWindow().getDecorView()).contains("春节民俗摄影大赛征稿启事"));
	}

	/**
	 * Types the key, taps search and returns the SearchDetailActivity that was started.
	 */
	private static SearchDetailActivity submit(SearchActivity search, String key) {
		search.<TextView>findViewById(R.id.edtSearch).setText(key);
		search.findViewById(R.id.btnSearch).performClick();
		return next(search, SearchDetailActivity.class);
	}

	/**
	 * Skips the header views and reads titles by item position, so every loaded row counts, not
	 * only those drawn.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			out.add(((ArticleListDao) list.getItemAtPosition(i)).getTitle());
		}
		return out;
	}

	/**
	 * Builds the row view from the adapter and clicks it, so the row need not be on screen; pos
	 * serves as both position and id.
	 */
	private static void click(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}
}
