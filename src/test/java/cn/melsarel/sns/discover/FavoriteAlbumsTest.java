/*
 * Tests screens reached from the favorites list, each test with a fresh account from
 * DiscoverSteps.login. The toy album is collected by a direct HTTP call before favorites opens;
 * its favorites row opens the album, its buy link falls back to the app's web view, and collecting
 * again removes it. The old game page is collected from the page itself and then reopened from
 * favorites. favorite finds a favorites row by the contentType of its FavoriteData tag.
 */
package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.gamedetail.GameDetailActivity;
import cn.melsarel.sns.activity.me.MyFavoriteActivity;
import cn.melsarel.sns.activity.special.ToySpecialActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.FavoriteData;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAlbumsTest {

	/** Job 22: favorites → toy album; its toys, buy opens the shop address in the web view when no shop app answers; uncollect. */
	@Test
	public void toyAlbumFromFavoritesBuyAndUncollect() throws Exception {
		Store st = Screens.server().store();
		int me = DiscoverSteps.login();
		// the album was collected earlier (from the toy list of an earlier version)
		Map<String, String> p = new HashMap<String, String>();
		// Album 12 is collected with the current account's token before favorites opens, so the
		// list loads with it.
		p.put("albumId", "12");
		p.put("access_token", Href.getAccessToken());
		SysApplication.httpHelper.getHtml(Href.getToySpecialDetialCollcetion(), p, true, "utf-8");

		MyFavoriteActivity fav = Screens.open(MyFavoriteActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class));
		View item = favorite(fav, 5);
		Screens.pass(500);
		item.performClick();
		ToySpecialActivity toy = Screens.next(fav);
		assertEquals("画一画", ((TextView) toy.findViewById(R.id.base_special_list_head_title_text)).getText().toString());
		ListView list = ((PullToRefreshListView) toy.findViewById(R.id.base_special_pull_listview)).getRefreshableView();
		// Two product rows, not counting header and footer views.
		Screens.waitFor(() -> DiscoverSteps.rows(list) == 2);
		// The bottom collect icon turns selected once the album's collected state has loaded.
		Screens.waitFor(() -> toy.findViewById(R.id.base_spectial_bottom_menu_first_img).isSelected());

		// no shop app installed: the address opens in the app's web view
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The adapter position right after the headers is the first product row, built fresh
		// rather than taken from the screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.base_special_list_item_check_text).performClick();
		CommonWebViewActivity web = Screens.next(toy);
		// The web view's last loaded URL must equal the productUrl stored for product 2.
		assertEquals(st.products.get(2).getString("productUrl"), Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		toy.findViewById(R.id.base_spectial_bottom_menu_first_wrap).performClick();
		// Clicking the collect button of an album already collected uncollects it; the favorite
		// disappears from the store.
		DiscoverSteps.until(() -> st.favorite(me, 5, 12) == null);
	}

	/** The old game page (from favorites): content, collect, and the collected game listed in favorites again. */
	@Test
	public void oldGameCollectedAndListed() throws Exception {
		Store st = Screens.server().store();
		int me = DiscoverSteps.login();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
		it.putExtra("gameId", 2);
		GameDetailActivity game = Screens.open(GameDetailActivity.class, it);
		Screens.waitFor(() -> ((TextView) game.findViewById(R.id.game_detail_title_tv)).getText().toString().equals("套圈圈"));
		game.findViewById(R.id.itemCollect).performClick();
		// The collect is stored as the favorite with arguments 1 and 2 for this user.
		DiscoverSteps.until(() -> st.favorite(me, 1, 2) != null);
		game.findViewById(R.id.itemShare).performClick();
		// Closes the share panel the share button opened by tapping a channel and taking the
		// screen it starts, as in the album test.
		GameAlbumTest.shareToWeChat(game);

		MyFavoriteActivity fav = Screens.open(MyFavoriteActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class));
		favorite(fav, 1).performClick();
		GameDetailActivity again = Screens.next(fav);
		// The gameId carried from the favorites row must be the collected game's, 2.
		assertEquals(2, again.getIntent().getIntExtra("gameId", 0));
		Screens.waitFor(() -> ((TextView) again.findViewById(R.id.game_detail_title_tv)).getText().length() > 0);
	}

	/**
	 * Polls, laying out each time, until a view tagged with FavoriteData of the given contentType
	 * exists, then searches again to return it; the AssertionError is reached only if it is gone
	 * by then.
	 */
	static View favorite(MyFavoriteActivity fav, int contentType) {
		Screens.waitFor(() -> {
			Screens.layout(fav);
			for (View v : DiscoverSteps.tagged(fav.getWindow().getDecorView(), FavoriteData.class))
				if (((FavoriteData) v.getTag()).contentType == contentType)
					return true;
			return false;
		});
		for (View v : DiscoverSteps.tagged(fav.getWindow().getDecorView(), FavoriteData.class))
			if (((FavoriteData) v.getTag()).contentType == contentType)
				return v;
		throw new AssertionError();
	}
}
