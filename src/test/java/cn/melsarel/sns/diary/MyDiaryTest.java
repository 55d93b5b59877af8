/*
 * Runs my own diary through a full round: 21 public notes are posted through the server before the
 * user-center screen opens. The screen first shows 20 of them, newest first, and onBottom loads
 * the last one. Every action after that goes through the top item's popup menu: like and unlike, a
 * comment made with a face from the face pager, deleting that comment by a long press, a share,
 * and deleting the note. Each step is confirmed in the server store and then in the item views.
 * The static helpers here (menu, text, commentOn) are also used by FriendFeedTest.
 */
package cn.melsarel.sns.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.view.textview.TouchableSpan;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyDiaryTest {
	/** Job 26: my diary pages by 20; like, unlike, comment with a face, delete the comment, share, delete the note. */
	@Test
	public void browseLikeCommentShareAndDelete() throws Exception {
		JSONObject me = DiarySteps.register("keeper");
		int uid = DiarySteps.login(me);
		for (int i = 1; i <= 20; i++) DiarySteps.call("m/l/post/v2/new", me, "content", "note " + i, "shareType", 2);
		// Only the 21st note's id is kept: it is the newest, so it sits at item 0 once the list
		// opens.
		int first = DiarySteps.call("m/l/post/v2/new", me, "content", "note 21", "shareType", 2).getInt("id");
		Store store = Screens.server().store();

		UserCenterActivity diary = Screens.open(UserCenterActivity.class, new Intent().setClassName("cn.melsarel.sns", UserCenterActivity.class.getName()));
		Screens.waitFor(() -> DiaryChecks.itemCount(diary) == 20);
		assertEquals("note 21", DiaryChecks.shownContents(diary).get(0));
		Screens.pass(300);
		diary.onBottom();
		// 20 from the first page plus the 1 note left gives 21.
		Screens.waitFor(() -> DiaryChecks.itemCount(diary) == 21);

		// like, then unlike, through the item's menu
		menu(diary, 0, R.id.attention_like_button);
		Screens.waitFor(() -> store.likes.contains("post:" + uid + ":" + first));
		Screens.waitFor(() -> text(diary, R.id.attention_like_show_tv, 0).contains("keeper"));
		// A second press on the same like button removes the like the first press added.
		menu(diary, 0, R.id.attention_like_button);
		Screens.waitFor(() -> !store.likes.contains("post:" + uid + ":" + first));

		// a comment with a face picked from the face pages
		menu(diary, 0, R.id.attention_comment_button);
		assertEquals(View.VISIBLE, diary.findViewById(R.id.commentWrapLayout).getVisibility());
		diary.findViewById(R.id.input_img_face_btn).performClick();
		ViewPager pages = diary.findViewById(R.id.input_pager_faces);
		Screens.layout(diary);
		GridView faces = null; // the first page of faces: the leftmost grid (page 0 is a blank view)
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i) instanceof GridView && (faces == null || pages.getChildAt(i).getLeft() < faces.getLeft()))
				faces = (GridView) pages.getChildAt(i);
		// Clicking position 0 of the first grid inserts that face's code at the cursor, as the
		// assertion below shows.
		faces.performItemClick(null, 0, 0);
		EditText input = diary.findViewById(R.id.input_edit);
		input.append("nice");
		assertEquals("[微笑]nice", input.getText().toString());
		diary.findViewById(R.id.input_send_btn).performClick();
		// With no message given, commentOn returns the first comeFrom 0 comment on the post,
		// whatever its text.
		Screens.waitFor(() -> commentOn(store, first) != null);
		assertEquals("[微笑]nice", commentOn(store, first).optString("message"));
		TextView shown = DiaryChecks.item(diary, 0).findViewById(R.id.attention_comment_show_tv);
		Screens.waitFor(() -> shown.getText().toString().endsWith("[微笑]nice"));
		Spanned spanned = (Spanned) shown.getText();
		// Exactly one ImageSpan means the face code is drawn as one image while the text keeps the
		// code.
		assertEquals(1, spanned.getSpans(0, spanned.length(), ImageSpan.class).length);

		// a press on my comment offers delete
		int commentId = commentOn(store, first).optInt("id");
		// The offset is the length minus 2, which falls inside the trailing "nice", in the comment
		// itself.
		longPressEnd(diary, shown, shown.getText().length() - 2);
		Dialog choose = ShadowDialog.getLatestDialog();
		Screens.pass(100);
		// The dialog entry is found and clicked by its text, searching the dialog's decor view.
		clickText(choose.getWindow().getDecorView(), "删除");
		Screens.waitFor(() -> !store.comments.containsKey(commentId));
		Screens.waitFor(() -> shown.getText().length() == 0 || !shown.getText().toString().contains("nice"));

		// share to a chat: the share is counted
		menu(diary, 0, R.id.attention_share_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn2).performClick();
		Screens.pass(100);
		Screens.next(diary); // the chat app answers through the app's WXEntryActivity
		Screens.waitFor(() -> store.shares.getOrDefault("0:" + first, 0) == 1);

		// delete the note after confirming
		menu(diary, 0, R.id.attention_delete_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok_btn).performClick();
		// Deleting a note keeps it in the store and sets its status to 1.
		Screens.waitFor(() -> store.posts.get(first).optInt("status") == 1);
		Screens.waitFor(() -> DiaryChecks.itemCount(diary) == 20);
		// After the delete the list is back to 20 items, and "note 20" is now the newest.
		assertEquals("note 20", DiaryChecks.shownContents(diary).get(0));
	}

	/**
	 * A long press on the comment holding character off, as the text's LinkTouchMovementMethod
	 * reports it once the press lasts: to the widest TouchableSpan there (the whole comment).
	 */
	static void longPressEnd(android.app.Activity a, TextView t, int off) {
		Spanned text = (Spanned) t.getText();
		// Among the TouchableSpans covering off, the longest wins. For example, a span of 4
		// characters loses to one of 10 that covers the same character.
		TouchableSpan hit = null;
		for (TouchableSpan span : text.getSpans(off, off + 1, TouchableSpan.class))
			if (hit == null || text.getSpanEnd(span) - text.getSpanStart(span) > text.getSpanEnd(hit) - text.getSpanStart(hit)) hit = span;
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; the following pass lets the press last long enough to count as
		// a long press.
		hit.onTouch(t, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Screens.pass(100);
	}

	static JSONObject commentOn(Store s, int postId) {
		return commentOn(s, postId, null);
	}

	/** The diary's comment with that text (any, when null), or null. */
	static JSONObject commentOn(Store s, int postId, String msg) {
		// The loop reads a copy of the comments and returns the first match in the map's order.
		for (JSONObject c : new java.util.ArrayList<>(s.comments.values()))
			if (c.optInt("comeFrom") == 0 && c.optInt("contentId") == postId && (msg == null || msg.equals(c.optString("message")))) return c;
		return null;
	}

	static String text(android.app.Activity a, int id, int i) {
		// The argument order differs from DiaryChecks.text, which takes the item index before the
		// view id.
		return DiaryChecks.text(a, i, id);
	}

	/** Opens item i's menu and presses one of its buttons. */
	static void menu(android.app.Activity a, int i, int button) {
		DiaryChecks.item(a, i).findViewById(R.id.attention_menu_img).performClick();
		// The menu's popup is taken as the latest popup the application shadow has recorded, so
		// this runs right after the tap.
		PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(button).performClick();
		Screens.pass(400);
	}

	/**
	 * Searches depth first for a shown TextView whose text equals text, clicks it and returns true
	 * at the first match. If the view's own performClick returns false, the click goes to its
	 * parent instead. When the parent is a row of an AdapterView, the position is the row's child
	 * index plus the first visible position: the third child (index 2) with first visible 5 gives
	 * position 7.
	 */
	static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			if (!v.performClick()) {
				View p = (View) v.getParent();
				if (p.getParent() instanceof android.widget.AdapterView) {
					android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) p.getParent();
					av.performItemClick(p, av.indexOfChild(p) + av.getFirstVisiblePosition(), 0);
				} else p.performClick();
			}
			return true;
		}
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}
}
