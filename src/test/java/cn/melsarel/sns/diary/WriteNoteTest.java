/*
 * Writes a diary note through the app's screens: the diary's "+" opens the writer, the grid picks
 * album photos, the local browser sets a caption, and a share choice and send finish the note. The
 * result of each child screen is handed back by hand with receiveResult. So the intent is peeked
 * first, the child is taken with Screens.next, and its result code and intent are passed to the
 * writer. The post is then checked in the server's Store and at the head of the diary. The second
 * test feeds the writer a camera result after recreation through its onActivityResult.
 */
package cn.melsarel.sns.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.photo.ImageGridActivity;
import cn.melsarel.sns.activity.write.WriteNoteActivity;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImagesBrowserLocalActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start runs the app
public class WriteNoteTest {
	/** Job 25: "+" in my diary, two photos from the album, a caption, friends only; the note heads my diary. */
	@Test
	public void writeNoteWithPhotosHeadsMyDiary() throws Exception {
		// Storage is reported mounted so the writer and camera paths can use external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject me = DiarySteps.register("writer");
		DiarySteps.login(me);
		// Two album pictures are added, 64×48 first and then 40×80; their widths later show the
		// upload order.
		DiarySteps.mediaStore("Camera", DiarySteps.picture(64, 48, 0xffff0000), DiarySteps.picture(40, 80, 0xff0000ff));

		UserCenterActivity diary = Screens.open(UserCenterActivity.class, new Intent().setClassName("cn.melsarel.sns", UserCenterActivity.class.getName()));
		diary.findViewById(R.id.menuRight).performClick();
		WriteNoteActivity write = Screens.next(diary);
		// The writer is told it has focus, as it would be once shown on screen.
		write.onWindowFocusChanged(true);

		write.findViewById(R.id.menuRight).performClick();
		// Sending with neither text nor a picture is refused with a toast, and nothing is posted.
		assertEquals("请输入文字或添加图片", ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.add_explain_add_pic_linear).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		pick.findViewById(R.id.selectPhoto).performClick();
		// Peeking leaves the started intent queued for Screens.next, and the copy kept here is the
		// one receiveResult must match.
		Intent gridIntent = Shadows.shadowOf(write).peekNextStartedActivity();
		ImageGridActivity grid = Screens.next(write);
		GridView cells = grid.findViewById(R.id.gridview);
		Screens.layout(grid);
		// newest first on screen; pick the older picture first: the upload keeps the order of picking
		cells.getChildAt(1).findViewById(R.id.image).performClick();
		// The 40×80 picture is newest, so it is cell 0 and the 64×48 one is cell 1; picking cell 1
		// first makes the upload send 64 before 40, as asserted below.
		cells.getChildAt(0).findViewById(R.id.image).performClick();
		grid.findViewById(R.id.photo_image_grid_btn).performClick();
		Shadows.shadowOf(write).receiveResult(gridIntent, Shadows.shadowOf(grid).getResultCode(), Shadows.shadowOf(grid).getResultIntent());
		LinearLayout added = write.findViewById(R.id.write_add_layout);
		// The picked rows are added a moment after the result arrives, so the test waits for both.
		Screens.waitFor(() -> added.getChildCount() == 2);

		View firstImage = added.getChildAt(0).findViewById(R.id.add_explain_list_item_img_addImg);
		firstImage.performClick();
		Intent browseIntent = Shadows.shadowOf(write).peekNextStartedActivity();
		ImagesBrowserLocalActivity browse = Screens.next(write);
		((EditText) browse.findViewById(R.id.image_browser_edit)).setText("red one");
		// Back in the browser ends it with the caption in its result intent.
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Shadows.shadowOf(write).receiveResult(browseIntent, Shadows.shadowOf(browse).getResultCode(), Shadows.shadowOf(browse).getResultIntent());
		EditText caption = added.getChildAt(0).findViewById(R.id.add_explain_list_item_edit);
		assertEquals("red one", caption.getText().toString());
		// Clearing the caption must leave it empty rather than bring back the earlier text; it is
		// then set again for the upload.
		caption(write, firstImage, ""); // cleared in the browser, it stays cleared
		assertEquals("", caption.getText().toString());
		caption(write, firstImage, "red one");

		((EditText) write.findViewById(R.id.write_contentET)).setText("a day at the park");
		// Friends-only is what gives the shareType of 1 asserted below.
		write.findViewById(R.id.write_radiogroup_friend).performClick();
		write.findViewById(R.id.menuRight).performClick();
		Screens.waitFor(write::isFinishing);

		JSONObject post = null;
		// The loop keeps the last post of this user the store yields; with none, post stays null
		// and the next line fails.
		for (JSONObject p : Screens.server().store().posts.values()) if (p.getInt("userId") == DiarySteps.uid(me)) post = p;
		assertEquals("a day at the park", post.getString("content"));
		assertEquals(1, post.getInt("shareType"));
		JSONArray pics = post.getJSONArray("pics");
		assertEquals(2, pics.length());
		assertEquals("red one", pics.getJSONObject(0).getString("info"));
		assertEquals(64, pics.getJSONObject(0).getInt("width"));
		assertEquals(40, pics.getJSONObject(1).getInt("width"));

		// The intent names WriteNoteActivity so it matches the one the diary started, and the
		// writer's result intent is passed on.
		Shadows.shadowOf(diary).receiveResult(new Intent(diary, WriteNoteActivity.class), Activity.RESULT_OK, Shadows.shadowOf(write).getResultIntent());
		Screens.waitFor(() -> DiaryChecks.shownContents(diary).contains("a day at the park"));
		// Index 0 proves the new note heads the diary, not just that it appears.
		assertEquals("a day at the park", DiaryChecks.shownContents(diary).get(0));
		assertEquals(2, DiaryChecks.shownPhotos(diary, 0));
	}

