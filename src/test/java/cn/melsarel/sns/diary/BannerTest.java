/*
 * Drives the user-center screen through the change-picture path twice. It sets up a logged-in
 * account and a fake gallery holding two JPEGs, then for each banner image it taps the image,
 * chooses the gallery option, returns the picked image and confirms the crop screen. Robolectric
 * does not route one activity's result to another by itself, so change hands both results back by
 * hand. The test polls the server store until the user record holds an uploaded path, then decodes
 * that file to compare it with what the screen shows.
 */
package cn.melsarel.sns.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.me.UserCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/** Job 27: my avatar, then my cover, picked from the gallery and cropped; the server keeps them and the banner shows them. */
	@Test
	public void changeAvatarAndCover() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject me = DiarySteps.register("painter");
		int uid = DiarySteps.login(me);
		// The gallery gets ids 1 and 2 in this order: id 1 is the 200 by 200 picture and id 2 is
		// the 400 by 200 one, the ids change asks for below.
		DiarySteps.mediaStore("Camera", DiarySteps.picture(200, 200, 0xff00ff00), DiarySteps.picture(400, 200, 0xffff00ff));
		UserCenterActivity diary = Screens.open(UserCenterActivity.class, new Intent().setClassName("cn.melsarel.sns", UserCenterActivity.class.getName()));

		Bitmap head = change(diary, R.id.user_center_head, 1);
		// optString gives an empty string while the key is missing, so this waits until the upload
		// has been recorded for the user.
		Screens.waitFor(() -> !Screens.server().store().users.get(uid).optString("headImage").isEmpty());
		// The centre pixel is checked because it lies inside any crop of the picture.
		assertNear(0xff00ff00, head.getPixel(head.getWidth() / 2, head.getHeight() / 2));
		Bitmap stored = served(Screens.server().store().users.get(uid).getString("headImage"));
		assertEquals(head.getWidth(), stored.getWidth());
		assertNear(0xff00ff00, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));

		Bitmap cover = change(diary, R.id.user_center_background, 2);
		Screens.waitFor(() -> !Screens.server().store().users.get(uid).optString("talentSpaceImg").isEmpty());
		// A 2:1 cover, for example 400 wide and 200 high, passes; a square crop would fail here.
		assertEquals(cover.getWidth(), 2 * cover.getHeight());
		assertNear(0xffff00ff, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
		assertEquals(cover.getWidth(), served(Screens.server().store().users.get(uid).getString("talentSpaceImg")).getWidth());
	}

	/** Taps the banner image, picks gallery image `id`, confirms the crop; returns what the banner then shows. */
	private static Bitmap change(UserCenterActivity diary, int viewId, long id) throws Exception {
		diary.findViewById(viewId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectPhoto).performClick();
		// getNextStartedActivity takes the pick intent off the queue, so it is not started again
		// later.
		Intent pick = Shadows.shadowOf(diary).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned URI ends in the gallery id, which DiarySteps.Images matches against its
		// rows' first column.
		Shadows.shadowOf(diary).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
		// The crop intent is only peeked, so Screens.next can still start it; it is kept for the
		// receiveResult call below.
		Intent cropIntent = Shadows.shadowOf(diary).peekNextStartedActivity();
		Activity crop = Screens.next(diary);
		crop.findViewById(R.id.imagefilter_crop_determine).performClick();
		Screens.waitFor(crop::isFinishing);
		// The crop screen's own result code and data are delivered to the user center as the
		// answer to the crop intent.
		Shadows.shadowOf(diary).receiveResult(cropIntent, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());
		return ((BitmapDrawable) ((ImageView) diary.findViewById(viewId)).getDrawable()).getBitmap();
	}

	/** The picture's colour, give or take what JPEG coding changes. */
	private static void assertNear(int expected, int actual) {
		// The shifts 0, 8 and 16 compare blue, green and red in turn, and alpha is skipped. Each
		// channel may differ by less than 8: an expected 0xff and an actual 0xf9 differ by 6 and
		// pass.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
	}

	private static Bitmap served(String path) throws Exception {
		// Element 1 of the store's file answer is cast to the file's bytes; the path gets a
		// leading slash first.
		byte[] data = (byte[]) Screens.server().store().file("/" + path, "")[1];
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
