package cn.melsarel.sns.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {
	/**
	 * Who sees a note: in my space a stranger sees only my public notes, and a friends-only note does
	 * not open for them (a friend sees it in the feed: FriendFeedTest). Another viewer needs a fresh
	 * app: the space's local copy is kept per space, not per viewer.
	 */
	@Test
	public void privacyOfNotesToOthers() throws Exception {
		JSONObject owner = DiarySteps.register("owner"), friend = DiarySteps.register("pal"), stranger = DiarySteps.register("stranger");
		DiarySteps.befriend(owner, friend);
		DiarySteps.call("m/l/post/v2/new", owner, "content", "for all", "shareType", 2);
		int friendsOnly = DiarySteps.call("m/l/post/v2/new", owner, "content", "for friends", "shareType", 1).getInt("id");
		DiarySteps.call("m/l/post/v2/new", owner, "content", "for me", "shareType", 0);

		assertEquals(Arrays.asList("for all"), spaceAs(stranger, owner));

		PlayDetailActivity detail = Screens.open(PlayDetailActivity.class,
				new Intent().setClassName("cn.melsarel.sns", PlayDetailActivity.class.getName()).putExtra("postId", friendsOnly));
		Screens.waitFor(() -> "非法访问非公开的日记".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((android.widget.TextView) detail.findViewById(R.id.play_detail_contentTV)).getText().length());
	}

	/** The notes of owner's space as viewer sees them, opened as the friend list opens a space. */
	private static List<String> spaceAs(JSONObject viewer, JSONObject owner) throws Exception {
		DiarySteps.login(viewer);
		UserCenterActivity space = Screens.open(UserCenterActivity.class, new Intent().setClassName("cn.melsarel.sns", UserCenterActivity.class.getName())
				.putExtra("userId", DiarySteps.uid(owner)).putExtra("nickName", "owner"));
		Screens.waitFor(() -> DiaryChecks.itemCount(space) > 0);
		Screens.pass(300);
		return DiaryChecks.shownContents(space);
	}

	/** A comment goes only by its author's hand: not even the diary's owner may delete a visitor's comment. */
	@Test
	public void commentDeleteOnlyByItsAuthor() throws Exception {
		Store store = Screens.server().store();
		JSONObject owner = DiarySteps.register("host"), guest = DiarySteps.register("guest");
		int postId = DiarySteps.call("m/l/post/v2/new", owner, "content", "party", "shareType", 2).getInt("id");
		int commentId = DiarySteps.call("m/l/post/comment", guest, "postId", postId, "msg", "great").getInt("id");
		assertEquals(16002, DiarySteps.call("m/l/post/comment/delete", owner, "commentId", commentId).getInt("errcode"));
		assertTrue(store.comments.containsKey(commentId));
		assertEquals(0, DiarySteps.call("m/l/post/comment/delete", guest, "commentId", commentId).getInt("errcode"));
		assertTrue(!store.comments.containsKey(commentId));
	}

	/** Face codes of the face list turn into images in shown text (entry i is picture expression_(i+1)); other brackets stay text. */
	@Test
	public void emojiTextConversion() {
		List<String> faces = SysApplication.getInstance().getmFaceList();
		assertEquals(105, faces.size());
		String text = "hi" + faces.get(0) + faces.get(104) + "[nope]";
		SpannableString shown = FaceConversionUtil.getInstace().setFalgsPanBottom(1).getExpressionString(RuntimeEnvironment.getApplication(), text);
		assertEquals(text, shown.toString());
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(2, shown.getSpanStart(spans[0]) < shown.getSpanStart(spans[1]) ? shown.getSpanStart(spans[0]) : shown.getSpanStart(spans[1]));
		assertEquals(2 + faces.get(0).length() + faces.get(104).length(), Math.max(shown.getSpanEnd(spans[0]), shown.getSpanEnd(spans[1])));
		for (int i = 0; i < faces.size(); i++)
			assertTrue(faces.get(i), RuntimeEnvironment.getApplication().getResources().getIdentifier("expression_" + (i + 1), "drawable", "cn.melsarel.sns") != 0);
	}

	/** In the comment box, the face grid's last cell deletes a whole face code before the cursor, one character otherwise. */
	@Test
	public void faceDeleteRemovesWholeCode() throws Exception {
		DiarySteps.login(DiarySteps.register("typist"));
		UserCenterActivity diary = Screens.open(UserCenterActivity.class, new Intent().setClassName("cn.melsarel.sns", UserCenterActivity.class.getName()));
		EditText input = diary.findViewById(R.id.input_edit);
		diary.findViewById(R.id.input_img_face_btn).performClick();
		android.support.v4.view.ViewPager pages = diary.findViewById(R.id.input_pager_faces);
		Screens.layout(diary);
		android.widget.GridView grid = null;
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i) instanceof android.widget.GridView && (grid == null || pages.getChildAt(i).getLeft() < grid.getLeft()))
				grid = (android.widget.GridView) pages.getChildAt(i);
		input.setText("ab");
		input.setSelection(2);
		grid.performItemClick(null, 1, 1);
		assertEquals("ab[撇嘴]", input.getText().toString());
		int deleteCell = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, deleteCell, deleteCell);
		assertEquals("ab", input.getText().toString());
		grid.performItemClick(null, deleteCell, deleteCell);
		assertEquals("a", input.getText().toString());
	}
}
