/*
 * Starts the main activity through the shared test base and checks what it shows: the title text,
 * two home-list headlines in the content frame, and the drawer menu's rows in order.
 */
package com.solnonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The start loads the config, then shows the home list, the title and the menu.
 */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsHomeListTitleAndMenu() throws Exception {
		MainActivity main = startMain();
		assertEquals("新闻客户端", ((TextView) main.findViewById(R.id.title)).getText().toString());
		List<String> home = texts(main.findViewById(R.id.content_frame));
		assertTrue(home.containsAll(Arrays.asList("春节前夕市区年货市场人气旺", "全市重点工程建设进度过半")));
		ListView menu = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		// Titles are read from the adapter's NavDrawerItem objects, not from drawn views, so every
		// row counts and the list below fixes both their order and their number, eight.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			rows.add(((com.solnonor.app.fragment.bean.NavDrawerItem) menu.getAdapter().getItem(i)).getTitle());
		}
		assertEquals(Arrays.asList("要闻", "本地", "镇区", "直播", "关于我们", "视觉", "专题", "全媒体"), rows);
	}
}
