/*
 * End-to-end publishing of an activity through the list, theme, time-and-details, map and content
 * screens, checked against what the server stored. The first test starts from the first theme
 * template and sets a time, an age range and a place chosen by a long press on the map. The second
 * types its own theme, searches a place by name and adds two gallery photos, then opens the
 * detail. Screen results are handed back manually with receiveResult. submit finishes the content
 * screen and returns the stored activity. Native graphics mode is on because pictures are decoded
 * while the app runs.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;
import cn.melsarel.sns.activity.organizePublish.OrganizeMapActivity;
import cn.melsarel.sns.activity.organizePublish.PlayTogetherActivity;
import cn.melsarel.sns.activity.organizePublish.PublishSucessActivity;
import cn.melsarel.sns.diary.DiarySteps;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.rangebar.RangeSeekBar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start runs the app
public class PublishActivityTest {

	@Test
	public void publishFromTemplateThroughTimePlaceAgesAndContent() throws Exception {
		// This position makes the long press on the map resolve to the address checked after
		// submitting.
		OrganizeSteps.at(39.9425, 116.3362);
		JSONObject me = OrganizeSteps.account("发起人");
		Screens.server();
		OrganizeSteps.login(me);
		MyOrganizetListActivity list = Screens.open(MyOrganizetListActivity.class, new Intent());
		list.findViewById(R.id.menuRight).performClick();
		Activity theme = Screens.next(list);
		Screens.waitFor(() -> theme.findViewById(R.id.activity_theme_linear).getVisibility() == View.VISIBLE);
		Screens.layout(theme);
		// The first text in the scroll view is the first theme template; clicking it fills the
		// title edit, which is read back as the expected title.
		TextView tab = OrganizeSteps.find(theme.findViewById(R.id.activity_theme_scrollview), TextView.class, 0);
		tab.performClick();
		String title = ((TextView) theme.findViewById(R.id.activity_theme_edit)).getText().toString();
		theme.findViewById(R.id.menuRight).performClick();
		PlayTogetherActivity play = Screens.next(theme);

		play.findViewById(R.id.play_together_edit_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		// Accepting the default time is enough for the form.
		time.findViewById(cn.belvotra.widget.R.id.btn_datetime_sure).performClick();

		play.findViewById(R.id.play_together_more_msg_btn).performClick();
		Screens.pass(1000);
		play.findViewById(R.id.play_together_age_text).performClick();
		Dialog ages = ShadowDialog.getLatestDialog();
		// Laying the dialog out gives the range bar a width, which dragX needs to place its
		// touches.
		OrganizeSteps.layout(ages);
		RangeSeekBar<?> bar = OrganizeSteps.find(ages.getWindow().getDecorView(), RangeSeekBar.class, 0);
		// Thumbs at 3/16 and 6/16 of the track yield the label 3-6岁; the server then stores ages
		// as months, 3 × 12 = 36 and 6 × 12 = 72.
		OrganizeSteps.dragX(bar, 0, 3 / 16f);
		OrganizeSteps.dragX(bar, 1, 6 / 16f);
		ages.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		assertEquals("3-6岁", ((TextView) play.findViewById(R.id.play_together_age_text_show)).getText().toString());

		play.findViewById(R.id.play_together_edit_where).performClick();
		OrganizeMapActivity map = Screens.next(play);
		Screens.pass(500);
		View mapView = OrganizeSteps.mapView(map);
		// A long press in the middle of the map chooses the place there.
		OrganizeSteps.longPress(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		map.findViewById(R.id.menuRight).performClick();
		Intent picked = Shadows.shadowOf(map).getResultIntent();
		// Robolectric does not pass the map's result to the form on its own, so it is delivered
		// here with the map's result code and intent.
		Shadows.shadowOf(play).receiveResult(map.getIntent(), Shadows.shadowOf(map).getResultCode(), picked);
		play.findViewById(R.id.menuRight).performClick();
		Activity content = Screens.next(play);
		ImageView cover = (ImageView) content.findViewById(R.id.ensure_act_msg_img_addImg);
		// The first drawable of the cover is kept so the wait below can tell when the focus change
		// has put a different picture in.
		Object noCover = cover.getDrawable();
		content.onWindowFocusChanged(true);
		Screens.waitFor(() -> cover.getDrawable() != noCover);
		JSONObject a = submit(content, "带上水和零食", me);
		assertEquals(title, a.getString("activityTitle"));
		assertEquals("北京市西城区西直门外大街137号北京动物园", a.getString("activityAddress"));
		assertEquals(36, a.getInt("minAge"));
		assertEquals(72, a.getInt("maxAge"));
		assertEquals("带上水和零食", a.getString("activityInfo"));
		// The default time lies in the future.
		assertTrue(a.getLong("activityTime") > System.currentTimeMillis());

		MyOrganizetListActivity again = Screens.open(MyOrganizetListActivity.class, new Intent());
		Screens.waitFor(() -> BrowseActivitiesTest.page(again).contains(title));
		// After switching to the list's right-hand tab, the title must still be on the page.
		again.findViewById(R.id.my_organ_list_sed_title_right_linear).performClick();
		Screens.waitFor(() -> BrowseActivitiesTest.page(again).contains(title));
	}

	/** Own theme, a place searched by name, no deadline, two gallery photos: all reach the server and the detail. */
	@Test
	public void publishOwnThemeWithGalleryPhotos() throws Exception {
		OrganizeSteps.at(39.9425, 116.3362);
		// Storage is reported as mounted so that photo picking can run.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		JSONObject me = OrganizeSteps.account("自己定");
		OrganizeSteps.login(me);
		MyOrganizetListActivity list = Screens.open(MyOrganizetListActivity.class, new Intent());
		list.findViewById(R.id.menuRight).performClick();
		Activity theme = Screens.next(list);
		((TextView) theme.findViewById(R.id.activity_theme_edit)).setText("森林里捡树叶");
		theme.findViewById(R.id.menuRight).performClick();
		PlayTogetherActivity play = Screens.next(theme);
		play.findViewById(R.id.play_together_edit_time).performClick();
		// Only the time is set; no deadline is picked in this test.
		ShadowDialog.getLatestDialog().findViewById(cn.belvotra.widget.R.id.btn_datetime_sure).performClick();

		play.findViewById(R.id.play_together_edit_where).performClick();
		OrganizeMapActivity map = Screens.next(play);
		Screens.pass(500);
		((TextView) map.findViewById(R.id.organ_map_edit_search)).setText("奥林匹克森林公园");
		map.findViewById(R.id.organ_map_img_search).performClick();
		Screens.pass(200);
		map.findViewById(R.id.menuRight).performClick();
		Shadows.shadowOf(play).receiveResult(map.getIntent(), Shadows.shadowOf(map).getResultCode(), Shadows.shadowOf(map).getResultIntent());
		assertEquals("北京市奥林匹克森林公园", ((TextView) play.findViewById(R.id.play_together_edit_where)).getText().toString());
		play.findViewById(R.id.menuRight).performClick();
		Activity content = Screens.next(play);
		content.onWindowFocusChanged(true);
		// The first click shows the picture row, and the second opens the picker dialog, whose
		// gallery choice is taken next.
		content.findViewById(R.id.add_explain_add_pic_linear_false).performClick();
		content.findViewById(R.id.add_explain_add_pic_linear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectPhoto).performClick();
		ArrayList<String> paths = new ArrayList<String>();
		// Two generated pictures of different sizes and colours are returned as the gallery's
		// choice.
		paths.add(DiarySteps.picture(64, 48, 0xffff0000));
		paths.add(DiarySteps.picture(40, 80, 0xff0000ff));
		// The gallery result goes back to the content screen, answering the activity it started,
		// as a list of paths under "path".
		Shadows.shadowOf(content).receiveResult(Shadows.shadowOf(content).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("path", paths));
		ViewGroup rows = (ViewGroup) content.findViewById(R.id.add_explain_list_linear);
		// One row per photo must appear before submitting.
		Screens.waitFor(() -> rows.getChildCount() == 2);
		JSONObject a = submit(content, "落叶做书签", me);
		assertEquals("北京市奥林匹克森林公园", a.getString("activityAddress"));
		assertEquals(2, a.getJSONArray("activityPics").length());
		assertTrue(a.getString("themeImg").length() > 0);
		MyOrganizeDetialActivity d = TakePartTest.detail(a.getInt("activityId"));
		Screens.waitFor(() -> TakePartTest.shows(d, "北京市奥林匹克森林公园"));
		// With no deadline chosen, the detail shows the sign-up deadline as the activity time, in
		// the format that TimeUtils.getTimeForMMddHHmm gives.
		assertTrue(TakePartTest.shows(d, "报名截止:" + TimeUtils.getTimeForMMddHHmm(a.getLong("activityTime"))));
		ViewGroup shown = (ViewGroup) OrganizeSteps.visible(d, R.id.activity_detial_context);
		// The detail's content view must end up with three children.
		Screens.waitFor(() -> shown.getChildCount() == 3);
	}

	/** Writes the activity's text, submits the content screen, and returns what the server stored. */
	private static JSONObject submit(Activity content, String info, JSONObject me) throws Exception {
		((TextView) content.findViewById(R.id.ensure_act_msg_edit_msg)).setText(info);
		content.findViewById(R.id.menuRight).performClick();
		// Submitting runs asynchronously, so the test waits until a screen has been started before
		// checking that it is the success screen.
		Screens.waitFor(() -> Shadows.shadowOf(content).peekNextStartedActivity() != null);
		assertTrue(Screens.next(content) instanceof PublishSucessActivity);
		JSONObject a = null;
		// The result is the last activity in the store created by this account; if there is none,
		// null is returned.
		for (JSONObject o : Screens.server().store().activities.values())
			if (o.getInt("createUser") == OrganizeSteps.id(me))
				a = o;
		return a;
	}
}
