/*
 * Builds a reader's friend feed from three things the friend does through server calls: a post
 * with shareType 1, a product like and a tutorial favourite. The test logs the reader in and opens
 * the attention screen. It checks the order of the three items, then works the note item through
 * its menu (like, comment, share), confirming each step in the server store. Last, it taps the
 * other two items and checks which screen each starts and with which id. The item and menu helpers
 * come from MyDiaryTest and DiaryChecks.
 */
package cn.melsarel.sns.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.attention.AttentionActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FriendFeedTest {
	/** Job 28: a friend's note, a game they kept and a product they liked show in my feed; I like, comment and share; the events open their screens. */
	@Test
	public void friendFeedLikeCommentShareAndOpen() throws Exception {
		Store store = Screens.server().store();
		JSONObject me = DiarySteps.register("reader"), friend = DiarySteps.register("friend");
		DiarySteps.befriend(me, friend);
		// The store must already hold at least one product; with none, next() throws
		// NoSuchElementException. The same holds for tutorials below.
		int productId = store.products.keySet().iterator().next();
		DiarySteps.call("m/l/post/v2/new", friend, "content", "our picnic", "shareType", 1);
		DiarySteps.call("m/l/product/like", friend, "productId", productId);
		int tutorialId = store.tutorials.keySet().iterator().next();
		DiarySteps.call("m/l/gametutorials/favorite", friend, "gameTutorialsId", tutorialId);
		// login runs only after the friend's server calls, so the app's current user is the reader
		// when the feed opens.
		int uid = DiarySteps.login(me);

		AttentionActivity feed = Screens.open(AttentionActivity.class, new Intent().setClassName("cn.melsarel.sns", AttentionActivity.class.getName()).putExtra("hasNewMsg", false));
		Screens.waitFor(() -> DiaryChecks.itemCount(feed) == 3);
		// The items show in the reverse of the order the friend acted: the favourite is item 0,
		// the like item 1 and the note item 2.
		assertEquals(store.tutorials.get(tutorialId).getString("title"), MyDiaryTest.text(feed, R.id.attention_other_img_tx_title, 0));
		assertEquals(store.products.get(productId).getString("productName"), MyDiaryTest.text(feed, R.id.attention_other_img_tx_title, 1));
		assertEquals("our picnic", MyDiaryTest.text(feed, R.id.attention_content, 2));
		int noteFeed = 0;
		// This picks the friend's feed entry with eventType 1; if several match, the last one
		// iterated wins, and it stays 0 if none match.
		for (JSONObject f : store.feeds.values()) if (f.getInt("eventType") == 1 && f.getInt("userId") == DiarySteps.uid(friend)) noteFeed = f.getInt("feedId");
		final int feedId = noteFeed;

		MyDiaryTest.menu(feed, 2, R.id.attention_like_button);
		// Feed likes are keyed by feed id here, while likes on my own diary use the post id.
		Screens.waitFor(() -> store.likes.contains("feed:" + uid + ":" + feedId));
		Screens.waitFor(() -> MyDiaryTest.text(feed, R.id.attention_like_show_tv, 2).contains("reader"));

		MyDiaryTest.menu(feed, 2, R.id.attention_comment_button);
		((android.widget.EditText) feed.findViewById(R.id.input_edit)).setText("lovely");
		feed.findViewById(R.id.input_send_btn).performClick();
		Screens.waitFor(() -> MyDiaryTest.text(feed, R.id.attention_comment_show_tv, 2).endsWith("lovely"));
		boolean stored = false;
		// The loop reads a copy of the comments, so a change to the map while it runs does not
		// upset the iteration.
		for (JSONObject c : new java.util.ArrayList<>(store.comments.values()))
			stored |= c.getInt("comeFrom") == 5 && c.getInt("contentId") == feedId && c.getString("message").equals("lovely");
		assertTrue(stored);

		MyDiaryTest.menu(feed, 2, R.id.attention_share_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn3).performClick();
		Screens.pass(100);
		Screens.next(feed);
		// The share is counted against the feed's relationId, not against the feed id.
		int postId = store.feeds.get(feedId).getInt("relationId");
		Screens.waitFor(() -> store.shares.getOrDefault("0:" + postId, 0) == 1);

		// events open their screens: the game a friend kept, the product they liked
		DiaryChecks.item(feed, 0).performClick();
		// The game screen is only checked through its intent, which is taken off the queue; the
		// product screen is actually started with Screens.next.
		Intent game = org.robolectric.Shadows.shadowOf(feed).getNextStartedActivity();
		assertEquals(GameDetailActivity2.class.getName(), game.getComponent().getClassName());
		assertEquals(tutorialId, game.getIntExtra("gameTutorialsId", 0));
		DiaryChecks.item(feed, 1).performClick();
		ProductDetailActivity product = Screens.next(feed);
		assertEquals(productId, product.getIntent().getIntExtra("productId", 0));
	}
}
