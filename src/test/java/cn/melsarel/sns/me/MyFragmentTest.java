/*
 * Hosts the "my" fragment for a freshly logged-in user and checks that the name shows and the
 * diary badge is hidden. It then sends a push broadcast straight to MessageReceiver and expects
 * the badge to appear. Last, it checks that the baby plan entry starts BabyPlanActivity.
 */
package cn.melsarel.sns.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.me.BabyPlanActivity;
import cn.melsarel.sns.activity.me.MyFragment;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.receiver.MessageReceiver;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	/** The "my" page shows who is logged in, marks a new diary push from a friend, and opens the baby plan. */
	@Test
	public void showsMeAndNewPushesAndOpensThePlan() throws Exception {
		UserProfile me = MeSteps.login("mine" + System.nanoTime(), MeSteps.monthsAgo(30));
		MyFragment f = MeSteps.host(new MyFragment());
		View page = f.getView();
		assertEquals(me.nickName, ((TextView) page.findViewById(R.id.setting_my_name)).getText().toString());
		// No push has arrived yet, so the diary badge is GONE.
		assertEquals(View.GONE, page.findViewById(R.id.setting_my_diary_img_wrap).getVisibility());

		Intent push = new Intent(MessageReceiver.ACTION_PUSH_MESSAGE);
		// setClass makes the broadcast explicit, so it is delivered to MessageReceiver itself.
		push.setClass(RuntimeEnvironment.getApplication(), MessageReceiver.class);
		push.putExtra("content", "comment");
		// custom_content is a JSON string, not an object: msgType 1 with a param naming friend 7
		// and post 1.
		push.putExtra("custom_content", new JSONObject().put("msgType", 1)
				.put("param", new JSONObject().put("friendId", 7).put("postId", 1)).toString());
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// 1.5 s of scheduler time lets the receiver and then the fragment act on the push.
		Screens.pass(1500);
		assertEquals(View.VISIBLE, page.findViewById(R.id.setting_my_diary_img_wrap).getVisibility());

		page.findViewById(R.id.setting_baby_plan).performClick();
		// The fragment starts the plan through its host activity, so that activity's shadow
		// records the intent.
		Intent open = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(BabyPlanActivity.class.getName(), open.getComponent().getClassName());
	}
}
