/*
 * Opens one post's detail screen by its postId as a second account. The author posts and comments
 * through the server API, then the visitor logs in and opens the screen. The visitor likes it,
 * comments, and deletes that comment. Each step is checked both on screen and in the server's
 * Store.
 */
package cn.melsarel.sns.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PlayDetailTest {
	/** Job 29: a friend's post opened as a message opens it; its comment shows; I like, comment and delete my comment. */
	@Test
	public void singlePostLikeCommentAndDeleteMine() throws Exception {
		Store store = Screens.server().store();
		JSONObject me = DiarySteps.register("visitor"), author = DiarySteps.register("author");
		int postId = DiarySteps.call("m/l/post/v2/new", author, "content", "first steps", "shareType", 2).getInt("id");
		DiarySteps.call("m/l/post/comment", author, "postId", postId, "msg", "so proud");
		// Login comes after the author's calls so the screen runs as the visitor; its uid is part
		// of the like key checked below.
		int uid = DiarySteps.login(me);

		PlayDetailActivity detail = Screens.open(PlayDetailActivity.class,
				new Intent().setClassName("cn.melsarel.sns", PlayDetailActivity.class.getName()).putExtra("postId", postId));
		TextView content = detail.findViewById(R.id.play_detail_contentTV);
		// The post loads after the screen opens. Once its content is shown, the author's comment
		// is asserted without waiting.
		Screens.waitFor(() -> content.getText().toString().equals("first steps"));
		assertEquals("author", ((TextView) detail.findViewById(R.id.play_detail_nameTV)).getText().toString());
		TextView comments = detail.findViewById(R.id.commentTV);
		// All comments are shown in one TextView as "name: message" lines.
		assertEquals("author: so proud", comments.getText().toString());

		detail.findViewById(R.id.itemLike).performClick();
		// A like is stored under "post:<uid>:<postId>", e.g. uid 7 on post 3 gives "post:7:3".
		Screens.waitFor(() -> store.likes.contains("post:" + uid + ":" + postId));
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.likeTV)).getText().toString().contains("visitor"));

		detail.findViewById(R.id.showInputBtn1).performClick();
		((EditText) detail.findViewById(R.id.input_edit)).setText("well done");
		detail.findViewById(R.id.input_send_btn).performClick();
		// endsWith because the new comment is added after the author's line.
		Screens.waitFor(() -> comments.getText().toString().endsWith("visitor: well done"));
		// The id of the stored comment lets the check after deleting watch the server drop it.
		int mine = MyDiaryTest.commentOn(store, postId, "well done").optInt("id");

		// the author's comment offers no delete to me; mine does
		MyDiaryTest.longPressEnd(detail, comments, comments.getText().toString().indexOf("proud"));
		// The long press at "proud" lands in the author's line, and its dialog has no delete
		// entry, so clickText returns false.
		assertFalse(MyDiaryTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
		ShadowDialog.getLatestDialog().dismiss();
		// Two characters before the end lies inside the last line, the visitor's own comment.
		MyDiaryTest.longPressEnd(detail, comments, comments.getText().length() - 2);
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(MyDiaryTest.clickText(choose.getWindow().getDecorView(), "删除"));
		Screens.waitFor(() -> !store.comments.containsKey(mine));
		// After the server drops it, the text goes back to the author's line alone.
		Screens.waitFor(() -> comments.getText().toString().equals("author: so proud"));
	}
}
