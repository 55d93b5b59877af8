/*
 * Robolectric tests of three rules on organized activities: the publish form's date wheels span
 * ninety days and refuse a sign-up deadline after the activity time, a second sign-up is refused,
 * and only the organizer may edit or cancel. Accounts, login and server calls come from
 * OrganizeSteps. Results are checked on screen (toasts, texts, menu rows) and in the store of
 * Screens.server(). dragY feeds finger moves into a wheel that dateWheel has first laid out, so
 * the wheel has a real height to scroll by.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belvotra.widget.date.numberpicker.NumberPicker;
import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.organizePublish.PlayTogetherActivity;
import cn.melsarel.sns.config.Href;

@RunWith(RobolectricTestRunner.class)
public class OrganizeRulesTest {

	/** A slow finger drag on a wheel: up (negative dy) moves to later values. */
	static void dragY(View v, float dy) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Each move is at most 20 px, so dy = -200 gives 10 moves; with 1000 ms between events the
		// velocity stays low and the gesture is a slow drag.
		int steps = (int) Math.ceil(Math.abs(dy) / 20);
		for (int i = 1; i <= steps; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000L, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 1000L + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The date wheel (the picker's year slot) of the latest date-and-time dialog, laid out. */
	static NumberPicker dateWheel(Dialog d) {
		// The window is laid out on every call because an unmeasured wheel has zero height, and
		// the drags below are scaled by that height.
		OrganizeSteps.layout(d);
		return (NumberPicker) d.findViewById(cn.belvotra.widget.R.id.year);
	}

	@Test
	public void dateWheelsOfferNinetyDaysAndTheDeadlineMustPrecedeTheTime() throws Exception {
		OrganizeSteps.login(OrganizeSteps.account("日期"));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayTogetherActivity.class);
		it.putExtra("activityTitle", "放风筝").putExtra("come", 13).putExtra("groupId", -1);
		PlayTogetherActivity play = Screens.open(PlayTogetherActivity.class, it);
		TextView time = (TextView) play.findViewById(R.id.play_together_edit_time);

		play.findViewById(R.id.play_together_edit_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Accepting the dialog's default sets an activity time, which the deadline is later
		// compared with.
		d.findViewById(cn.belvotra.widget.R.id.btn_datetime_sure).performClick();

		play.findViewById(R.id.play_together_more_msg_btn).performClick();
		Screens.pass(1000);
		TextView deadline = (TextView) play.findViewById(R.id.play_together_time_text_show);
		play.findViewById(R.id.play_together_time_text).performClick();
		Dialog dl = ShadowDialog.getLatestDialog();
		// Two wheel heights upward moves the deadline's date past the activity time, so the sure
		// button must show the refusal toast and leave the deadline empty.
		dragY(dateWheel(dl), -dateWheel(dl).getHeight() * 2f);
		dl.findViewById(cn.belvotra.widget.R.id.btn_datetime_sure).performClick();
		assertEquals("囧～截止时间在活动时间后啦", ShadowToast.getTextOfLatestToast());
		assertEquals("", deadline.getText().toString());
		play.findViewById(R.id.play_together_time_text).performClick();
		// Sixty heights downward overshoots the start, so the wheel stops at its minimum, 0, which
		// gives a deadline that is accepted.
		dragY(dateWheel(dl), dateWheel(dl).getHeight() * 60f);
		assertEquals(0, dateWheel(dl).getValue());
		dl.findViewById(cn.belvotra.widget.R.id.btn_datetime_sure).performClick();
		assertTrue(deadline.getText().length() > 0);

		// The same time dialog d is shown again, so its wheel is the one checked below.
		play.findViewById(R.id.play_together_edit_time).performClick();
		NumberPicker days = dateWheel(d);
		assertEquals(0, days.getMinValue());
		assertEquals(89, days.getMaxValue());
		// Sixty heights upward stops at the last of the 90 slots, 89.
		dragY(days, -days.getHeight() * 60f);
		assertEquals(89, days.getValue());
		d.findViewById(cn.belvotra.widget.R.id.btn_datetime_sure).performClick();
		// The expected date is now plus one hour plus 89 days, written year-month-day without zero
		// padding; MONTH is zero-based, so a Calendar month of 2 is written as "3".
		Calendar last = Calendar.getInstance();
		last.add(Calendar.HOUR_OF_DAY, 1);
		last.add(Calendar.DAY_OF_MONTH, 89);
		assertTrue(time.getText().toString(), time.getText().toString().startsWith(
				last.get(Calendar.YEAR) + "-" + (last.get(Calendar.MONTH) + 1) + "-" + last.get(Calendar.DAY_OF_MONTH) + " "));
	}

	@Test
	public void signingUpTwiceIsRefused() throws Exception {
		JSONObject organizer = OrganizeSteps.account("主办"), me = OrganizeSteps.account("重复");
		int id = BrowseActivitiesTest.publish(organizer, "亲子瑜伽", 39.9, 116.4, 1);
		OrganizeSteps.login(me);
		MyOrganizeDetialActivity d = TakePartTest.detail(id);
		Screens.waitFor(() -> TakePartTest.shows(d, "亲子瑜伽"));
		// The sign-up goes to the server directly first, so the one made on screen below is the
		// duplicate.
		OrganizeSteps.call(me, Href.getTakeIn(), "activityId", "" + id, "phone", "13600000000");

		d.findViewById(R.id.my_organ_detial_bottom_taken_tx).performClick();
		Dialog signUp = ShadowDialog.getLatestDialog();
		((TextView) signUp.findViewById(R.id.take_in_organize_text_phone)).setText("13600000000");
		signUp.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		Screens.waitFor(() -> "已经参与活动".equals(ShadowToast.getTextOfLatestToast()));
		// There is still one participant, so the refused request added nobody.
		assertEquals(1, Screens.server().store().activities.get(id).getJSONArray("participators").length());
	}

	@Test
	public void onlyTheOrganizerEditsOrCancels() throws Exception {
		JSONObject organizer = OrganizeSteps.account("主人"), joiner = OrganizeSteps.account("客人");
		int id = EditCancelQuitTest.quickPublish(organizer, "森林探险");
		OrganizeSteps.call(joiner, Href.getTakeIn(), "activityId", "" + id, "phone", "13500000000");
		OrganizeSteps.login(joiner);
		MyOrganizeDetialActivity d = TakePartTest.detail(id);
		Screens.waitFor(() -> TakePartTest.shows(d, "森林探险"));
		d.findViewById(R.id.menuRight).performClick();
		// A participant who is not the organizer gets a menu of two rows.
		assertEquals(2, OrganizeSteps.popupMenu().getAdapter().getCount());

		// An edit request sent as the participant is answered with errcode 23003.
		assertEquals(23003, OrganizeSteps.call(joiner, Href.getModifyOrganize(), "activityId", "" + id, "activityInfo", "改了").getInt("errcode"));
		OrganizeSteps.call(joiner, Href.getCancleOrganize(), "activityId", "" + id);
		JSONObject a = Screens.server().store().activities.get(id);
		// After the participant's cancel request, the stored activity has status 1 and no
		// participants left.
		assertEquals(1, a.getInt("status"));
		assertEquals(0, a.getJSONArray("participators").length());
	}
}
