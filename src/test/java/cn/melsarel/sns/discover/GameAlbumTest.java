package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.ReplyCommentData;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class GameAlbumTest {

	/** Job 13: home list → album; its head, games and related albums; collect, share, comment and reply, all shown again. */
	@Test
	public void albumShowsGamesCollectsSharesAndComments() throws Exception {
		Activity home = Screens.launchApp();
		int me = DiscoverSteps.login();
		PlaySpecialActivity album = openAlbum(home, 1);
		JSONObject stored = Screens.server().store().playAlbums.get(1);
		assertEquals(stored.getString("albumName"), text(album, R.id.base_special_list_head_title_text));
		assertEquals(stored.getString("albumDesc"), text(album, R.id.base_special_list_head_content_text));
		ListView list = ((PullToRefreshListView) album.findViewById(R.id.base_special_pull_listview)).getRefreshableView();
		Screens.waitFor(() -> list.getFooterViewsCount() > 0 && DiscoverSteps.rows(list) == 3);
		Screens.layout(album);
		// related albums in the footer: albums 2 and 3 overlap album 1's ages, the "where to go" entry does not
		View foot = footer(list);
		Screens.waitFor(() -> contains(foot, "小小手工家")); // the related albums arrive by a request of their own
		assertTrue(contains(foot, "出门撒个欢") && !contains(foot, "周末去哪儿"));

		// collect: stored as favorite 4, shown selected when the album is opened again
		album.findViewById(R.id.base_spectial_bottom_menu_first_wrap).performClick();
		Store st = Screens.server().store();
		Screens.waitFor(() -> favorite(st, me) != null);
		Screens.waitFor(() -> album.findViewById(R.id.base_spectial_bottom_menu_first_img).isSelected()); // once the answer is in
		album.finish();
		PlaySpecialActivity again = openAlbum(home, 1);
		assertTrue(again.findViewById(R.id.base_spectial_bottom_menu_first_img).isSelected());

		// share: the share panel's first channel reports success, the server counts it
		int shared = st.shareCount(4, 0);
		again.findViewById(R.id.base_spectial_bottom_menu_sed_wrap).performClick();
		shareToWeChat(again);
		Screens.waitFor(() -> st.shareCount(4, 0) == shared + 1);

		// comment
		again.findViewById(R.id.base_spectial_bottom_menu_third_wrap).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input_edit)).setText("下雨天就玩这个");
		d.findViewById(R.id.input_send_btn).performClick();
		DiscoverSteps.until(() -> st.commentCount(7, 1) == 1);

		// another parent opens the album, sees the comment and replies to it
		DiscoverSteps.login();
		PlaySpecialActivity other = openAlbum(home, 1);
		other.findViewById(R.id.base_spectial_bottom_menu_third_wrap).performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		ListView comments = ((PullToRefreshListView) d2.findViewById(R.id.pullscrollview)).getRefreshableView();
		Screens.waitFor(() -> DiscoverSteps.rows(comments) == 1);
		assertEquals("下雨天就玩这个", ((CommentData) comments.getAdapter().getItem(0)).message);
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		PopupWindow pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickText(pop.getContentView(), "回复");
		((EditText) d2.findViewById(R.id.input_edit)).setText("我家也是");
		d2.findViewById(R.id.input_send_btn).performClick();
		Screens.waitFor(() -> DiscoverSteps.rows(comments) == 2);
		other.finish();

		// the first parent sees the reply under the comment
		PlaySpecialActivity third = openAlbum(home, 1);
		third.findViewById(R.id.base_spectial_bottom_menu_third_wrap).performClick();
		ListView c3 = ((PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.pullscrollview)).getRefreshableView();
		Screens.waitFor(() -> DiscoverSteps.rows(c3) == 2);
		ReplyCommentData reply = (ReplyCommentData) c3.getAdapter().getItem(1);
		assertEquals("我家也是", reply.message);
		assertEquals(me, reply.replyedUserId);

		// the album's title faded with its list; other screens' title bars of the same colour stay opaque
		third.finish();
		LoginActivity login = Screens.open(LoginActivity.class, new android.content.Intent());
		View bar = (View) login.findViewById(R.id.menuTile).getParent();
		assertEquals(255, bar.getBackground().getAlpha());
	}

	static PlaySpecialActivity openAlbum(Activity home, int id) throws Exception {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
		Screens.waitFor(() -> DiscoverSteps.rows(list) > 1);
		DiscoverSteps.clickItem(list, o -> o instanceof SpecialData && ((SpecialData) o).id == id);
		PlaySpecialActivity a = Screens.next(home);
		Screens.pass(100);
		return a;
	}

	static JSONObject favorite(Store st, int uid) {
		try {
			return st.favorite(uid, 4, 1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps "WeChat chat" on the share panel the screen shows; the WeChat stand-in answers through WXEntryActivity. */
	static void shareToWeChat(Activity a) throws Exception {
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.shareBtn2).performClick();
		Screens.pass(100);
		Screens.next(a);
		Screens.pass(100);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean contains(View v, String s) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().contains(s);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (contains(((ViewGroup) v).getChildAt(i), s))
					return true;
		return false;
	}

	static boolean clickText(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), s))
					return true;
		return false;
	}

	static View footer(ListView list) {
		for (int i = list.getChildCount() - 1; i >= 0; i--)
			if (list.getChildAt(i).findViewById(R.id.base_special_list_foot_nearby_text) != null)
				return list.getChildAt(i);
		// not laid out on screen: ask the adapter for the footer row
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}
}
