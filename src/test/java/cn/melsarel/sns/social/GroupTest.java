/*
 * Two tests that use the fixed rows of my friends: row 1 opens groups and row 2 opens followed
 * talents. The first test creates a group from a picked friend and checks the server's group
 * record. It then opens the group page, invites a third friend, removes one member, and checks the
 * member count and that the group's avatar bitmap is replaced. Robolectric does not deliver
 * results between screens, so returnTo feeds each finished screen's result back to the screen that
 * started it.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.friend.AddFriendViewGroup;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.friend.GroupActivity;
import cn.melsarel.sns.activity.friend.MenOrGroupListActivity;
import cn.melsarel.sns.activity.talent.TalentDetailActivity;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	private static CommonViewGroup rows(Activity a) {
		return SocialSteps.find(a.getWindow().getDecorView(), CommonViewGroup.class);
	}

	/** Hands the result the finished screen set back to the screen that started it for a result. */
	private static void returnTo(Activity caller, Activity finished) {
		// The finished screen must already be finishing, so its result code and data are final
		// when read.
		assertTrue(finished.isFinishing());
		// Takes the caller's pending for-result intent, so that this result is delivered against
		// the request the caller made.
		Intent started = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	/** Job 35: a group made from chosen friends shows in my groups; its page adds and removes members. */
	@Test
	public void createGroupThenAddAndRemoveMembers() throws Exception {
		SocialSteps.Account me = SocialSteps.register("乐乐妈妈");
		SocialSteps.Account b = SocialSteps.register("小北爸爸");
		SocialSteps.Account c = SocialSteps.register("小西妈妈");
		SocialSteps.befriend(b, me);
		SocialSteps.befriend(c, me);
		SocialSteps.loginAs(me);
		FriendListActivity friends = SocialSteps.open(FriendListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class).putExtra("comeFrom", "ShowFriendList"));
		// Row 1 opens my groups.
		rows(friends).getChildAt(1).performClick();
		MenOrGroupListActivity groups = SocialSteps.next(friends);
		// Gives the groups screen time to settle before its right menu is pressed.
		Screens.pass(200);
		groups.findViewById(R.id.menuRight).performClick();
		FriendListActivity pick = SocialSteps.next(groups);
		// The picker lists both friends, b and c.
		Screens.waitFor(() -> rows(pick).getChildCount() == 2);
		SocialSteps.row(rows(pick), b.nick).performClick();
		// Confirming the pick opens a dialog asking for the group's name.
		pick.findViewById(R.id.menuRight).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.dialog_weibo_show_edit)).setText("周末小分队");
		name.findViewById(R.id.dialog_weibo_show_btn_sure2).performClick();
		// The picker finishes once the group has been created.
		Screens.waitFor(pick::isFinishing);
		// Reads the first group the store holds.
		JSONObject group = Screens.server().store().groups.values().iterator().next();
		assertEquals("周末小分队", group.getString("groupName"));
		// The member list holds the creator first, then the picked friend.
		assertEquals("[" + me.id + "," + b.id + "]", group.getJSONArray("memberIds").toString());

		returnTo(groups, pick);
		// The row text carries the member count, here 2, me and b.
		Screens.waitFor(() -> SocialSteps.texts(rows(groups)).contains("周末小分队 ( 2 )"));
		View row = SocialSteps.row(rows(groups), "周末小分队");
		ImageView avatar = (ImageView) row.findViewById(R.id.banner_img);
		Screens.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
		// The bitmap object is kept so the avatar change at the end can be checked by reference.
		Bitmap first = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		row.performClick();
		// Peeking leaves the for-result request in place for the later returnTo. The group page is
		// then built by hand from that intent and given window focus.
		Intent open = Shadows.shadowOf(groups).peekNextStartedActivityForResult().intent;
		GroupActivity page = Robolectric.buildActivity(GroupActivity.class, open).setup().windowFocusChanged(true).get();
		AddFriendViewGroup members = SocialSteps.find(page.getWindow().getDecorView(), AddFriendViewGroup.class);
		// Waits until the members have loaded and the invite cell is present.
		Screens.waitFor(() -> SocialSteps.texts(members).contains(b.nick) && SocialSteps.texts(members).contains("邀请"));
		assertTrue(SocialSteps.texts(members).contains(me.nick));

		SocialSteps.row(members, "邀请").performClick();
		FriendListActivity add = SocialSteps.next(page);
		Screens.waitFor(() -> rows(add).getChildCount() == 1); // b is in the group already
		SocialSteps.row(rows(add), c.nick).performClick();
		add.findViewById(R.id.menuRight).performClick();
		Screens.waitFor(add::isFinishing);
		// The third member is appended after the existing two.
		assertEquals("[" + me.id + "," + b.id + "," + c.id + "]", group.getJSONArray("memberIds").toString());
		returnTo(page, add);
		Screens.waitFor(() -> SocialSteps.texts(members).contains(c.nick));

		View bCell = SocialSteps.row(members, b.nick);
		// The member's delete control is found by its ItemType.DELETE tag.
		bCell.findViewWithTag(cn.melsarel.sns.activity.write.ItemType.DELETE).performClick();
		Screens.waitFor(() -> !SocialSteps.texts(members).contains(b.nick));
		// Removing b leaves me and c.
		assertEquals("[" + me.id + "," + c.id + "]", group.getJSONArray("memberIds").toString());

		// Going back finishes the page, whose result the groups screen then receives.
		page.onBackPressed();
		returnTo(groups, page);
		// The count stays at 2, because c was added and b was removed.
		assertTrue(SocialSteps.texts(row).contains("周末小分队 ( 2 )"));
		// Compared by reference: a new bitmap object shows the avatar was rebuilt for the changed
		// members.
		Screens.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap() != first);
	}

	/** Job 35, talents: my friends → followed talents lists the talent I follow and opens their page. */
	@Test
	public void followedTalentOpensTalentPage() throws Exception {
		SocialSteps.Account me = SocialSteps.register("朵朵妈妈");
		// Picks the first stored user whose talent flag is 1.
		JSONObject talent = Screens.server().store().users.values().stream().filter(u -> u.optInt("talent") == 1).findFirst().get();
		SocialSteps.call(me, "/m/l/talent/follow?talentId=" + talent.getInt("userId"));
		SocialSteps.loginAs(me);
		FriendListActivity friends = SocialSteps.open(FriendListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class).putExtra("comeFrom", "ShowFriendList"));
		// Row 2 opens followed talents.
		rows(friends).getChildAt(2).performClick();
		MenOrGroupListActivity talents = SocialSteps.next(friends);
		Screens.pass(200); // the list loads 100 ms after it opens
		Screens.waitFor(() -> SocialSteps.texts(rows(talents)).contains(talent.optString("nickName")));
		SocialSteps.row(rows(talents), talent.getString("nickName")).performClick();
		Intent it = SocialSteps.started(talents);
		assertEquals(TalentDetailActivity.class.getName(), it.getComponent().getClassName());
		// The talent page receives the followed user's id as talentId.
		assertEquals(talent.getInt("userId"), it.getIntExtra("talentId", 0));
	}
}
