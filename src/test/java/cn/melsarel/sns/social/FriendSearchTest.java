/*
 * From my friends, the first row opens search. Searching another registered user's nick must list
 * them, and the row's add button must put a friend request in the server store and a notice in the
 * other user's message list. A second search for a name that matches no user shows the empty tip
 * and hides the results scroll view.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.friend.FriendSearchActivity;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchTest {
	/** Job 32: my friends → add friend finds a user by name and sends the request to them; no match shows the empty tip. */
	@Test
	public void searchFindsUserAndSendsRequest() throws Exception {
		SocialSteps.Account me = SocialSteps.register("天天妈妈");
		// The suffix, taken modulo 10000, makes a clash with another account's name unlikely, so
		// the first result should be this user.
		SocialSteps.Account other = SocialSteps.register("星星爸爸" + System.nanoTime() % 10000);
		SocialSteps.loginAs(me);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class).putExtra("comeFrom", "ShowFriendList");
		FriendListActivity list = SocialSteps.open(FriendListActivity.class, it);
		CommonViewGroup rows = SocialSteps.find(list.getWindow().getDecorView(), CommonViewGroup.class);
		// Row 0 of my friends is the entry to the search screen.
		rows.getChildAt(0).performClick();
		FriendSearchActivity search = SocialSteps.next(list);
		((EditText) search.findViewById(R.id.friend_add_et)).setText(other.nick);
		search.findViewById(R.id.friend_search_btn).performClick();
		CommonViewGroup found = SocialSteps.find(search.getWindow().getDecorView(), CommonViewGroup.class);
		Screens.waitFor(() -> found.getChildCount() > 0);
		View row = found.getChildAt(0);
		assertEquals(other.nick, ((TextView) row.findViewById(R.id.friend_list_item_tv)).getText().toString());
		row.findViewById(R.id.friend_list_item_add_btn).performClick();
		Screens.waitFor(() -> Screens.server().store().requests.contains("friend:" + me.id + ":" + other.id));
		// Lets the request's follow-up work finish before the other user's messages are read.
		Screens.pass(500);
		// Filtered to notice type 3, the other user's list must hold exactly one entry, and it
		// must come from me.
		JSONObject inbox = SocialSteps.call(other, "/m/l/message/list?pageSize=20&noticeTypes[]=3");
		assertEquals(1, inbox.getJSONArray("list").length());
		assertEquals(me.id, inbox.getJSONArray("list").getJSONObject(0).getInt("relateionUserId"));

		((EditText) search.findViewById(R.id.friend_add_et)).setText("没有这个人" + System.nanoTime());
		search.findViewById(R.id.friend_search_btn).performClick();
		Screens.waitFor(() -> search.findViewById(R.id.frient_add_tip_wrap).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.frient_add_pullscrollview).getVisibility());
	}
}
