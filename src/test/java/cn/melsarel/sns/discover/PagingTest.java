/*
 * Checks that tutorial search results come twenty at a time. It seeds the Store with extra
 * tutorials, searches for their shared title word and scrolls the result list to its end twice.
 * The class also holds helpers used by the other tests: add and remove seed and clear a range of
 * ids while holding the Store's monitor, and scrollToEnd brings a pull-to-refresh list to its last
 * row and reports the idle state so the list can load its next page.
 */
package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.search.SearchInputActivity;
import cn.melsarel.sns.activity.search.SearchTipActivity;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {

	/** Search results come 20 to a page; a short page is the last. */
	@Test
	public void tutorialSearchPagesByTwenty() throws Exception {
		Store st = Screens.server().store();
		try {
			// Each copy clones tutorial 1 through its string form, so copies share no nested
			// objects with it. submitTime falls as the id rises, and 翻页游戏2001 is expected first in
			// the list.
			add(st.tutorials, 2000, 23, i -> new JSONObject(st.tutorials.get(1).toString()).put("id", i).put("title", "翻页游戏" + i)
					.put("submitTime", 1420000000000L - i));
			Activity home = Screens.launchApp();
			home.findViewById(R.id.play_menuRight).performClick();
			SearchTipActivity tip = Screens.next(home);
			tip.findViewById(R.id.input).performClick();
			SearchInputActivity search = Screens.next(tip);
			((TextView) search.findViewById(R.id.search_tv)).setText("翻页");
			search.findViewById(R.id.search_btn).performClick();
			PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.commont_pull_reftesh_listView);
			Screens.waitFor(() -> DiscoverSteps.rows(ptr.getRefreshableView()) == 20);
			scrollToEnd(search, ptr);
			// 20 + 3 = 23. The 3-row page is short, so the second scroll must not add rows; the
			// count is read again after the wait.
			Screens.waitFor(() -> DiscoverSteps.rows(ptr.getRefreshableView()) == 23);
			scrollToEnd(search, ptr);
			Screens.pass(500);
			assertEquals(23, DiscoverSteps.rows(ptr.getRefreshableView()));
			assertEquals("翻页游戏2001", PlacesAndSearchTest.titles(ptr.getRefreshableView()).get(0));
		} finally {
			// Runs in finally so the seeded tutorials leave the Store even when an assertion
			// fails.
			remove(st.tutorials, 2000, 23);
		}
	}

	/**
	 * A builder that may throw checked exceptions, such as JSONException from put, which lets the
	 * add callers use lambdas that build JSON.
	 */
	interface Make {
		JSONObject make(int id) throws Exception;
	}

	/** Catalogue entries the server's operators added (ids from..from+n). */
	static void add(Map<Integer, JSONObject> m, int from, int n, Make make) throws Exception {
		// Locks on the Store instance itself, so any code synchronizing on it sees the whole batch
		// or none of it.
		synchronized (Screens.server().store()) {
			// Ids run from from+1 to from+n. For example, from 2000 and n 23 give 2001 to 2023.
			for (int i = from + 1; i <= from + n; i++)
				m.put(i, make.make(i));
		}
	}

	/**
	 * Clears the same range that add fills. Map.remove ignores ids that are not present.
	 */
	static void remove(Map<Integer, JSONObject> m, int from, int n) {
		synchronized (Screens.server().store()) {
			for (int i = from + 1; i <= from + n; i++)
				m.remove(i);
		}
	}

	/** The list is flung to its last row and comes to rest there, that row wholly in view. */
	static void scrollToEnd(Activity a, PullToRefreshListView ptr) {
		ListView l = ptr.getRefreshableView();
		// Layout first so the list's height and its children's bounds are known before the loop
		// tests them.
		Screens.layout(a);
		// Scrolls 400 px at a time until the last item is visible and its bottom edge is inside
		// the list. The loop stops after 100 steps at most.
		for (int i = 0; i < 100 && (l.getLastVisiblePosition() < l.getAdapter().getCount() - 1
				|| l.getChildAt(l.getChildCount() - 1).getBottom() > l.getHeight()); i++)
			l.scrollListBy(400);
		// Hands the idle scroll state straight to the pull-to-refresh view as the list's scroll
		// listener, after the scrolling is done.
		ptr.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Lets time pass so any page request it starts can be answered.
		Screens.pass(500);
	}
}
