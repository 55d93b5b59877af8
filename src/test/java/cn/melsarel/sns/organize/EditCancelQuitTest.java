/*
 * Runs the lifecycle of one quickly published activity. The organizer calls and chats with a
 * joiner, edits the description, and finally cancels. In between, the joiner quits. Each step is
 * checked against the live JSON object the server store keeps, and the screens are reached through
 * the menu popup, with OrganizeSteps.login switching accounts between them.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.config.Href;

@RunWith(RobolectricTestRunner.class)
public class EditCancelQuitTest {

	/**
	 * Links the activity to the first tutorial in the store and sets a start time far in the
	 * future. Returns the new activity's id.
	 */
	static int quickPublish(JSONObject acc, String title) throws Exception {
		int game = Screens.server().store().tutorials.keySet().iterator().next();
		return OrganizeSteps.call(acc, Href.getQuickPublish(), "activityTitle", title, "activityTime", "2099-5-1 10:00:00",
				"relationGameId", "" + game, "activityAddress", "北京市朝阳区朝阳公园南路1号", "latitude", "39.9435",
				"longitude", "116.4807", "publicType", "1").getInt("id");
	}

	/** The organizer's menu → edit: once the cover is in, the description is rewritten and submitted. */
	static Activity edit(MyOrganizeDetialActivity d, String info) throws Exception {
		// Menu item 1 is edit.
		d.findViewById(R.id.menuRight).performClick();
		OrganizeSteps.popupPick(1);
		Activity modify = Screens.next(d);
		ImageView cover = (ImageView) modify.findViewById(R.id.ensure_act_msg_img_addImg);
		// Keeps the placeholder drawable; once the cover loads, the reference differs from it.
		Object noCover = cover.getDrawable();
		modify.onWindowFocusChanged(true);
		// The description is typed only after the cover has arrived.
		Screens.waitFor(() -> cover.getDrawable() != noCover);
		((TextView) modify.findViewById(R.id.ensure_act_msg_edit_msg)).setText(info);
		// menuRight submits; the edit screen finishing marks the save as done, and the finished
		// activity is returned so its result can be passed on.
		modify.findViewById(R.id.menuRight).performClick();
		Screens.waitFor(modify::isFinishing);
		return modify;
	}

	@Test
	public void organizerEditsAndCancelsParticipantQuits() throws Exception {
		OrganizeSteps.at(39.9435, 116.4807);
		JSONObject organizer = OrganizeSteps.account("发起"), joiner = OrganizeSteps.account("参与");
		int id = quickPublish(organizer, "朝阳公园寻宝");
		OrganizeSteps.call(joiner, Href.getTakeIn(), "activityId", "" + id, "phone", "13700000000");
		// The store's own object, so the server's changes show up in it without a fetch.
		JSONObject stored = Screens.server().store().activities.get(id);

		OrganizeSteps.login(organizer);
		MyOrganizeDetialActivity d = TakePartTest.detail(id);
		// Waits until the joiner's row, with its phone field, is visible.
		Screens.waitFor(() -> OrganizeSteps.visible(d, R.id.participator_list_item_text_phone) != null);
		OrganizeSteps.visible(d, R.id.participator_list_item_text_phone).performClick();
		// The positive button confirms the call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.pass(100);
		// The call intent is started from the application context, so the application's shadow
		// records it.
		Intent call = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000000", call.getDataString());
		OrganizeSteps.visible(d, R.id.participator_list_item_img_chat).performClick();
		Intent chat = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chat intent carries the joiner's id under "relateionUserId", spelled as the screen
		// sends it.
		assertEquals(OrganizeSteps.id(joiner), chat.getIntExtra("relateionUserId", 0));

		Activity modify = edit(d, "下午三点门口集合");
		// The server already holds the new text once the edit screen has finished.
		assertEquals("下午三点门口集合", stored.getString("activityInfo"));
		// Passes the edit screen's result code and intent back to the detail screen, as the system
		// would, so it shows the new text.
		Shadows.shadowOf(d).receiveResult(modify.getIntent(), Shadows.shadowOf(modify).getResultCode(), Shadows.shadowOf(modify).getResultIntent());
		Screens.waitFor(() -> TakePartTest.shows(d, "下午三点门口集合"));

		OrganizeSteps.login(joiner);
		MyOrganizeDetialActivity j = TakePartTest.detail(id);
		Screens.waitFor(() -> TakePartTest.shows(j, "朝阳公园寻宝"));
		j.findViewById(R.id.menuRight).performClick();
		// For the joiner, menu item 1 quits the activity, which empties participators.
		OrganizeSteps.popupPick(1);
		Screens.waitFor(() -> stored.optJSONArray("participators").length() == 0);

		OrganizeSteps.login(organizer);
		MyOrganizeDetialActivity c = TakePartTest.detail(id);
		Screens.waitFor(() -> TakePartTest.shows(c, "朝阳公园寻宝"));
		c.findViewById(R.id.menuRight).performClick();
		// For the organizer, item 2 is cancel; after the confirmation the status becomes 2.
		OrganizeSteps.popupPick(2);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> stored.optInt("status") == 2);
		// A nearby query made without an account no longer includes the cancelled activity.
		assertFalse(OrganizeSteps.call(null, Href.getNearbyOrganizeList(), "latitude", "39.9", "longitude", "116.4").toString().contains("朝阳公园寻宝"));
		MyOrganizetListActivity mine = Screens.open(MyOrganizetListActivity.class, new Intent());
		Screens.waitFor(() -> BrowseActivitiesTest.page(mine).contains("朝阳公园寻宝"));
		// My list still shows it, now with the ended marker.
		assertTrue(OrganizeSteps.visible(mine, R.id.activity_list_item_isEnd_img) != null);
	}

	/** An edited long-term activity stays long-term: it is sent as type 1, with no start time. */
	@Test
	public void editedLongTermActivityStaysLongTerm() throws Exception {
		OrganizeSteps.at(39.9435, 116.4807);
		JSONObject organizer = OrganizeSteps.account("长期");
		int id = quickPublish(organizer, "周末绘本角");
		JSONObject stored = Screens.server().store().activities.get(id);
		// The type is switched to 1 while holding the store's lock, so other code synchronizing on
		// the store never sees the change half made.
		synchronized (Screens.server().store()) {
			stored.put("activityType", 1);
		}
		OrganizeSteps.login(organizer);
		MyOrganizeDetialActivity d = TakePartTest.detail(id);
		// The long-term label shows that the detail screen has loaded type 1.
		Screens.waitFor(() -> TakePartTest.shows(d, "长期活动"));
		edit(d, "每周六上午");
		assertEquals("每周六上午", stored.getString("activityInfo"));
		// The type is still 1 after the edit was submitted.
		assertEquals(1, stored.getInt("activityType"));
	}
}
