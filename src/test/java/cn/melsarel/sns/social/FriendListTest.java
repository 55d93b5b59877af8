/*
 * Registers two accounts, makes them friends on the server and launches the app as one of them. It
 * opens my friends from the drawer menu's item at position 3 and checks that the friend's row
 * shows their nick. Tapping the row must open the friend's user-centre space with their id and
 * nick.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
	/** Job 31: drawer → my friends lists the friend the server knows; the friend opens their space. */
	@Test
	public void drawerListsFriendsAndOpensFriendSpace() throws Exception {
		SocialSteps.Account me = SocialSteps.register("小明妈妈");
		SocialSteps.Account pal = SocialSteps.register("乐乐爸爸");
		SocialSteps.befriend(pal, me);
		SocialSteps.loginAs(me);
		Activity home = Screens.launchApp();
		ListView menu = (ListView) home.findViewById(R.id.listview);
		// The child view, its position and its id are all passed as 3, the zero-based fourth menu
		// entry.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		FriendListActivity list = SocialSteps.next(home);
		CommonViewGroup rows = SocialSteps.find(list.getWindow().getDecorView(), CommonViewGroup.class);
		// The first three rows are fixed entries, so more than three rows means at least one
		// friend row has loaded, at index 3.
		Screens.waitFor(() -> rows.getChildCount() > 3);
		View row = rows.getChildAt(3);
		assertEquals(pal.nick, ((TextView) row.findViewById(R.id.friend_list_item_tv)).getText().toString());
		row.performClick();
		// Peeking leaves the intent in place, so SocialSteps.next can still open the friend's
		// space from it.
		Intent it = Shadows.shadowOf(list).peekNextStartedActivity();
		assertEquals(pal.id, it.getIntExtra("userId", 0));
		UserCenterActivity space = SocialSteps.next(list);
		TextView title = (TextView) space.findViewById(R.id.menuTile);
		// The title changes once the space has loaded the friendship from the server, so the nick
		// is checked only after that.
		Screens.waitFor(() -> "好友的亲子日记".equals(title.getText().toString()));
		assertEquals(pal.nick, ((TextView) space.findViewById(R.id.user_center_name)).getText().toString());
	}
}
