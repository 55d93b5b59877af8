/*
 * Checks the tutorial favorites screen against the test server from Screens. Several fresh
 * accounts each like tutorial 6 through the app's own HTTP client. The test then opens the list
 * for that tutorial and scrolls to pull a second page. It checks the liked users' names, the count
 * banner, and that tapping a row opens that user's page. Each liker is logged in before posting,
 * because the shared access token must belong to whoever likes.
 */
package cn.melsarel.sns.gamedetail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.gamedetail2.GameFavoriteListActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.me.MeSteps;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class GameFavoriteListTest {

	/** Who liked a tutorial: the count and the users who liked it, page after page; a user opens their page. */
	@Test
	public void listsUsersWhoLikedTheTutorial() throws Exception {
		// The nanoTime suffix keeps every registered name and email apart from those of earlier
		// tests that share the same store.
		long n = System.nanoTime();
		UserProfile a = like("fanA" + n);
		UserProfile b = like("fanB" + n);
		// Adds likes until the store's count for (3, 6) reaches 22, however many other tests left
		// behind; i only makes the names distinct. 22 is two more than the 20 rows the first page
		// shows, so the scroll below has to fetch a second page.
		for (int i = 0; Screens.server().store().favoriteCount(3, 6) < 22; i++)
			like("fan" + i + "_" + n);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), GameFavoriteListActivity.class);
		// The tutorial id the screen reads; it matches the "6" that like posts.
		it.putExtra("gameTutorialsId", 6);
		GameFavoriteListActivity page = Screens.open(GameFavoriteListActivity.class, it);
		CommonViewGroup users = MeSteps.find(page.getWindow().getDecorView(), CommonViewGroup.class);
		// 20 rows is the first page.
		Screens.waitFor(() -> users.getChildCount() == 20);
		Screens.pass(100); // the list takes no next page until 100 ms after one came
		XScrollView scroll = MeSteps.find(Screens.layout(page), XScrollView.class);
		// Scrolling by the list's whole height brings its end into view, which is what asks for
		// the next page.
		scroll.scrollTo(0, users.getHeight());
		// 22 rows: the 20 of the first page plus the 2 left over.
		Screens.waitFor(() -> users.getChildCount() == 22);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < users.getChildCount(); i++)
			names.add(((TextView) users.getChildAt(i).findViewById(R.id.game_favorite_name)).getText().toString());
		// a and b liked first, so only the combined rows of both pages are sure to hold both.
		assertTrue(names.contains(a.nickName) && names.contains(b.nickName));
		TextView count = (TextView) page.findViewById(R.id.banner_textview_alone_tv);
		// The banner is compared with a fresh read of the store count rather than 22, in case the
		// store held more.
		assertEquals("有" + Screens.server().store().favoriteCount(3, 6) + "人喜欢此游戏", count.getText().toString());

		// Rows are in the same order as names, so the index found there is also the child index.
		View first = users.getChildAt(names.indexOf(a.nickName));
		first.performClick();
		// getNextStartedActivity hands back the intent the click started, without running that
		// screen.
		Intent user = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(a.userId, user.getIntExtra("userId", 0));
	}

	/**
	 * Registers and logs in a fresh account whose baby is 30 months old, then posts a favorite for
	 * tutorial 6 with that account's token. The login has to come first, since Href.getAccessToken
	 * returns the token it set. The profile is returned for the name and id checks.
	 */
	private static UserProfile like(String name) throws Exception {
		UserProfile me = MeSteps.login(name, MeSteps.monthsAgo(30));
		Map<String, String> p = new HashMap<String, String>();
		p.put("access_token", Href.getAccessToken());
		p.put("gameTutorialsId", "6");
		MeSteps.post(Href.getFavoriteGame(), p);
		return me;
	}
}
