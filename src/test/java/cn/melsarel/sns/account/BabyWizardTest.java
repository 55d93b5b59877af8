/*
 * Tests the three-page baby wizard BabyActivity, opened as after registration. Page 0 takes name,
 * birthday and sex, page 1 takes impression tags, and page 2 takes interest tags. The OK button
 * advances one page per valid click. The first test walks the full path and then reads the
 * server's store for the baby and its two tags. The second clicks OK too early on each page and
 * checks the toast and that the page holds. tagId maps a grid label back to the server's tag
 * catalogue.
 */
package cn.melsarel.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.babyinfo.BabyActivity;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class BabyWizardTest {
	@Before
	public void freshStart() {
		AccountSteps.freshStart();
	}

	private static BabyActivity wizard() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BabyActivity.class);
		it.putExtra("from", "register");
		BabyActivity a = Screens.open(BabyActivity.class, it);
		// Laid out at phone size so the pager and its grids get sizes and can create item views.
		Screens.layout(a);
		return a;
	}

	/** Page 1: name, birthday, sex. */
	private static void fillInfo(BabyActivity a, String name) {
		AccountSteps.babyName(a, name);
		AccountSteps.babyBirthday(a, 2022, 0, 15);
		a.findViewById(R.id.babyinfo_sex_woman).performClick();
	}

	/** The tag grid of the page now shown (the pager holds its three pages in order), once its tags have come. */
	private static GridView tags(BabyActivity a) {
		// getCurrentItem indexes the pager's child views directly, which holds only while all
		// three pages stay attached in order.
		GridView grid = (GridView) a.viewPager.getChildAt(a.viewPager.getCurrentItem()).findViewById(R.id.activity_baby_character_gv);
		Screens.waitFor(() -> {
			// Layout runs on each pass because the grid creates item views only when laid out
			// after its adapter has data.
			Screens.layout(a);
			return grid.getChildCount() > 0;
		});
		return grid;
	}

	private static String tagName(View item) {
		String t = ((TextView) item).getText().toString();
		// Everything before the last '-' is the tag name, so a label "a-b-3" gives "a-b"; a label
		// without '-' would throw.
		return t.substring(0, t.lastIndexOf('-'));
	}

	/** Name, birthday and sex, then impressions, then interests: the baby and its tags are stored, and the wizard ends on the home screen. */
	@Test
	public void wizardStoresBabyAndItsTags() throws Exception {
		int me = AccountSteps.loggedIn("Mimi");
		BabyActivity a = wizard();
		fillInfo(a, "Xiaobao");
		a.findViewById(R.id.impression_ok).performClick();
		assertEquals(1, a.viewPager.getCurrentItem());
		// The baby is saved when page 0 is passed, and its id arrives from the server in the
		// background, so the tags wait for it.
		Screens.waitFor(() -> a.getBabyId() > 0);

		GridView impressions = tags(a);
		String first = tagName(impressions.getChildAt(0));
		impressions.getChildAt(0).performClick();
		a.findViewById(R.id.impression_ok).performClick();
		assertEquals(2, a.viewPager.getCurrentItem());
		GridView interests = tags(a);
		String interest = tagName(interests.getChildAt(1));
		interests.getChildAt(1).performClick();
		a.findViewById(R.id.impression_ok).performClick();
		// The page finishes and starts MainActivityTab at this click while the tag saves may still
		// be under way, hence the wait at the end.
		assertTrue(a.isFinishing());
		assertEquals(MainActivityTab.class.getName(), AccountSteps.started(a).getComponent().getClassName());

		Store s = Screens.server().store();
		JSONObject baby = s.babies.get(a.getBabyId());
		assertEquals(me, baby.getInt("userId"));
		assertEquals("Xiaobao", baby.getString("babyNickname"));
		// Month 0 given to babyBirthday is stored as month 1, unpadded.
		assertEquals("2022-1-15", baby.getString("babyBirthday"));
		assertEquals(2, baby.getInt("babySex"));
		int id = a.getBabyId();
		Screens.waitFor(() -> {
			synchronized (s) {
				// Tag links are keyed "babyId:tagId"; for example, baby 5 with tag 12 gives
				// "5:12". Both the impression and the interest must appear.
				return s.impressions.containsKey(id + ":" + tagId(s, first, 0)) && s.impressions.containsKey(id + ":" + tagId(s, interest, 1));
			}
		});
	}

	/** The pages come in order and each holds until it is filled: info (name first), impressions, then interests. */
	@Test
	public void wizardPagesHoldUntilFilledInOrder() throws Exception {
		AccountSteps.loggedIn("Lulu");
		BabyActivity a = wizard();
		Button ok = (Button) a.findViewById(R.id.impression_ok);
		// Nothing is filled yet, and the name is the first thing checked.
		ok.performClick();
		assertEquals(a.getString(R.string.baby_input_error_name), ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.viewPager.getCurrentItem());
		fillInfo(a, "Tiantian");
		ok.performClick();
		assertEquals(1, a.viewPager.getCurrentItem());
		Store s = Screens.server().store();
		// Fails unless the shown grid holds impressions (type 0); no tag is selected yet.
		tagId(s, tagName(tags(a).getChildAt(0)), 0); // an impression
		ok.performClick();
		assertEquals("请选择您对孩子的印象吧", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.viewPager.getCurrentItem());
		tags(a).getChildAt(0).performClick();
		ok.performClick();
		assertEquals(2, a.viewPager.getCurrentItem());
		// The last page relabels the button with the finish text.
		assertEquals("完  成", ok.getText().toString());
		// Fails unless the third page's grid holds interests (type 1).
		tagId(s, tagName(tags(a).getChildAt(0)), 1); // an interest
		ok.performClick();
		assertEquals("请选择您对孩子的兴趣爱好吧", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** The catalogue id of the tag of that name and type (0 impression, 1 interest). */
	static int tagId(Store s, String name, int type) {
		// One array holds both kinds, told apart by type. The first match wins, and no match fails
		// the test.
		org.json.JSONArray tags = s.catalogue.optJSONArray("impressionTags");
		for (int i = 0; i < tags.length(); i++)
			if (tags.optJSONObject(i).optString("tagName").equals(name) && tags.optJSONObject(i).optInt("type") == type)
				return tags.optJSONObject(i).optInt("id");
		throw new AssertionError("no tag " + name + " of type " + type);
	}
}
