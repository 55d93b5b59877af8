/*
 * Drives the message centre end to end: two accounts registered on the test server make one of
 * every kind of message reach the first through the server's own endpoints, and two more messages
 * are written straight into the server's store. The app is then signed in as the receiver and
 * MyMessageActivity is opened. Its code-built row list is awaited, and each row is tapped in turn.
 * Every tap is checked against the intent it records, read back with SocialSteps.started, which
 * takes each intent off the record, so each click must be followed by exactly one read before the
 * next click.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8");
	}

	/** Job 36: what a friend did reaches me as messages of each kind; a family request is ignored, each kind opens its screen. */
	@Test
	public void messagesOfEachKindAreListedAndOpenTheirScreens() throws Exception {
		SocialSteps.Account me = SocialSteps.register("米米妈妈");
		SocialSteps.Account pal = SocialSteps.register("可可爸爸");
		SocialSteps.befriend(me, pal);
		// The post's id is kept because the comment row and the like row must both lead back to
		// this same post.
		int postId = SocialSteps.call(me, "/m/l/post/new?shareType=2&attachmentType=0&content=" + enc("搭积木")).getInt("id");
		SocialSteps.call(pal, "/m/l/post/comment?postId=" + postId + "&msg=" + enc("真棒"));
		SocialSteps.call(pal, "/m/l/post/like?postId=" + postId);
		// The activity id comes from the server's reply and is the id the invite row must later
		// carry as "activityId".
		int activityId = SocialSteps.call(pal, "/m/l/play_actitvites/quick?activityType=1&latitude=39.9&longitude=116.4&activityAddress="
				+ enc("朝阳公园") + "&activityTitle=" + enc("周末野餐")).getInt("id");
		SocialSteps.call(pal, "/m/l/play_actitvites/invate?activityId=" + activityId + "&userId[]=" + me.id);
		SocialSteps.call(pal, "/m/l/message/send?toUserId=" + me.id + "&msg=" + enc("明天见"));
		SocialSteps.call(pal, "/m/l/friend/private_apply?friendId=" + me.id);
		// The registration reply keeps babylist as a JSON string inside userProfile, so it is
		// parsed a second time. Its first baby is the one register created from babyNickName.
		int babyId = new org.json.JSONArray(new JSONObject(me.auth).getJSONObject("userProfile").getString("babylist")).getJSONObject(0).getInt("id");
		// The first impression tag from the server's catalogue gives a valid tag id for the pin
		// call below.
		int tagId = Screens.server().store().catalogue.getJSONArray("impressionTags").getJSONObject(0).getInt("id");
		SocialSteps.call(pal, "/m/l/baby/impression/pin?babyId=" + babyId + "&tagId[]=" + tagId);
		// Notices and a talent's new game come from the backend's side, not from another account.
		Screens.server().store().message(me.id, 0, 0, 0, "新版本上线了", 1);
		Screens.server().store().message(me.id, 1, 0, 11, new JSONObject().put("title", "纸杯电话").put("pic", "").put("relationId", 2).toString(), 1);

		// Signing in comes after all the server calls, so the app's session belongs to the
		// receiver and not to whoever was signed in before.
		SocialSteps.loginAs(me);
		MyMessageActivity centre = Screens.open(MyMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
		CommonViewGroup rows = SocialSteps.find(centre.getWindow().getDecorView(), CommonViewGroup.class);
		Screens.waitFor(() -> rows.getChildCount() == 9);
		assertEquals("系统消息", ((TextView) SocialSteps.row(rows, "新版本上线了").findViewById(R.id.my_msg_item_name)).getText().toString());

		// The private_apply call shows up as the "申请家庭成员" row, and its first button is the one
		// tested here.
		View family = SocialSteps.row(rows, "申请家庭成员");
		family.findViewById(R.id.my_msg_item_btn_1).performClick();
		Screens.waitFor(() -> "已忽略".equals(((TextView) family.findViewById(R.id.my_msg_item_btn_1)).getText().toString()));
		// After the ignore, the request the server kept as "family:<pal>:<me>" must be gone, and
		// friendType must stay 0, so ignoring adds no family link.
		assertFalse(Screens.server().store().requests.contains("family:" + pal.id + ":" + me.id));
		assertEquals(0, Screens.server().store().friendType(me.id, pal.id));

		// For post messages, the content image is the tap target, not the whole row.
		SocialSteps.row(rows, "有人给您评论啦").findViewById(R.id.my_msg_item_content_img).performClick();
		Intent it = SocialSteps.started(centre);
		assertEquals(PlayDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(postId, it.getIntExtra("postId", 0));
		SocialSteps.row(rows, "小红花").findViewById(R.id.my_msg_item_content_img).performClick();
		assertEquals(postId, SocialSteps.started(centre).getIntExtra("postId", 0));
		// The invite row and the rows that follow are tapped as a whole row.
		SocialSteps.row(rows, "周末野餐").performClick();
		it = SocialSteps.started(centre);
		assertEquals(MyOrganizeDetialActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(activityId, it.getIntExtra("activityId", 0));
		SocialSteps.row(rows, "添加了印象").performClick();
		it = SocialSteps.started(centre);
		assertEquals(SetBabyActivity.class.getName(), it.getComponent().getClassName());
		// The impression row's intent is also opened, so SetBabyActivity must start from exactly
		// what the message centre sends it.
		Screens.open(SetBabyActivity.class, it);
		SocialSteps.row(rows, "纸杯电话").performClick();
		it = SocialSteps.started(centre);
		assertEquals(GameDetailActivity2.class.getName(), it.getComponent().getClassName());
		// The relationId 2 written into the stored message's JSON comes out as the
		// "gameTutorialsId" extra.
		assertEquals(2, it.getIntExtra("gameTutorialsId", 0));
		View chat = SocialSteps.row(rows, "明天见");
		// On a private-message row, the second button opens the chat with the sender, and the head
		// image opens the sender's profile.
		chat.findViewById(R.id.my_msg_item_btn_2).performClick();
		it = SocialSteps.started(centre);
		assertEquals(ChatActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(pal.id, it.getIntExtra("relateionUserId", 0));
		chat.findViewById(R.id.my_msg_item_head).performClick();
		it = SocialSteps.started(centre);
		assertEquals(UserCenterActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(pal.id, it.getIntExtra("userId", 0));
	}
}
