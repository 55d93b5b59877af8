/*
 * As one of two befriended accounts, opens the other's space after that friend has posted a diary
 * through the server, and waits for the diary text to show. It then uses the right menu to send a
 * family request, checks the request key in the server store, and uses the menu again to end the
 * friendship. The title must then switch to the one shown for a non-friend's space.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.me.UserCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class FriendSpaceTest {
	/** Job 33: a friend's space shows their diary; asking them to be family reaches them, unfriending ends the friendship. */
	@Test
	public void friendSpaceShowsDiaryAppliesFamilyAndDeletes() throws Exception {
		SocialSteps.Account me = SocialSteps.register("豆豆妈妈");
		SocialSteps.Account pal = SocialSteps.register("果果爸爸");
		SocialSteps.befriend(pal, me);
		// The content is URL-encoded because it travels in the query string.
		SocialSteps.call(pal, "/m/l/post/new?shareType=1&attachmentType=0&content=" + java.net.URLEncoder.encode("今天去公园放风筝", "utf-8"));
		SocialSteps.loginAs(me);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("userId", pal.id)
				.putExtra("nickName", pal.nick);
		UserCenterActivity space = SocialSteps.open(UserCenterActivity.class, it);
		Screens.waitFor(() -> SocialSteps.texts(space.getWindow().getDecorView()).contains("今天去公园放风筝"));
		space.findViewById(R.id.menuRight).performClick();
		SocialSteps.popMenu("设为家庭成员");
		// Waits for any request to exist, then checks that it is the family request sent from me
		// to the friend.
		Screens.waitFor(() -> !Screens.server().store().requests.isEmpty());
		assertTrue(Screens.server().store().requests.contains("family:" + me.id + ":" + pal.id));
		space.findViewById(R.id.menuRight).performClick();
		SocialSteps.popMenu("取消好友关系");
		// The server drops the friendship first; the screen's title catches up afterwards.
		Screens.waitFor(() -> !Screens.server().store().isFriend(me.id, pal.id));
		Screens.waitFor(() -> "个人空间".equals(((android.widget.TextView) space.findViewById(R.id.menuTile)).getText().toString()));
	}
}
