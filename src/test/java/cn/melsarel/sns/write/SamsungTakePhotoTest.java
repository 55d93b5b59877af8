/*
 * Opens the Samsung photo screen with an "output" file path and takes the camera intent it starts.
 * It writes a small JPEG where that intent's EXTRA_OUTPUT points, then feeds back RESULT_OK and
 * expects the screen to finish with RESULT_OK and a non-empty file at the caller's path. A minimal
 * provider is registered under the media-store authority first.
 */
package cn.melsarel.sns.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.write.WriteNoteActivity_SamsungTakePhoto;

@RunWith(RobolectricTestRunner.class)
public class SamsungTakePhotoTest {

	/** The camera writes its photo to the caller's path, and the screen hands it back with RESULT_OK and closes. */
	@Test
	public void handsTheCamerasPhotoBack() throws Exception {
		// Registered before the screen opens, so content-resolver calls to MediaStore.AUTHORITY
		// reach MediaScanner.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		// Set before opening; the assertion after the camera starts shows the screen clears this
		// flag.
		SysApplication.getInstance().setIsTakeingPhotoForSamsung(true);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WriteNoteActivity_SamsungTakePhoto.class);
		it.putExtra("output", out.getPath());
		WriteNoteActivity_SamsungTakePhoto page = Screens.open(WriteNoteActivity_SamsungTakePhoto.class, it);
		ShadowActivity shadow = Shadows.shadowOf(page);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertFalse(SysApplication.getInstance().isTakeingPhotoForSamsung());

		// The photo goes to the path the intent names, not to out. The final length check
		// therefore passes only if that path is out itself or the screen carries the photo over to
		// out.
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(target.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// No data intent comes back, so the photo is reachable only through the written file.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(out.length() > 0);
	}

	/** The device's media store, as far as the camera intent needs it: a scanned file keeps its own address. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
