/*
 * Checks the product and talent screens against the Store after logging in. For a product it
 * checks the title, summary and three related products, turns its recommendation on and off across
 * two openings, and opens a related product. For a talent it checks the name and three games, then
 * following and unfollowing with the fan count and the fans list. The helpers open a product by
 * intent extra, reach a talent by tapping the head on a tutorial's first page, and read a
 * TextView's text.
 */
package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.gamedetail2.StepScrollViewGroup;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import cn.melsarel.sns.activity.talent.TalentDetailActivity;
import cn.melsarel.sns.activity.talent.TalentFansActivity;
import cn.melsarel.sns.entity.response.UserSimpleProfile;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.response.ImageUrlData;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ProductAndTalentTest {

	/** Job 23: a product's page, recommend it, see it recommended when opened again and take it back; related products open. */
	@Test
	public void productRecommendAndRelated() throws Exception {
		Store st = Screens.server().store();
		int me = DiscoverSteps.login();
		ProductDetailActivity p = openProduct(1);
		Screens.waitFor(() -> text(p, R.id.product_detail_title_tv).length() > 0);
		// contains rather than equals, so the title view may hold more than the stored
		// productName. getString throws if the key is absent.
		assertTrue(text(p, R.id.product_detail_title_tv).contains(st.products.get(1).getString("productName")));
		assertEquals(st.products.get(1).getString("productSummy"), text(p, R.id.product_detail_summy_tv).trim());
		// related products: those whose ages overlap, at most three
		Screens.waitFor(() -> DiscoverSteps.tagged(p.getWindow().getDecorView(), ImageUrlData.class).size() == 3);

		p.findViewById(R.id.product_detail_like_tv).performClick();
		// The first tap must create a favourite under this user and the keys 2 and 1.
		DiscoverSteps.until(() -> st.favorite(me, 2, 1) != null);
		p.finish();
		ProductDetailActivity again = openProduct(1);
		Screens.waitFor(() -> text(again, R.id.product_detail_title_tv).length() > 0);
		// The second tap is made only once the button accepts clicks again, and it must remove
		// that favourite.
		Screens.waitFor(() -> again.findViewById(R.id.product_detail_like_tv).isClickable());
		again.findViewById(R.id.product_detail_like_tv).performClick();
		DiscoverSteps.until(() -> st.favorite(me, 2, 1) == null);

		Screens.waitFor(() -> !DiscoverSteps.tagged(again.getWindow().getDecorView(), ImageUrlData.class).isEmpty());
		List<View> related = DiscoverSteps.tagged(again.getWindow().getDecorView(), ImageUrlData.class);
		related.get(0).performClick();
		ProductDetailActivity other = Screens.next(again);
		// The opened product's id must equal the referId of the tapped related item's tag.
		assertEquals(((ImageUrlData) related.get(0).getTag()).referId, other.getIntent().getIntExtra("productId", 0));
	}

	/** Job 24: a talent's page; follow and unfollow change the fans on the server and on screen; their games and fans. */
	@Test
	public void talentFollowGamesAndFans() throws Exception {
		Store st = Screens.server().store();
		int me = DiscoverSteps.login();
		// Reached through tutorial 4, whose first page shows this talent's head.
		TalentDetailActivity t = openTalent(4);
		Screens.waitFor(() -> text(t, R.id.talent_detial_banner_name_tx).equals("手工老爸"));
		// their games: tutorials 2, 4 and 7
		Screens.waitFor(() -> DiscoverSteps.tagged(t.getWindow().getDecorView(), GameTutorialsData.class).size() == 3);

		t.findViewById(R.id.talent_detial_banner_attention_tx).performClick();
		// follows holds "user:id" strings. For a user 7 this waits for "7:2".
		Screens.waitFor(() -> st.follows.contains(me + ":2"));
		t.finish();
		TalentDetailActivity again = openTalent(4);
		// Only checks that the fan count text contains "1".
		Screens.waitFor(() -> text(again, R.id.talent_detial_banner_fan_num).contains("1"));
		again.findViewById(R.id.talent_detial_banner_fan_num).performClick();
		TalentFansActivity fans = Screens.next(again);
		Screens.waitFor(() -> DiscoverSteps.tagged(fans.getWindow().getDecorView(), UserSimpleProfile.class).size() == 1);
		// The single fan listed must be the logged-in user.
		assertEquals(me, ((UserSimpleProfile) DiscoverSteps.tagged(fans.getWindow().getDecorView(), UserSimpleProfile.class).get(0).getTag()).userId);

		again.findViewById(R.id.talent_detial_banner_attention_tx).performClick();
		// Unfollowing asks for confirmation, so the dialog's OK button is pressed.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok_btn).performClick();
		Screens.waitFor(() -> !st.follows.contains(me + ":2"));
		Screens.waitFor(() -> {
			Screens.pass(100); // the banner shows the new count a second after the answer
			return text(again, R.id.talent_detial_banner_fan_num).contains("0");
		});
	}

	/**
	 * Opens the product screen directly, with its id in the "productId" extra.
	 */
	static ProductDetailActivity openProduct(int id) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		it.putExtra("productId", id);
		return Screens.open(ProductDetailActivity.class, it);
	}

	/** Through the talent's head on the first page of one of their tutorials. */
	static TalentDetailActivity openTalent(int tutorialId) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity2.class);
		it.putExtra("gameTutorialsId", tutorialId);
		// Opens the game screen with isAnim false.
		it.putExtra("isAnim", false);
		GameDetailActivity2 game = Screens.open(GameDetailActivity2.class, it);
		// Window focus is given by hand, as in the game tutorial test, before the pages are
		// awaited.
		game.onWindowFocusChanged(true);
		StepScrollViewGroup steps = (StepScrollViewGroup) game.findViewById(R.id.game_detail_stepScroll);
		// More than two pages means at least one step page has been added beside the title and
		// last pages.
		Screens.waitFor(() -> steps.getChildCount() > 2);
		steps.getChildAt(0).findViewById(R.id.game_detail_item_first_head).performClick();
		TalentDetailActivity a = Screens.next(game);
		Screens.layout(a);
		// Lays out the talent screen and lets time pass before it is handed to the caller.
		Screens.pass(1000);
		return a;
	}

	static String text(android.app.Activity a, int id) {
		// Throws ClassCastException if the view under id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
