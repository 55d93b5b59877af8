/*
 * Drives the app under Robolectric from an album list into a game tutorial's detail screen and
 * checks each action against the in-process server's Store: step pages, the visit count, related
 * games, recording minutes after a forced login, like, comment, share, and the props and talent
 * screens. The same Store object is read before and after UI actions. Screens.waitFor and
 * DiscoverSteps.until poll until the server-side record appears, so each check follows the
 * asynchronous requests. The order matters: login comes before recording, and the checks after
 * reopening rely on the like and the comment sent earlier. The last part adds 25 comments to the
 * Store to test paging and removes them at the end.
 */
package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.gamedetail2.RelatedProductActivity;
import cn.melsarel.sns.activity.gamedetail2.StepScrollViewGroup;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.activity.talent.TalentDetailActivity;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.response.ProductData;
import cn.melsarel.sns.view.pullrefresh.ILoadingLayout.State;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;
import server.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start runs the app
public class GameTutorialTest {

	/** Jobs 14-17: album → tutorial steps, talent and related games; like, comment, share, record minutes, props. */
	@Test
	public void tutorialStepsLikeCommentShareRecordAndProps() throws Exception {
		Activity home = Screens.launchApp();
		PlaySpecialActivity album = GameAlbumTest.openAlbum(home, 2);
		ListView list = ((PullToRefreshListView) album.findViewById(R.id.base_special_pull_listview)).getRefreshableView();
		// The album must list exactly two rows before a row is built. Header views take the lowest
		// adapter positions, so getHeaderViewsCount() is the index of the first data row.
		Screens.waitFor(() -> DiscoverSteps.rows(list) == 2);
		// "看看" on the first game (手指画, tutorial 2)
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The row view is built straight from the adapter, not taken from the on-screen list. The
		// same view object is clicked again further down to reopen the game.
		row.findViewById(R.id.base_special_list_item_check_text).performClick();
		GameDetailActivity2 game = Screens.next(album);
		Store st = Screens.server().store();
		JSONObject t2 = st.tutorials.get(2);
		StepScrollViewGroup steps = (StepScrollViewGroup) game.findViewById(R.id.game_detail_stepScroll);
		int stepCount = t2.getJSONArray("steps").length();
		// The step scroller holds a title page, one page per step and a last page. With 3 steps it
		// waits for 5 children, so child 0 is the title and child 2 is the second step, which
		// matches getJSONObject(1) below.
		Screens.waitFor(() -> steps.getChildCount() == 2 + stepCount);
		// Measures and lays out the screen so the scroller's pages have sizes before they are
		// inspected and snapped to.
		Screens.layout(game);
		assertEquals(t2.getString("title"), ((TextView) steps.getChildAt(0).findViewById(R.id.game_detail_item_first_title)).getText().toString());
		assertEquals(t2.getJSONArray("steps").getJSONObject(1).getString("info"),
				((TextView) steps.getChildAt(2).findViewById(R.id.game_detail_item_step_tv)).getText().toString());
		// three related games, visit counted
		int visits = t2.optInt("visitNum");
		// The visit count was captured before this wait and must rise by exactly one. optInt gives
		// 0 when the key is absent.
		Screens.pass(2100);
		DiscoverSteps.until(() -> t2.optInt("visitNum") == visits + 1);
		View last = steps.getChildAt(steps.getChildCount() - 1);
		// Snaps to the last page before waiting for its related-games area to become visible.
		steps.snapToXScreen(steps.getChildCount() - 1);
		android.view.ViewGroup related = (android.view.ViewGroup) last.findViewById(R.id.game_detail_refer_play_wrap);
		Screens.waitFor(() -> related.getVisibility() == View.VISIBLE);
		// Only the first three children of that area are checked, and each must carry a
		// GameTutorialsData tag.
		for (int i = 0; i < 3; i++)
			assertTrue(related.getChildAt(i).getTag() instanceof GameTutorialsData);

		// recording minutes needs a login
		game.go_play(null);
		// While logged out, go_play starts LoginActivity instead of showing the record dialog.
		// getNextStartedActivity takes that intent off the queue.
		assertEquals(LoginActivity.class.getName(), org.robolectric.Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// The returned user id is used below to match the server records made by this user.
		int me = DiscoverSteps.login();
		game.go_play(null);
		Dialog record = ShadowDialog.getLatestDialog();
		((SeekBar) record.findViewById(R.id.record_seekbar)).setProgress(32);
		record.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		// Waits until the newest evaluation belongs to this user. The isEmpty check keeps
		// get(size() - 1) from failing on an empty list.
		DiscoverSteps.until(() -> !st.evaluations.isEmpty() && st.evaluations.get(st.evaluations.size() - 1).getInt("userId") == me);
		// The seek bar was set to 32 while the stored playGameTime is expected to be 30, so the
		// value sent is not the raw progress.
		assertEquals(30, st.evaluations.get(st.evaluations.size() - 1).getInt("playGameTime"));

		// like
		game.go_like(null);
		// Polls until the Store reports a favourite under this user and the keys 3 and 2.
		DiscoverSteps.until(() -> st.favorite(me, 3, 2) != null);
		// comment
		game.go_comment(null);
		Dialog d = ShadowDialog.getLatestDialog();
		// the dialog has listed the comments so far (none) before the parent writes
		java.lang.reflect.Field f = GameDetailActivity2.class.getDeclaredField("actionGameCommentLayout");
		f.setAccessible(true);
		cn.melsarel.sns.action.ActionCommonCommentDialog dialog = (cn.melsarel.sns.action.ActionCommonCommentDialog) f.get(game);
		Screens.waitFor(() -> dialog.total >= 0);
		((EditText) d.findViewById(R.id.input_edit)).setText("孩子玩得很开心");
		d.findViewById(R.id.input_send_btn).performClick();
		// Exactly one comment must exist under keys 4 and 2. The paging comments further down use
		// comeFrom 4 and contentId 2, the same keys.
		DiscoverSteps.until(() -> st.commentCount(4, 2) == 1);
		// share to a WeChat chat
		int shared = st.shareCount(0, 2);
		game.go_share(null);
		GameAlbumTest.shareToWeChat(game);
		Screens.waitFor(() -> st.shareCount(0, 2) == shared + 1);
		game.finish();

		// opened again: liked, the comment and the share counted
		row.findViewById(R.id.base_special_list_item_check_text).performClick();
		GameDetailActivity2 again = Screens.next(album);
		// The screen is opened fresh through the same row, and its state has to come from the
		// earlier visit.
		again.onWindowFocusChanged(true); // the window gains focus: the locally kept tutorial is shown
		StepScrollViewGroup steps2 = (StepScrollViewGroup) again.findViewById(R.id.game_detail_stepScroll);
		Screens.waitFor(() -> steps2.getChildCount() > 2);
		View last2 = steps2.getChildAt(steps2.getChildCount() - 1);
		// Selected because the like sent before the screen was closed is kept.
		assertTrue(last2.findViewById(R.id.game_detail_item_last_like_img).isSelected());
		// "1次" reflects the single comment sent before reopening.
		assertEquals("1次", ((TextView) last2.findViewById(R.id.game_detail_item_last_comment)).getText().toString());

		// props: tutorial 2 needs two products, listed on their own screen
		again.go_buyToy(null);
		RelatedProductActivity props = Screens.next(again);
		// Exactly two views tagged with ProductData must appear on the props screen.
		Screens.waitFor(() -> DiscoverSteps.tagged(props.getWindow().getDecorView(), ProductData.class).size() == 2);

		// the talent's head opens the talent page
		steps2.getChildAt(0).findViewById(R.id.game_detail_item_first_head).performClick();
		TalentDetailActivity talent = Screens.next(again);
		// The talent page receives the tutorial's talentId as an int extra. getInt throws if the
		// Store entry has no talentId.
		assertEquals(t2.getInt("talentId"), talent.getIntent().getIntExtra("talentId", 0));

		// 25 more comments, 20 to a page: scrolled to the end the second page comes and is the last
		PagingTest.add(st.comments, 900000, 25, i -> new JSONObject().put("id", i).put("comeFrom", 4).put("contentId", 2).put("userId", me)
				.put("message", "评论" + i).put("submitTime", st.now()).put("rootId", 0).put("replyedUserId", 0));
		// Ids 900001 to 900025 are added. Together with the one earlier comment that makes 26, so
		// the first page holds 20 rows and the second page 6.
		again.go_comment(null);
		PullToRefreshListView comments = (PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.pullscrollview);
		Screens.waitFor(() -> DiscoverSteps.rows(comments.getRefreshableView()) == 20);
		PagingTest.scrollToEnd(again, comments);
		// 20 + 6 = 26. A page shorter than 20 is the last, so the footer turns to NO_MORE_DATA.
		Screens.waitFor(() -> DiscoverSteps.rows(comments.getRefreshableView()) == 26);
		assertEquals(State.NO_MORE_DATA, comments.getFooterLoadingLayout().getState());
		PagingTest.scrollToEnd(again, comments); // scrolled there again, nothing more is asked for
		assertEquals(State.NO_MORE_DATA, comments.getFooterLoadingLayout().getState());
		// Removes the same id range, 900001 to 900025, that was added above.
		PagingTest.remove(st.comments, 900000, 25);
	}
}
