/*
 * Robolectric tests of taking part in someone else's activity from its detail screen: signing up,
 * commenting, adding and deleting a titbit, and giving a baby an impression. A second test checks
 * the babies tab after the screen is recreated. detail and detailScreen open the detail as another
 * screen would, openBabiesTab switches to the babies tab, and shows searches the laid-out screen
 * for shown text. Each step is checked both on screen and in the server's store.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.friend.InviteFriendActivity;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.config.Href;

@RunWith(RobolectricTestRunner.class)
public class TakePartTest {

	/** Opens an activity's detail as the message centre and the publish screen do. */
	static MyOrganizeDetialActivity detail(int activityId) {
		return detailScreen(activityId).get();
	}

	/** The same, keeping the controller that can recreate the screen. */
	static ActivityController<MyOrganizeDetialActivity> detailScreen(int activityId) {
		Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyOrganizeDetialActivity.class);
		it.putExtra("activityId", activityId);
		it.putExtra("comeFrom", 4);
		// setup takes the screen through create, start and resume before the controller is
		// returned.
		return Robolectric.buildActivity(MyOrganizeDetialActivity.class, it).setup();
	}

	/** The babies tab, once it lists a baby to give impressions to. */
	static void openBabiesTab(Activity d) {
		d.findViewById(R.id.my_act_detial_menu_impress).performClick();
		// The tab counts as ready only once an add-impression button is shown, which needs a
		// participant with a baby.
		Screens.waitFor(() -> OrganizeSteps.visible(d, R.id.organ_baby_list_item_img_addPre) != null);
	}

	static boolean shows(Activity a, String text) {
		// The screen is laid out first so that isShown reflects the current page; any shown
		// TextView whose text contains the given text, even as a substring, counts.
		for (TextView t : OrganizeSteps.all(Screens.layout(a), TextView.class))
			if (t.isShown() && t.getText().toString().contains(text))
				return true;
		return false;
	}

	@Test
	public void signUpCommentAddTitbitAndGiveImpression() throws Exception {
		OrganizeSteps.at(39.9425, 116.3362);
		JSONObject organizer = OrganizeSteps.account("组织者"), me = OrganizeSteps.account("家长");
		int id = BrowseActivitiesTest.publish(organizer, "动物园半日游", 39.9425, 116.3362, 1);
		OrganizeSteps.login(me);
		MyOrganizeDetialActivity d = detail(id);
		Screens.waitFor(() -> shows(d, "动物园半日游"));

		// Signing up on screen sends the typed phone number; afterwards the stored participant
		// list holds only this account.
		d.findViewById(R.id.my_organ_detial_bottom_taken_tx).performClick();
		Dialog signUp = ShadowDialog.getLatestDialog();
		((TextView) signUp.findViewById(R.id.take_in_organize_text_phone)).setText("13912345678");
		signUp.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		Screens.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray ps = Screens.server().store().activities.get(id).getJSONArray("participators");
		assertEquals(1, ps.length());
		assertEquals(OrganizeSteps.id(me), ps.getJSONObject(0).getInt("userId"));

		d.findViewById(R.id.my_act_detial_menu_comment).performClick();
		Screens.pass(500);
		Screens.layout(d);
		// Pager fragments share ids, so the input box that is shown is the one looked up.
		TextView input = (TextView) OrganizeSteps.visible(d, R.id.input_edit);
		input.setText("我们带两个娃");
		OrganizeSteps.visible(d, R.id.input_send_btn).performClick();
		Screens.waitFor(() -> shows(d, "我们带两个娃"));
		Screens.waitFor(() -> Screens.server().store().comments.toString().contains("我们带两个娃"));

		d.findViewById(R.id.my_act_detial_menu_titbits).performClick();
		Screens.pass(500);
		OrganizeSteps.visible(d, R.id.btn_addnote).performClick();
		Activity write = Screens.next(d);
		write.onWindowFocusChanged(true);
		((TextView) write.findViewById(R.id.write_contentET)).setText("长颈鹿吃树叶");
		write.findViewById(R.id.menuRight).performClick();
		// The writing screen finishes after posting; its result is delivered to the detail
		// manually so that the titbit list reloads.
		Screens.waitFor(write::isFinishing);
		Shadows.shadowOf(d).receiveResult(write.getIntent(), Shadows.shadowOf(write).getResultCode(), Shadows.shadowOf(write).getResultIntent());
		Screens.waitFor(() -> shows(d, "长颈鹿吃树叶"));
		assertEquals("长颈鹿吃树叶", ((TextView) OrganizeSteps.visible(d, R.id.titbits_item_text_msg)).getText().toString());
		assertEquals(1, Screens.server().store().titbits.size());
		OrganizeSteps.visible(d, R.id.tibits_item_delete_button).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		// Deleting needs a confirmation, and the confirm button is found by its label.
		OrganizeSteps.button(sure, "确定").performClick();
		Screens.waitFor(() -> Screens.server().store().titbits.isEmpty());

		openBabiesTab(d);
		Screens.pass(500);
		OrganizeSteps.visible(d, R.id.organ_baby_list_item_img_addPre).performClick();
		Dialog tags = ShadowDialog.getLatestDialog();
		// The dialog is laid out, time passes, and it is laid out again, so that the pager's pages
		// exist before their first tag is clicked.
		OrganizeSteps.layout(tags);
		Screens.pass(300);
		OrganizeSteps.layout(tags);
		OrganizeSteps.find(tags.findViewById(R.id.dialog_impression_viewpager), TextView.class, 0).performClick();
		tags.findViewById(R.id.dialog_add_inpress_btn_sure).performClick();
		Screens.waitFor(() -> !Screens.server().store().impressions.isEmpty());
	}

	/** A detail screen that the system recreates (a rotation) still lists the participants' babies for impressions. */
	@Test
	public void babiesTabAfterRecreation() throws Exception {
		OrganizeSteps.at(39.9425, 116.3362);
		JSONObject organizer = OrganizeSteps.account("组织者"), me = OrganizeSteps.account("家长");
		int id = BrowseActivitiesTest.publish(organizer, "植物园写生", 39.9425, 116.3362, 1);
		// Signing up through the server before opening the detail gives the babies tab a
		// participant to list.
		OrganizeSteps.call(me, Href.getTakeIn(), "activityId", "" + id, "phone", "13912345678");
		OrganizeSteps.login(me);
		ActivityController<MyOrganizeDetialActivity> screen = detailScreen(id);
		Screens.waitFor(() -> shows(screen.get(), "植物园写生"));
		openBabiesTab(screen.get());
		// recreate builds a new instance, so the tab is opened again on that instance and must
		// still list a baby.
		MyOrganizeDetialActivity d = screen.recreate().get();
		Screens.waitFor(() -> shows(d, "植物园写生"));
		openBabiesTab(d);
	}
}
