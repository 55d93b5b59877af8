/*
 * Hosts the play-list fragment for a logged-in user and waits until its waterfall holds at least
 * nine tutorials. It then likes the first one and checks the new count both on the item and in the
 * server's store. Finally it taps the item's poster and checks that the tutorial detail screen is
 * started with that item's id.
 */
package cn.melsarel.sns.playlist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.playlist.PlayItem;
import cn.melsarel.sns.activity.playlist.PlayListFragment;
import cn.melsarel.sns.activity.playlist.WaterfallViewGroup;
import cn.melsarel.sns.me.MeSteps;

@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {

	/** The waterfall shows the tutorials; liking one is stored on the server and counted on the item; a tap opens the tutorial. */
	@Test
	public void waterfallShowsTutorialsLikesAndOpens() throws Exception {
		MeSteps.login("fall" + System.nanoTime(), MeSteps.monthsAgo(30));
		PlayListFragment f = MeSteps.host(new PlayListFragment());
		WaterfallViewGroup fall = MeSteps.find(f.getView(), WaterfallViewGroup.class);
		// The list fills asynchronously, so indexing into it must wait until it has been filled.
		Screens.waitFor(() -> fall.getList().size() >= 9);
		PlayItem first = fall.getList().get(0);
		// The count is read before the click so the expected text can be derived from it. For
		// example, 4 before means "5" after.
		int before = first.data.favoriteNum;
		first.likeLinearLayout.performClick();
		// hasLike turning to 1 shows that the server's answer has reached the item.
		Screens.waitFor(() -> first.data.hasLike == 1);
		assertEquals(String.valueOf(before + 1), first.likeTextView.getText().toString());
		// The store's own count for this tutorial, kept under type 3, must have gone up by the
		// same one.
		assertEquals(before + 1, Screens.server().store().favoriteCount(3, first.data.id));

		first.poster_linear_click_entry.performClick();
		Intent open = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(GameDetailActivity2.class.getName(), open.getComponent().getClassName());
		assertEquals(first.data.id, open.getIntExtra("gameTutorialsId", 0));
	}
}
