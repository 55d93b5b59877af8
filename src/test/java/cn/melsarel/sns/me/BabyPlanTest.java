/*
 * Checks the baby plan screen for a fresh account whose baby was born 100 months ago. Two
 * evaluations are posted with that account before the screen is built. The test then waits for the
 * profile message, the first ability percentage and the matched game list, and finally follows the
 * share menu to the activity it starts.
 */
package cn.melsarel.sns.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.me.BabyPlanActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class BabyPlanTest {

	/** The ability profile counts the games we played, the list holds the games that suit the baby's age, and the plan is shared. */
	@Test
	public void showsProfileAndMatchedGamesAndShares() throws Exception {
		MeSteps.login("plan" + System.nanoTime(), MeSteps.monthsAgo(100));
		// Two evaluations are posted, so the message must later say two games were played.
		MeSteps.post(Href.getGameTutorialsEvaluate(1, 30), new HashMap<String, String>());
		MeSteps.post(Href.getGameTutorialsEvaluate(2, 20), new HashMap<String, String>());

		BabyPlanActivity plan = Robolectric.buildActivity(BabyPlanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BabyPlanActivity.class)).setup().windowFocusChanged(true).get();
		TextView msg = (TextView) plan.findViewById(R.id.baby_plan_text_msg);
		CommonViewGroup games = MeSteps.find(plan.getWindow().getDecorView(), CommonViewGroup.class);
		// The text and the game list fill in separately, so the wait covers both before anything
		// is read.
		Screens.waitFor(() -> msg.getText().toString().contains("共玩了2个游戏") && games.getDataList().size() > 0);
		TextView iq = (TextView) plan.findViewById(R.id.progress1_Tv);
		// With the two evaluations the first bar settles at 25% while the fourth stays at 0%.
		Screens.waitFor(() -> iq.getText().toString().equals("25%"));
		assertEquals("0%", ((TextView) plan.findViewById(R.id.progress4_Tv)).getText().toString());
		List<?> list = games.getDataList();
		// Exactly three tutorials are expected to match a 100-month-old baby.
		assertEquals(3, list.size());
		for (Object g : list)
			assertTrue(((GameTutorialsData) g).maxAge >= 100 && ((GameTutorialsData) g).minAge <= 100);

		plan.findViewById(R.id.menuRight).performClick();
		// The latest dialog is the one the menu click opened; its second share button starts an
		// activity whose class name ends in WXEntryActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn2).performClick();
		// Gives the click's posted work 100 ms of scheduler time before the started intent is
		// read.
		Screens.pass(100);
		Intent wx = Shadows.shadowOf(plan).getNextStartedActivity();
		assertTrue(wx.getComponent().getClassName().endsWith("WXEntryActivity"));
	}
}
