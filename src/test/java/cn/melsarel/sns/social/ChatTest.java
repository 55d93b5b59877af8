/*
 * Drives the chat screen between two freshly registered friends. The first test sends a message
 * from one side, checks that the server stored it and that the friend's message list returns it,
 * then logs in as the friend and answers from their chat. The second test seeds 25 messages
 * through the server, checks that the first page shows the newest ones, and pulls the list down
 * with synthetic touch events so older history loads. shown flattens the list adapter into one
 * string, so whole conversations can be compared in one assertion.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.entity.db.ChatItem;
import cn.melsarel.sns.view.xlistview.MsgListView;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/** The chat with the friend, opened as their space's "private message" entry opens it. */
	private static ChatActivity chatWith(SocialSteps.Account friend) {
		// The two extras carry the friend's user id and nickname, under the keys the chat screen
		// is opened with.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("relateionUserId", friend.id)
				.putExtra("relationUserNick", friend.nick);
		return Screens.open(ChatActivity.class, it);
	}

	/** The messages the chat shows, top to bottom: "<" from the friend, ">" mine. */
	private static String shown(ChatActivity chat, int me) {
		// Reads the adapter rather than visible child views, so rows that are scrolled out of view
		// still count.
		ListAdapter a = ((MsgListView) chat.findViewById(R.id.msg_listView)).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Adapter items that are not ChatItem are skipped. A row is marked as mine when its
			// relateionUserId equals the given id.
			if (o instanceof ChatItem)
				b.append(((ChatItem) o).relateionUserId == me ? ">" : "<").append(((ChatItem) o).msgContent).append(' ');
		}
		// Trimming drops the trailing space. An empty list gives an empty string, which the second
		// test waits past.
		return b.toString().trim();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.input_edit)).setText(text);
		chat.findViewById(R.id.input_send_btn).performClick();
	}

	/** Job 34: a message sent in the chat is stored for the friend, who sees it in their chat and answers. */
	@Test
	public void sentMessageReachesTheFriendsChat() throws Exception {
		SocialSteps.Account me = SocialSteps.register("丁丁妈妈");
		SocialSteps.Account pal = SocialSteps.register("当当爸爸");
		SocialSteps.befriend(me, pal);
		SocialSteps.loginAs(me);
		ChatActivity chat = chatWith(pal);
		send(chat, "周六一起去动物园吗");
		// The sent message appears at once, before the server has confirmed it.
		assertEquals(">周六一起去动物园吗", shown(chat, me.id));
		// Waits for a stored message of type 1 that is addressed to the friend.
		Screens.waitFor(() -> Screens.server().store().messages.values().stream()
				.anyMatch(m -> m.optInt("userId") == pal.id && m.optInt("msgType") == 1));
		JSONObject inbox = SocialSteps.call(pal, "/m/l/message/list?msgType=1&pageSize=20&pageNumber=1&friendId=" + me.id);
		assertEquals("周六一起去动物园吗", inbox.getJSONArray("list").getJSONObject(0).getString("msgContent"));

		SocialSteps.loginAs(pal);
		// A new chat screen under the friend's login loads the conversation from the server rather
		// than from the sender's screen.
		ChatActivity other = chatWith(me);
		Screens.waitFor(() -> shown(other, pal.id).equals("<周六一起去动物园吗"));
		send(other, "好呀");
		Screens.waitFor(() -> Screens.server().store().messages.values().stream()
				.anyMatch(m -> m.optInt("userId") == me.id && "好呀".equals(m.optString("msgContent"))));
		assertEquals("<周六一起去动物园吗 >好呀", shown(other, pal.id));
	}

	/** Chat history comes a page at a time, newest first; pulling down the list adds older pages; rows stay ordered by time. */
	@Test
	public void historyPagesStayInTimeOrder() throws Exception {
		SocialSteps.Account me = SocialSteps.register("聪聪妈妈");
		SocialSteps.Account pal = SocialSteps.register("明明爸爸");
		SocialSteps.befriend(me, pal);
		StringBuilder all = new StringBuilder();
		for (int i = 1; i <= 25; i++) {
			// Every third message, such as m3, m6 and m9, comes from me; all others come from the
			// friend.
			SocialSteps.Account from = i % 3 == 0 ? me : pal, to = from == me ? pal : me;
			SocialSteps.call(from, "/m/l/message/send?toUserId=" + to.id + "&msg=m" + i);
			all.append(from == me ? ">" : "<").append('m').append(i).append(' ');
		}
		// The expected first page starts at the marker just before "m6 ", so it holds m6 to m25,
		// the 20 newest messages. The search "m6 " cannot match inside "m16 ".
		String newest = all.substring(all.indexOf("m6 ") - 1).trim();
		SocialSteps.loginAs(me);
		ChatActivity chat = chatWith(pal);
		// History loads asynchronously, so the test waits for any rows before comparing.
		Screens.waitFor(() -> !shown(chat, me.id).isEmpty());
		assertEquals(newest, shown(chat, me.id));

		MsgListView list = (MsgListView) chat.findViewById(R.id.msg_listView);
		// Layout gives the list real bounds, so the touch coordinates fall inside it.
		Screens.layout(chat);
		long t = SystemClock.uptimeMillis();
		// A press at y 100 is followed by 40 moves, 40 pixels and 10 ms apart, reaching y 1700.
		// The release at 420 ms completes the pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		for (int i = 1; i <= 40; i++) // down to the first message, then on: the header opens
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, 100 + i * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 200, 1700, 0));

		// A longer transcript shows that an older page has arrived. The whole list must then read
		// m1 to m25 in time order.
		Screens.waitFor(() -> shown(chat, me.id).length() > newest.length());
		assertEquals(all.toString().trim(), shown(chat, me.id));
	}
}
