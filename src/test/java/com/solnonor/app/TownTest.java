/*
 * Checks the town screen opened from drawer row 2 and a town's more-news list. The first test taps
 * tabs, reads picture dots, the trend and company lists and the more-columns popup, and reads each
 * started intent through opened or key. The other tests start CountryMoreNewsActivity directly
 * through startMore and drive paging, refresh, offline and empty cases. The Callable helpers
 * shows, toast and rows are conditions passed to the test base's waitFor.
 */
package com.solnonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonor.app.fragment.ui.CountryDetailActivity;
import com.solnonor.app.fragment.ui.CountryMoreNewsActivity;
import com.solnonor.app.tools.GlobalTools;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The town screen from the drawer's 镇区 row, and a town's more-news list.
 */
public class TownTest extends AppTestBase {

	@Test
	public void townScreenShowsTownsAndSwitches() throws Exception {
		MainActivity main = startMain();
		ListView menu = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		// Row 2 of the drawer is the 镇区 entry; the screen is ready once the first town's headline
		// appears.
		menu.performItemClick(null, 2, 2);
		View content = main.findViewById(R.id.content_frame);
		waitFor("东岭镇", shows(content, "东岭镇召开春季安全生产工作会议"));
		ViewGroup tabs = (ViewGroup) content.findViewById(R.id.mRadioGroup_content);
		assertEquals(Arrays.asList("东岭镇", "西溪镇", "南湖镇"), texts(tabs));
		// The first tab starts selected and the second does not.
		assertTrue(tabs.getChildAt(0).isSelected() && !tabs.getChildAt(1).isSelected());
		dots(content, 3);
		ListView trend = (ListView) content.findViewById(R.id.head_listview);
		ListView company = (ListView) content.findViewById(R.id.lv_country);
		// Five trend items; the company adapter holds three items plus one header row.
		assertEquals(5, trend.getAdapter().getCount());
		assertEquals(3 + 1, company.getAdapter().getCount());
		// Each tap opens a detail screen whose key is read from the started intent: trend position
		// 0 is n1, and company position 1, the first after the header, is n15.
		trend.performItemClick(null, 0, 0);
		assertEquals("n1", key(main));
		company.performItemClick(null, 1, 1);
		assertEquals("n15", key(main));
		// Both more links open the more-news screen for town t1, newstype 1 for trend and 2 for
		// company news, each with its own title.
		content.findViewById(R.id.tv_trend).performClick();
		more(opened(main, CountryMoreNewsActivity.class), "t1", "1", "动态新闻");
		content.findViewById(R.id.tv_companynes).performClick();
		more(opened(main, CountryMoreNewsActivity.class), "t1", "2", "企业新闻");

		// The second tab reloads pictures and lists for that town: two trend items, two dots, and
		// company position 1 now n20.
		tabs.getChildAt(1).performClick();
		waitFor("西溪镇", shows(content, "西溪镇修缮古桥"));
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
		assertEquals(2, trend.getAdapter().getCount());
		dots(content, 2);
		company.performItemClick(null, 1, 1);
		assertEquals("n20", key(main));

		content.findViewById(R.id.ll_more_columns).performClick();
		// Idle runs the posted work so the popup exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.gvType);
		assertEquals(Arrays.asList("东岭镇", "西溪镇", "南湖镇"), texts(grid));
		// Choosing grid item 2 selects the third town as if its tab had been tapped.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		waitFor("南湖镇", shows(content, "南湖镇举办荷花节"));
		assertTrue(tabs.getChildAt(2).isSelected());
		// a view made again keeps its one header row
		recreate(main.getSupportFragmentManager(), main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertEquals(1, company.getHeaderViewsCount());
	}

	@Test
	public void moreNewsPagesToItsEndRefreshesAndOpensARow() throws Exception {
		CountryMoreNewsActivity more = startMore("t1", "1");
		ListView list = (ListView) more.findViewById(R.id.town_listview);
		// rows counts one extra adapter row, so page one has twelve news items.
		waitFor("page 1", rows(list, 12));
		assertEquals("动态新闻", ((TextView) more.findViewById(R.id.title)).getText().toString());
		assertTrue(texts(list).contains("东岭镇召开春季安全生产工作会议"));
		// Selecting the last row asks for the next page, which adds two items for fourteen.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor("page 2", rows(list, 14));
		// Toasts are reset so the end toast must come from this later request.
		ShadowToast.reset();
		list.setSelection(list.getAdapter().getCount() - 1);
		// With nothing past page two the list toasts that loading is complete and keeps its
		// fourteen items.
		waitFor("end toast", toast("加载完成"));
		assertEquals(14 + 1, list.getAdapter().getCount());
		// The pull starts from the top, so the list is scrolled back one height at a time until
		// position 0 is visible.
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight());
		}
		pull(list);
		// A refresh reloads page one only, dropping page two: twelve items again.
		waitFor("refresh", rows(list, 12));
		// Position 2 is the second item, key n2; its intent carries the type and the item's date
		// as time.
		list.performItemClick(null, 2, 2);
		Intent intent = opened(more, CountryDetailActivity.class);
		assertEquals("n2", intent.getStringExtra("key"));
		assertEquals("1", intent.getStringExtra("newstype"));
		assertEquals("2024-01-27", intent.getStringExtra("time"));
	}

	@Test
	public void moreNewsOfflineEndsItsIndicator() throws Exception {
		// Offline, the first load gives up with a toast and resets the header; once the network is
		// back a pull loads page one.
		setNetwork(-1);
		CountryMoreNewsActivity more = startMore("t1", "1");
		ListView list = (ListView) more.findViewById(R.id.town_listview);
		waitToast("您的网络不通,请设置您的网络!");
		assertEquals("下拉刷新", header(list));
		setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		pull(list);
		waitFor("page 1", rows(list, 12));
	}

	@Test
	public void townWithoutNewsOfATypeSaysSo() throws Exception {
		// Town t3 has no news of type 2: the screen toasts so and the adapter keeps only its one
		// extra row.
		CountryMoreNewsActivity more = startMore("t3", "2");
		waitFor("empty toast", toast("该模块下无信息"));
		assertEquals(1, ((ListView) more.findViewById(R.id.town_listview)).getAdapter().getCount());
	}

	/**
	 * Sets a fresh config from GlobalTools and starts the more-news screen with the key, type and
	 * a fixed title; offline tests set the network before calling it.
	 */
	private static CountryMoreNewsActivity startMore(String key, String type) throws Exception {
		HandApplication.appConfigDao = new GlobalTools(RuntimeEnvironment.getApplication()).getConfig();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryMoreNewsActivity.class)
				.putExtra("key", key).putExtra("newstype", type).putExtra("title", "动态新闻");
		return start(CountryMoreNewsActivity.class, intent);
	}

	private static Intent opened(Activity activity, Class<?> cls) {
		// Taking the next started intent removes it from the queue, so each call sees the next
		// start; the class is asserted before the intent is returned.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String key(Activity activity) {
		// Key of the detail screen the last tap opened.
		return opened(activity, CountryDetailActivity.class).getStringExtra("key");
	}

	private static void more(Intent intent, String key, String type, String title) {
		// Compares key, newstype and title as one list so a failure shows all three.
		assertEquals(Arrays.asList(key, type, title), Arrays.asList(intent.getStringExtra("key"),
				intent.getStringExtra("newstype"), intent.getStringExtra("title")));
	}

	/** One dot per picture, the first one white. */
	private static void dots(View content, int n) {
		// n must be at least 2, since the second dot is read.
		ViewGroup points = (ViewGroup) content.findViewById(R.id.ll_point);
		assertEquals(n, points.getChildCount());
		// Drawables from the same resource share a constant state, so comparing states tells
		// whether a dot uses lb_white; the pager must hold n pages.
		Object white = content.getContext().getDrawable(R.drawable.lb_white).getConstantState();
		assertTrue(points.getChildAt(0).getBackground().getConstantState() == white);
		assertTrue(points.getChildAt(1).getBackground().getConstantState() != white);
		assertEquals(n, ((ViewPager) content.findViewById(R.id.top_lb)).getAdapter().getCount());
	}

	private static Callable<Boolean> shows(final View view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True once any text under the view contains the string.
				return texts(view).contains(text);
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True when the latest toast is exactly the text.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True when the adapter holds n items plus one extra row.
				return list.getAdapter().getCount() == n + 1;
			}
		};
	}
}