	/** Job 25 with the camera: a screen recreated while the camera was open shows the photo it took, and nothing more. */
	@Test
	public void photoTakenWhileTheScreenWasRecreatedIsAddedOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DiarySteps.login(DiarySteps.register("camera"));
		UserCenterActivity diary = Screens.open(UserCenterActivity.class, new Intent().setClassName("cn.melsarel.sns", UserCenterActivity.class.getName()));
		diary.findViewById(R.id.menuRight).performClick();
		WriteNoteActivity write = Screens.next(diary);
		write.onWindowFocusChanged(true);
		// the path that takePhoto kept before the screen went; the system hands the camera's result to the new screen
		SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPath", DiarySteps.picture(64, 48, 0xff00ff00));
		// onActivityResult is not public, so it is called through reflection with request code 10
		// and no data intent; the photo's path comes only from the saved preference.
		Method result = WriteNoteActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(write, 10, Activity.RESULT_OK, null);
		Screens.pass(1100);
		LinearLayout added = write.findViewById(R.id.write_add_layout);
		// After the first row appears, a further 100 ms passes so that a second add would show
		// before the count is checked as exactly 1.
		Screens.waitFor(() -> added.getChildCount() > 0);
		Screens.pass(100);
		assertEquals(1, added.getChildCount());
	}

	/** Opens the picture in the browser, writes its caption there and comes back. */
	static void caption(WriteNoteActivity write, View image, String text) throws Exception {
		image.performClick();
		Intent browseIntent = Shadows.shadowOf(write).peekNextStartedActivity();
		ImagesBrowserLocalActivity browse = Screens.next(write);
		((EditText) browse.findViewById(R.id.image_browser_edit)).setText(text);
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Shadows.shadowOf(write).receiveResult(browseIntent, Shadows.shadowOf(browse).getResultCode(), Shadows.shadowOf(browse).getResultIntent());
	}
}
