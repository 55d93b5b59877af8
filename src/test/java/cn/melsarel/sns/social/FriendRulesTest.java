/*
 * Runs the friend request and then the family request between two accounts, switching logins
 * between steps. space opens a user's space and waits until the right menu button has a click
 * listener, taken as the sign that the screen is ready. acceptIn accepts a pending request in the
 * message centre, and assertFriends opens my friends and compares the friend rows rendered as one
 * string. Requests are checked in the server store as keys of the form kind:sender:receiver.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest {
	private static UserCenterActivity space(SocialSteps.Account of) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("userId", of.id);
		UserCenterActivity a = SocialSteps.open(UserCenterActivity.class, it);
		// Clicking before the listener is set would do nothing, so the menu press waits for it.
		Screens.waitFor(() -> a.findViewById(R.id.menuRight).hasOnClickListeners());
		return a;
	}

	/** Accepts the pending request in the message centre and returns the row's button once the server took it. */
	private static void acceptIn(String kind) {
		MyMessageActivity centre = Screens.open(MyMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
		CommonViewGroup rows = SocialSteps.find(centre.getWindow().getDecorView(), CommonViewGroup.class);
		Screens.waitFor(() -> SocialSteps.texts(rows).contains(kind));
		// my_msg_item_btn_2 in the request's row is pressed as the accept button.
		TextView accept = (TextView) SocialSteps.row(rows, kind).findViewById(R.id.my_msg_item_btn_2);
		accept.performClick();
		// The label change shows that the server took the acceptance.
		Screens.waitFor(() -> "已同意".equals(accept.getText().toString()));
	}

	/** My friends list, once synced with the server, shows these rows: nick, "(家人)" where the family mark shows. */
	private static void assertFriends(String expected) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class).putExtra("comeFrom", "ShowFriendList");
		FriendListActivity list = SocialSteps.open(FriendListActivity.class, it);
		CommonViewGroup rows = SocialSteps.find(list.getWindow().getDecorView(), CommonViewGroup.class);
		// On timeout, waitFor's AssertionError is replaced by an assertEquals that reports the
		// expected and the actual rows.
		try {
			Screens.waitFor(() -> expected.equals(friendRows(rows)));
		} catch (AssertionError e) {
			assertEquals(expected, friendRows(rows));
		}
	}

	private static String friendRows(CommonViewGroup rows) {
		StringBuilder b = new StringBuilder();
		// Rows 0 to 2 are fixed entries, so friend rows start at index 3. A family friend reads as
		// the nick followed by "(家人);", and a plain friend as the nick followed by ";".
		for (int i = 3; i < rows.getChildCount(); i++) {
			View r = rows.getChildAt(i);
			b.append(((TextView) r.findViewById(R.id.friend_list_item_tv)).getText())
					.append(r.findViewById(R.id.friend_list_item_type).getVisibility() == View.VISIBLE ? "(家人)" : "").append(';');
		}
		return b.toString();
	}

	/**
	 * A request from one account's screens reaches the other only through the server; once accepted both list each
	 * other; a family request accepted the same way marks both as family.
	 */
	@Test
	public void requestThenAcceptMakesFriendsThenFamilyOnBothSides() throws Exception {
		SocialSteps.Account a = SocialSteps.register("安安妈妈");
		SocialSteps.Account b = SocialSteps.register("贝贝爸爸");
		SocialSteps.loginAs(a);
		space(b).findViewById(R.id.menuRight).performClick();
		SocialSteps.popMenu("申请加好友");
		// The key names the sender first, then the receiver.
		Screens.waitFor(() -> Screens.server().store().requests.contains("friend:" + a.id + ":" + b.id));
		// A request alone does not make the two accounts friends.
		assertTrue(!Screens.server().store().isFriend(a.id, b.id));

		SocialSteps.loginAs(b);
		acceptIn("申请加好友");
		// Friendship must show on both sides, so each login's list is checked.
		assertFriends(a.nick + ";");
		SocialSteps.loginAs(a);
		assertFriends(b.nick + ";");

		SocialSteps.loginAs(b);
		space(a).findViewById(R.id.menuRight).performClick();
		SocialSteps.popMenu("设为家庭成员");
		// This time b sent the request, so b comes first in the key.
		Screens.waitFor(() -> Screens.server().store().requests.contains("family:" + b.id + ":" + a.id));
		SocialSteps.loginAs(a);
		acceptIn("申请家庭成员");
		assertFriends(b.nick + "(家人);");
		SocialSteps.loginAs(b);
		assertFriends(a.nick + "(家人);");
	}
}
