/*
 * Tests the full-screen photo viewer opened from a diary note. tapSecondPhoto builds a logged-in
 * diary with one note of two photos, waits until they are clickable and taps the second. Each test
 * then takes the viewer that tap started: one pages back, zooms and saves; the other rebuilds the
 * viewer first and checks that paging still works. doubleTap sends the raw touch events for a
 * double tap.
 */
package cn.melsarel.sns.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImagesBrowserActivity;
import cn.melsarel.sns.module.imagesbrowserz.views.imagezoom.PhotoView;
import cn.melsarel.sns.module.imagesbrowserz.views.viewpager.HackyViewPager;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
	/** Job 30: the second photo of a diary note opens full screen; page back to the first, zoom it, save it to the pictures. */
	@Test
	public void pageZoomAndSave() throws Exception {
		UserCenterActivity diary = tapSecondPhoto("viewer");

		ImagesBrowserActivity browser = Screens.next(diary);
		TextView counter = browser.findViewById(R.id.image_browser_pagernum);
		// The counter shows the 1-based page over the total; tapping the second of two photos
		// gives "2/2".
		assertEquals("2/2", counter.getText().toString());
		HackyViewPager pager = browser.findViewById(R.id.zoom_pager);
		pager.setCurrentItem(0);
		// Lets time pass so the page change reaches the counter before it is read.
		Screens.pass(500);
		assertEquals("1/2", counter.getText().toString());

		// The pager must be laid out before its children have positions; it may also hold
		// neighbouring pages in any order, so the loop keeps the child whose left edge equals the
		// scroll offset, which is the page on screen. Child 0 is only the fallback.
		Screens.layout(browser);
		PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.fragment_img_img);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) photo = pager.getChildAt(i).findViewById(R.id.fragment_img_img);
		// Index 0 of "img_big" is the page now shown, the one whose full image must be cached
		// before zooming.
		String shownUrl = browser.getIntent().getStringArrayListExtra("img_big").get(0);
		Screens.waitFor(() -> { // the full photo arrives over the network
			Screens.pass(100);
			return cn.melsarel.sns.SysApplication.fileHelper.isCached(shownUrl);
		});
		// Only an increase of scale is asserted, so any zoom step passes.
		float before = photo.getScale();
		doubleTap(photo);
		Screens.pass(1000);
		assertTrue(photo.getScale() > before);

		browser.findViewById(R.id.image_browser_save).performClick();
		assertEquals("已保存到相册中", ShadowToast.getTextOfLatestToast());
		Bitmap saved = BitmapFactory.decodeFile(DiarySteps.Images.path(1)); // the page on screen, not the one first opened
		// The first posted picture is 60×40 and the second 40×60; a saved bitmap 60 wide and 40
		// high proves the page paged back to was saved, not the one tapped.
		assertEquals(60, saved.getWidth());
		assertEquals(40, saved.getHeight());
	}

	/** Job 30 again, with a rotation: the viewer, recreated by the system, pages on. */
	@Test
	public void viewerPagesOnAfterRecreation() throws Exception {
		UserCenterActivity diary = tapSecondPhoto("turner");
		// A controller is built from the intent the diary started, so recreate() is available, as
		// it is not with Screens.next.
		ActivityController<ImagesBrowserActivity> screen = Robolectric.buildActivity(ImagesBrowserActivity.class, Shadows.shadowOf(diary).getNextStartedActivity()).setup();
		Screens.pass(500);
		// recreate() returns a new instance, so every view below is looked up on it, not on the
		// one before.
		ImagesBrowserActivity browser = screen.recreate().get();
		Screens.pass(500);
		((HackyViewPager) browser.findViewById(R.id.zoom_pager)).setCurrentItem(0);
		Screens.pass(500);
		assertEquals("1/2", ((TextView) browser.findViewById(R.id.image_browser_pagernum)).getText().toString());
	}

	/** My diary with a note of two photos, its second photo tapped. */
	static UserCenterActivity tapSecondPhoto(String nick) throws Exception {
		DiarySteps.mediaStore("Camera");
		JSONObject me = DiarySteps.register(nick);
		DiarySteps.login(me);
		// The two pictures differ in shape (60×40 against 40×60), so later checks can tell which
		// one was saved.
		DiarySteps.post(me, "two photos", 2, DiarySteps.picture(60, 40, 0xffff0000), DiarySteps.picture(40, 60, 0xff0000ff));
		UserCenterActivity diary = Screens.open(UserCenterActivity.class, new Intent().setClassName("cn.melsarel.sns", UserCenterActivity.class.getName()));
		Screens.waitFor(() -> DiaryChecks.shownPhotos(diary, 0) == 2);
		// The note's photos are the children of the first child of its image layout.
		ViewGroup photos = (ViewGroup) ((ViewGroup) DiaryChecks.item(diary, 0).findViewById(R.id.attention__imgs_layout)).getChildAt(0);
		Screens.waitFor(() -> { // the group loads its photos a moment after laying them out; each is clickable once loaded (the viewer wants them all)
			Screens.pass(100);
			return photos.getChildAt(0).hasOnClickListeners() && photos.getChildAt(1).hasOnClickListeners();
		});
		// Returns the diary, not the viewer, so callers choose how to take the started activity.
		photos.getChildAt(1).performClick();
		return diary;
	}

	/**
	 * Four events at the view's centre: a down and an up 30 ms apart, then a second pair starting
	 * 100 ms after the first, so the view reads one double tap rather than two single taps.
	 */
	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
	}
}
