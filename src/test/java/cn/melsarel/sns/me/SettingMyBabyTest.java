/*
 * Checks the "my babies" screen for a fresh account. It starts with the one baby that registration
 * created. Tapping that baby hands it to BabyInfoActivity. After a second baby is added on the
 * server, a returned RESULT_OK makes the list reload and grow to two rows.
 */
package cn.melsarel.sns.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.babyinfo.BabyInfoActivity;
import cn.melsarel.sns.activity.me.SettingMyBabyActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BabyInfo;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class SettingMyBabyTest {

	/** My babies lists the babies of my profile, opens one for editing, and reloads when the editor returns. */
	@Test
	public void listsMyBabiesAndReloadsAfterEditing() throws Exception {
		String name = "babies" + System.nanoTime();
		// login registers the account with one baby named name + "-baby", so the list starts with
		// exactly one row.
		MeSteps.login(name, MeSteps.monthsAgo(30));
		SettingMyBabyActivity page = Screens.open(SettingMyBabyActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingMyBabyActivity.class));
		CommonViewGroup babies = MeSteps.find(page.getWindow().getDecorView(), CommonViewGroup.class);
		Screens.waitFor(() -> babies.getChildCount() == 1);
		assertEquals(name + "-baby", ((TextView) babies.getChildAt(0).findViewById(R.id.userinfo_item_name)).getText().toString());

		babies.getChildAt(0).performClick();
		Intent edit = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(BabyInfoActivity.class.getName(), edit.getComponent().getClassName());
		// The editor receives the tapped baby as the parcelable extra "data".
		assertEquals(name + "-baby", ((BabyInfo) edit.getParcelableExtra("data")).babyNickname);

		Map<String, String> p = new HashMap<String, String>();
		p.put("access_token", Href.getAccessToken());
		p.put("nickName", "second");
		// The second baby is added on the server directly, so only a reload can bring it onto the
		// screen.
		MeSteps.post(Href.getAddBaby(), p);
		// Delivers RESULT_OK for the editor's intent as if it had returned; without this result
		// the list would stay at one row.
		Shadows.shadowOf(page).receiveResult(edit, Activity.RESULT_OK, null);
		Screens.waitFor(() -> babies.getChildCount() == 2);
	}
}
