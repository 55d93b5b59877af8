/*
 * Checks invitations sent from the publish success screen, both to a single friend and to a group.
 * The friendships are made by calling the friend endpoints directly, and a group is created with a
 * member. Each test then waits for the server's messages to hold the title, logs in as the invited
 * user and finds it on the messages screen.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.activity.organizePublish.PublishSucessActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Test
	public void invitedFriendFindsTheInvitationInMessages() throws Exception {
		JSONObject organizer = OrganizeSteps.account("邀请人"), friend = OrganizeSteps.account("好友");
		// An apply followed by an accept makes the two accounts friends, so the friend can appear
		// in the invite list.
		OrganizeSteps.call(organizer, Href.rootPath + "m/l/friend/apply", "friendId", "" + OrganizeSteps.id(friend));
		OrganizeSteps.call(friend, Href.rootPath + "m/l/friend/accept_apply", "friendId", "" + OrganizeSteps.id(organizer));
		int id = BrowseActivitiesTest.publish(organizer, "一起去放风筝", 39.8822, 116.4066, 1);

		OrganizeSteps.login(organizer);
		Intent done = new Intent(RuntimeEnvironment.getApplication(), PublishSucessActivity.class);
		// groupId -1 means no group is passed, so no group dialog is expected in this test.
		done.putExtra("id", id).putExtra("title", "一起去放风筝").putExtra("content", "带风筝").putExtra("groupId", -1).putExtra("comeFrom", 4);
		PublishSucessActivity success = Screens.open(PublishSucessActivity.class, done);
		// The other two invite buttons are tapped first; only the friend button's screen is
		// followed and checked.
		success.findViewById(R.id.publish_sucess_text_invite_weixin).performClick();
		success.findViewById(R.id.publish_sucess_text_invite_msg).performClick();
		success.findViewById(R.id.publish_sucess_text_invite_friend).performClick();
		Activity invite = Screens.next(success);
		// Waits until a row labelled with the friend's nickname is on screen.
		Screens.waitFor(() -> OrganizeSteps.all(Screens.layout(invite), TextView.class).stream().anyMatch(t -> t.getText().toString().equals("好友")));
		for (TextView t : OrganizeSteps.all(Screens.layout(invite), TextView.class))
			if (t.getText().toString().equals("好友")) {
				View row = t;
				// Climbs from the label to its row, the direct child of the CommonViewGroup, and
				// taps the row rather than the text.
				while (!(row.getParent() instanceof CommonViewGroup))
					row = (View) row.getParent();
				row.performClick();
			}
		// menuRight sends the invitation; the store's messages then contain the title.
		invite.findViewById(R.id.menuRight).performClick();
		Screens.waitFor(() -> Screens.server().store().messages.toString().contains("一起去放风筝"));

		OrganizeSteps.login(friend);
		Activity messages = Screens.open(MyMessageActivity.class, new Intent());
		Screens.waitFor(() -> TakePartTest.shows(messages, "一起去放风筝"));
	}

	/** Published for a group: the success screen offers to invite the group, and its members are invited. */
	@Test
	public void publishedForAGroupInvitesItsMembers() throws Exception {
		JSONObject organizer = OrganizeSteps.account("群主"), member = OrganizeSteps.account("群友");
		OrganizeSteps.call(organizer, Href.rootPath + "m/l/friend/apply", "friendId", "" + OrganizeSteps.id(member));
		OrganizeSteps.call(member, Href.rootPath + "m/l/friend/accept_apply", "friendId", "" + OrganizeSteps.id(organizer));
		// Creates a group whose only listed member is the friend, and keeps its id for the success
		// screen.
		int group = OrganizeSteps.call(organizer, Href.getAddGroup(), "groupName", "周末小分队", "memberUserId[]", "" + OrganizeSteps.id(member)).getInt("id");
		int id = BrowseActivitiesTest.publish(organizer, "小分队爬山", 40.0, 116.3, 0);

		OrganizeSteps.login(organizer);
		Intent done = new Intent(RuntimeEnvironment.getApplication(), PublishSucessActivity.class);
		done.putExtra("id", id).putExtra("title", "小分队爬山").putExtra("content", "爬香山").putExtra("groupId", group).putExtra("comeFrom", 4);
		Screens.open(PublishSucessActivity.class, done);
		// With a group id the success screen opens a dialog at once. Its negative button invites
		// the group, which the toast confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitFor(() -> "已发送邀请".equals(ShadowToast.getTextOfLatestToast()));

		OrganizeSteps.login(member);
		Activity messages = Screens.open(MyMessageActivity.class, new Intent());
		// The group member finds the invitation on their messages screen.
		Screens.waitFor(() -> TakePartTest.shows(messages, "小分队爬山"));
	}
}
