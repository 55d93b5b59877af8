/*
 * Posts a diary with one captioned photo through the app's own upload helper, then finds that post
 * among the game's related diaries on the server. It opens the play-detail screen with the diary
 * as a parcelled extra and checks the author's nick, the text and the photo caption that the
 * screen shows. Tapping the head image must then start the user-centre screen for the poster. The
 * upload answer arrives through a main-looper handler, so the test waits for it before it reads
 * the new post id.
 */
package cn.melsarel.sns.playdetail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity2;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.GameRelationDiary;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.me.MeSteps;

@RunWith(RobolectricTestRunner.class)
public class PlayDetail2Test {

	/** A diary about a game, as the game's related diaries hand it on, shows its author, text and captioned photo. */
	@Test
	public void showsTheGamesDiaryFromItsParcel() throws Exception {
		// The nanoTime suffix gives each run a fresh account name. The second argument is a date
		// thirty months back, in the same form BabyCharactersTest later posts as a birthday.
		UserProfile me = MeSteps.login("diary" + System.nanoTime(), MeSteps.monthsAgo(30));
		// A real 40 by 30 PNG is written to the cache directory so the upload has an actual file
		// to send.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "played.png");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("content", "we built a tower");
		// picInfos holds one caption per uploaded photo, in order, so the single caption pairs
		// with the single file path.
		p.put("picInfos", new JSONArray().put("the top").toString());
		p.put("gameId", "5");
		// A one-element array lets the anonymous handler hand back the reply, because it cannot
		// assign to a local variable of the test.
		final String[] posted = new String[1];
		SysApplication.httpHelper.getHtmlAndUploadByThread(Href.getPostNewUrl(1, 2), p, new String[] { photo.getPath() }, true, "utf-8",
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						posted[0] = (String) msg.obj;
					}
				}, 1);
		// The handler runs on the main looper, so the reply is only set once that looper has been
		// run.
		Screens.waitFor(() -> posted[0] != null);
		int postId = new JSONObject(posted[0]).getInt("id");
		// Reads page 1, at 20 per page, of the related posts for game 5, the same gameId the diary
		// was posted with.
		JSONArray related = new JSONObject(MeSteps.post(Href.getGameRelationPosts(5, 20, 1), null)).getJSONArray("list");
		GameRelationDiary diary = null;
		// The loop keeps the matching entry. If the new post is not on that first page, diary
		// stays null and the test stops at the first putExtra.
		for (int i = 0; i < related.length(); i++)
			if (related.getJSONObject(i).getInt("postId") == postId)
				diary = GameRelationDiary.get(related.getJSONObject(i));

		Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity2.class);
		it.putExtra("postId", diary.postId);
		it.putExtra("postUserId", diary.userId);
		it.putExtra("gameRelationDiary", diary);
		PlayDetailActivity2 page = Screens.open(PlayDetailActivity2.class, it);
		assertEquals(me.nickName, ((TextView) page.findViewById(R.id.play_detail_nameTV)).getText().toString());
		assertEquals("we built a tower", ((TextView) page.findViewById(R.id.play_detail_contentTV)).getText().toString());
		ViewGroup photos = (ViewGroup) page.findViewById(R.id.play_detail_imgsLatyout);
		// Gives the screen time to build the photo row before its children are counted.
		Screens.pass(200);
		assertEquals(1, photos.getChildCount());
		// In each photo cell, child 1 is the caption's TextView.
		assertEquals("the top", ((TextView) ((ViewGroup) photos.getChildAt(0)).getChildAt(1)).getText().toString());

		page.findViewById(R.id.play_detail_headIV).performClick();
		// The click does not open a screen under Robolectric; the started intent is read back from
		// the activity's shadow instead.
		Intent user = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(me.userId, user.getIntExtra("userId", 0));
	}
}
