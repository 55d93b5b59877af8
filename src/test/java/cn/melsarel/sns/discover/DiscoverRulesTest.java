package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.gamedetail2.StepScrollViewGroup;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.SpecialData;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DiscoverRulesTest {

	/**
	 * Collecting what the server already holds as collected (another device did it) answers 13002, which the album
	 * takes as collected; taking back what is no longer collected answers 12004, taken as not collected. The same for
	 * a tutorial's like, which sends nothing twice.
	 */
	@Test
	public void collectTwiceIsTakenAsDone() throws Exception {
		Store st = Screens.server().store();
		int me = DiscoverSteps.login();
		PlaySpecialActivity album = openAlbum(3);
		// collected elsewhere meanwhile
		post(Href.getPlaySpecialDetiaColletion(), "albumId", "3");
		album.findViewById(R.id.base_spectial_bottom_menu_first_wrap).performClick();
		Screens.waitFor(() -> {
			Screens.pass(100);
			return album.findViewById(R.id.base_spectial_bottom_menu_first_img).isSelected();
		});
		assertEquals(1, st.favoriteCount(4, 3));
		// taken back elsewhere meanwhile
		post(Href.getPlaySpecialDetiaUnColletion(), "albumId", "3");
		Screens.pass(1000);
		album.findViewById(R.id.base_spectial_bottom_menu_first_wrap).performClick();
		Screens.waitFor(() -> {
			Screens.pass(100);
			return !album.findViewById(R.id.base_spectial_bottom_menu_first_img).isSelected();
		});
		assertEquals(0, st.favoriteCount(4, 3));
		// and now a real collect again
		album.findViewById(R.id.base_spectial_bottom_menu_first_wrap).performClick();
		DiscoverSteps.until(() -> st.favorite(me, 4, 3) != null);
	}

	/** A step image, once loaded and fully on screen, opens zoomed; the cover's blurred copy backs the first page. */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void stepImageZooms() throws Exception {
		Screens.server();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity2.class);
		it.putExtra("gameTutorialsId", 1);
		it.putExtra("isAnim", false);
		GameDetailActivity2 game = Screens.open(GameDetailActivity2.class, it);
		StepScrollViewGroup steps = (StepScrollViewGroup) game.findViewById(R.id.game_detail_stepScroll);
		game.onWindowFocusChanged(true);
		Screens.waitFor(() -> {
			Screens.layout(game);
			return steps.getChildCount() == 5;
		});
		steps.snapToXScreen(1);
		View img = steps.getChildAt(1).findViewById(R.id.game_detail_item_step_img);
		Screens.waitFor(() -> {
			Screens.pass(100);
			steps.computeScroll(); // a frame of the page's scroll to step 1
			Screens.layout(game);
			return img.hasOnClickListeners() && steps.getScrollX() > 0 && !steps.stateChanging;
		});
		Dialog before = ShadowDialog.getLatestDialog();
		img.performClick();
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom != before && zoom.isShowing());
		assertNotNull(zoom.findViewById(R.id.img_zoom_dialog_img));
	}

	static PlaySpecialActivity openAlbum(int id) {
		SpecialData d = new SpecialData();
		d.id = id;
		d.albumName = "album";
		d.coverImageWidth = 640;
		d.coverImageHeight = 400;
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PlaySpecialActivity.class);
		it.putExtra("data", d);
		return Screens.open(PlaySpecialActivity.class, it);
	}

	/** What another device of the same account sends. */
	static void post(String url, String k, String v) {
		Map<String, String> p = new HashMap<String, String>();
		p.put(k, v);
		p.put("access_token", Href.getAccessToken());
		SysApplication.httpHelper.getHtml(url, p, true, "utf-8");
	}
}
