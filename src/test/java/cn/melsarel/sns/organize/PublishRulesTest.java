/*
 * Robolectric tests of the checks the time-and-details form makes before publishing. The quick
 * form reached from a game tutorial (come=3) needs only a time, then publishes with the tutorial's
 * own title, place and pictures. The theme form (come=13) refuses to go on without a time, and
 * then without a place, showing a toast each time. pickTime opens the time dialog and accepts its
 * default.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.organizePublish.PlayTogetherActivity;
import cn.melsarel.sns.activity.organizePublish.PublishSucessActivity;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.GameTutorialsData;

@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest {

	static void pickTime(PlayTogetherActivity play) {
		play.findViewById(R.id.play_together_edit_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		time.findViewById(cn.belvotra.widget.R.id.btn_datetime_sure).performClick();
	}

	/** The quick form of a game tutorial (come=3): time, the tutorial's own place, publish. */
	@Test
	public void quickFormFromGameTutorial() throws Exception {
		OrganizeSteps.at(39.9289, 116.3883);
		JSONObject me = OrganizeSteps.account("快约");
		OrganizeSteps.login(me);
		// Tutorial 101 is copied from the server's store through a JSON round trip and parsed into
		// the object that the form receives as data.
		GameTutorialsData game = BaseData.get(new JSONObject(Screens.server().store().tutorials.get(101).toString()), GameTutorialsData.class);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayTogetherActivity.class);
		it.putExtra("title", game.title).putExtra("data", game).putExtra("come", 3);
		PlayTogetherActivity play = Screens.open(PlayTogetherActivity.class, it);

		play.findViewById(R.id.menuRight).performClick();
		// Without a time, the first press only shows the time toast.
		assertEquals("亲，请输入活动时间！", ShadowToast.getTextOfLatestToast());
		pickTime(play);
		Screens.pass(200);
		play.findViewById(R.id.menuRight).performClick();
		// The stored activity is recognised by its relationGameId of 101, and then the test waits
		// for the next screen to start.
		Screens.waitFor(() -> Screens.server().store().activities.toString().contains("\"relationGameId\":101"));
		Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(play).peekNextStartedActivity() != null);
		assertTrue(Screens.next(play) instanceof PublishSucessActivity);
		JSONObject a = null;
		for (JSONObject o : Screens.server().store().activities.values())
			if (o.getInt("createUser") == OrganizeSteps.id(me))
				a = o;
		assertEquals(game.title, a.getString("activityTitle"));
		assertTrue(a.getString("activityAddress").length() > 0);
		// Address and pictures were never entered, so they must come from the tutorial.
		assertTrue(a.getJSONArray("activityPics").length() > 0);
	}

	/** The theme form: without a time, then without a place, the app says what is missing and goes nowhere. */
	@Test
	public void missingTimeOrPlaceIsAsked() throws Exception {
		OrganizeSteps.login(OrganizeSteps.account("缺项"));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayTogetherActivity.class);
		it.putExtra("activityTitle", "周末踢球").putExtra("come", 13).putExtra("groupId", -1);
		PlayTogetherActivity play = Screens.open(PlayTogetherActivity.class, it);
		play.findViewById(R.id.menuRight).performClick();
		assertEquals("亲，请输入活动时间！", ShadowToast.getTextOfLatestToast());
		pickTime(play);
		// With a time but no place, the toast asks for the address.
		play.findViewById(R.id.menuRight).performClick();
		assertEquals("亲，请输入活动地址！", ShadowToast.getTextOfLatestToast());
		// No screen was started, and the chosen time stays in its field.
		assertEquals(null, org.robolectric.Shadows.shadowOf(play).peekNextStartedActivity());
		assertTrue(((TextView) play.findViewById(R.id.play_together_edit_time)).getText().length() > 0);
	}
}
