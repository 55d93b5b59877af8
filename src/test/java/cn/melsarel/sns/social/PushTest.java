/*
 * Checks how pushes are received and routed. push() fakes a push broadcast to MessageReceiver,
 * then lets the main looper run so the receiver can store the push, count it and post a
 * notification. The tests read back the push database, MessageReceiver's static counter and the
 * shadow NotificationManager. The routing test opens NotificationActivity with built intents and
 * checks which screen it starts for each msgType and param, and whether it finishes either way.
 * Receiver state is static, so it is cleared before each test.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.NotificationActivity;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.entity.db.ChatItem;
import cn.melsarel.sns.view.xlistview.MsgListView;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.receiver.MessageReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void noScreensOfEarlierTests() {
		// ehList is static and outlives a single test. Clearing it keeps entries added by screens
		// from earlier tests from seeing this test's pushes.
		MessageReceiver.ehList.clear();
	}

	/** The XG stand-in's broadcast of one push. */
	static void push(String content, int msgType, JSONObject param, long addTime) throws Exception {
		// The intent is limited to the app's own package. custom_content carries msgType, param
		// and addTime as one JSON string, the shape the receiver reads.
		Intent it = new Intent(MessageReceiver.ACTION_PUSH_MESSAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("title", "玩出品").putExtra("content", content)
				.putExtra("custom_content", new JSONObject().put("msgType", msgType).put("param", param).put("addTime", addTime).toString());
		RuntimeEnvironment.getApplication().sendBroadcast(it);
		// The broadcast is only delivered as the looper runs, so a short pass is needed before any
		// assertion sees its effects.
		Screens.pass(10);
	}

	/** Job 37: a push is stored, counted, shown on the open friends list and posted; its notification opens the message centre. */
	@Test
	public void pushIsStoredShownAndItsNotificationOpensItsScreen() throws Exception {
		SocialSteps.Account me = SocialSteps.register("月月妈妈");
		SocialSteps.loginAs(me);
		// SocialSteps.open is used so the friends list is attached before the server answers. The
		// list must be showing when the push arrives, for its tip to update.
		FriendListActivity friends = SocialSteps.open(FriendListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class).putExtra("comeFrom", "ShowFriendList"));
		int before = MessageReceiver.mNewNum;
		long at = System.currentTimeMillis();
		push("丁丁爸爸通过了你的好友申请", 5, new JSONObject().put("friendId", 1234), at);

		// Counts are taken over the friendAndTalent group of types, which must include msgType 5
		// for the push below to count as 1.
		int[] friendTypes = EnumType.MessageBigType.friendAndTalent.value;
		assertEquals(1, SysApplication.getInstance().getPushMessageDB().getSize(me.id, friendTypes));
		assertEquals(before + 1, MessageReceiver.mNewNum);
		// The tip text is checked only after a longer pass, because it is not yet set right after
		// the push.
		Screens.pass(1100);
		assertEquals("1条新消息", ((TextView) friends.findViewById(R.id.msg_tip_text)).getText().toString());

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("丁丁爸爸通过了你的好友申请", Shadows.shadowOf(n).getContentText().toString());
		// The notification's content intent is replayed into NotificationActivity, as a tap on the
		// notification would do.
		Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		NotificationActivity trampoline = Screens.open(NotificationActivity.class, tap);
		Intent next = Shadows.shadowOf(trampoline).getNextStartedActivity();
		assertEquals(MyMessageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(trampoline.isFinishing());
		// Opening the message centre through the notification resets the new-message counter and
		// empties the stored pushes of that group for this user.
		assertEquals(0, MessageReceiver.mNewNum);
		assertEquals(0, SysApplication.getInstance().getPushMessageDB().getSize(me.id, friendTypes));
	}

	private static Intent tapped(int msgType, JSONObject param) {
		// addTime is fixed at 0, and a null param is passed on as a null extra, so the routing
		// test can cover a push with no param at all.
		return new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("msgType", msgType)
				.putExtra("addTime", 0L).putExtra("param", param == null ? null : param.toString());
	}

	/** Where a tapped notification leads: the class started and, when given, one int extra it carries. */
	private static void routes(int msgType, JSONObject param, Class<?> to, String extra, int value) {
		NotificationActivity a = Screens.open(NotificationActivity.class, tapped(msgType, param));
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertTrue(a.isFinishing());
		// Both sides become null when no screen should start, so the null case and the named class
		// are checked by one assertion. The message names msgType and param, to show which case
		// failed.
		assertEquals("msgType " + msgType + " " + param, to == null ? null : to.getName(), next == null ? null : next.getComponent().getClassName());
		if (extra != null)
			assertEquals("msgType " + msgType, value, next.getIntExtra(extra, 0));
		// SetBabyActivity is also opened with the routed intent, so that screen must start from
		// exactly what NotificationActivity sends.
		if (to == SetBabyActivity.class)
			Screens.open(SetBabyActivity.class, next);
	}

	/** NotificationActivity opens the screen of each msgType (jobs.md 1), with the object the push names. */
	@Test
	public void notificationRoutesEachMsgTypeToItsScreen() throws Exception {
		SysApplication.getInstance().logout();
		routes(4, new JSONObject().put("friendId", 9), MainActivityTab.class, null, 0);
		SocialSteps.loginAs(SocialSteps.register("阳阳妈妈"));
		for (int type = 1; type <= 3; type++)
			routes(type, new JSONObject().put("postId", 70 + type), PlayDetailActivity.class, "postId", 70 + type);
		routes(4, new JSONObject().put("friendId", 9).put("nick", "阿福"), ChatActivity.class, "relateionUserId", 9);
		routes(5, new JSONObject(), MyMessageActivity.class, null, 0);
		routes(6, new JSONObject(), MyMessageActivity.class, null, 0);
		// Types 7 and 10 take their id from relationId, and type 8 takes it from activityId. Each
		// falls back to the message centre when that key is missing.
		routes(7, new JSONObject().put("relationId", 11), MyOrganizeDetialActivity.class, "activityId", 11);
		routes(7, new JSONObject(), MyMessageActivity.class, null, 0);
		routes(8, new JSONObject().put("activityId", 12), MyOrganizeDetialActivity.class, "activityId", 12);
		routes(8, new JSONObject(), MyMessageActivity.class, null, 0);
		routes(9, new JSONObject(), SetBabyActivity.class, null, 0);
		routes(10, new JSONObject().put("relationId", 13), GameDetailActivity2.class, "gameTutorialsId", 13);
		routes(10, new JSONObject(), MyMessageActivity.class, null, 0);
		// msgType 0, and msgType 5 with no param, start no screen, yet routes still requires the
		// activity to finish.
		routes(0, new JSONObject(), null, null, 0);
		routes(5, null, null, null, 0);
	}

	/** A private message for the chat that is open goes into that chat only; one from someone else is stored and posted. */
	@Test
	public void privateMessagePushGoesToTheOpenChatOnly() throws Exception {
		SocialSteps.Account me = SocialSteps.register("甜甜妈妈");
		SocialSteps.Account pal = SocialSteps.register("糖糖爸爸");
		SocialSteps.befriend(me, pal);
		SocialSteps.loginAs(me);
		ChatActivity chat = Screens.open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("relateionUserId", pal.id).putExtra("relationUserNick", pal.nick));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		int[] chatTypes = EnumType.MessageBigType.sysmsg.value;
		// The push comes from the friend whose chat is open, so it should only appear in that
		// chat.
		push("糖糖爸爸：在吗", 4, new JSONObject().put("friendId", pal.id).put("nick", pal.nick).put("content", "在吗"), System.currentTimeMillis());
		ListAdapter rows = ((MsgListView) chat.findViewById(R.id.msg_listView)).getAdapter();
		Screens.waitFor(() -> rows.getCount() > 2);
		// The pushed line is read from the second-to-last adapter position, once the count is
		// above 2.
		ChatItem shown = (ChatItem) rows.getItem(rows.getCount() - 2);
		assertEquals("在吗", shown.msgContent);
		assertEquals(pal.id, shown.relateionUserId);
		// Because the open chat took the message, nothing is stored under the sysmsg group, which
		// holds msgType 4, and no notification is posted.
		assertEquals(0, SysApplication.getInstance().getPushMessageDB().getSize(me.id, chatTypes));
		assertEquals(0, Shadows.shadowOf(nm).size());

		// friendId pal.id + 1000 differs from the open chat's user, so this push is stored and
		// notified: both counts move from 0 to 1.
		push("豆豆妈妈：你好", 4, new JSONObject().put("friendId", pal.id + 1000).put("nick", "豆豆妈妈").put("content", "你好"),
				System.currentTimeMillis());
		assertEquals(1, SysApplication.getInstance().getPushMessageDB().getSize(me.id, chatTypes));
		assertEquals(1, Shadows.shadowOf(nm).size());
	}
}
