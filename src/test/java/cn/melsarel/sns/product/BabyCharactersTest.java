/*
 * Opens the traits page with the first age group from the server's growth-characters list for a
 * baby born 24 months ago. It checks the two trait rows and that tapping a product image opens
 * product detail for product 1. It then moves the baby's birthday to six months back on the server
 * and pulls the scroll view down. The refreshed page must show the group for the new age: one row
 * with different trait and product titles.
 */
package cn.melsarel.sns.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import cn.melsarel.sns.activity.product.ProductForBabyCharacters;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.me.MeSteps;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class BabyCharactersTest {

	/** The page lists the traits of the baby's age group with their products; a pull down fetches the group again for the baby's age now. */
	@Test
	public void listsTraitsWithProductsAndRefreshes() throws Exception {
		UserProfile me = MeSteps.login("traits" + System.nanoTime(), MeSteps.monthsAgo(24));
		// The page is handed one group as a JSON string plus an index, so the test serialises the
		// first list entry and passes index 0.
		String group = new JSONObject(MeSteps.post(Href.getBabyGrowthCharacters(), null)).getJSONArray("list").getJSONObject(0).toString();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductForBabyCharacters.class);
		it.putExtra("index", 0);
		it.putExtra("jsonList", group);
		ProductForBabyCharacters page = Screens.open(ProductForBabyCharacters.class, it);
		CommonViewGroup traits = MeSteps.find(page.getWindow().getDecorView(), CommonViewGroup.class);
		// A baby born 24 months ago gets a group with two trait rows.
		assertEquals(2, traits.getChildCount());
		assertEquals("搭建", ((TextView) traits.getChildAt(0).findViewById(R.id.product_baby_item_title)).getText().toString());
		assertEquals("大颗粒积木", ((TextView) traits.getChildAt(0).findViewById(R.id.product_baby_item_img_title)).getText().toString());
		traits.getChildAt(0).findViewById(R.id.product_baby_item_img).performClick();
		Intent product = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1, product.getIntExtra("productId", 0));

		Map<String, String> p = new HashMap<String, String>();
		p.put("access_token", Href.getAccessToken());
		// The birthday change applies to the profile's first baby, the one the page is showing.
		p.put("babyId", String.valueOf(me.getBabyInfo().get(0).id));
		p.put("birthday", MeSteps.monthsAgo(6));
		MeSteps.post(Href.getAlterBaby(), p);
		PullToRefreshScrollView pull = MeSteps.find(page.getWindow().getDecorView(), PullToRefreshScrollView.class);
		// Lays out the views, runs any posted work, then lays out again, so the pull view has its
		// measured bounds before the synthetic drag.
		Screens.layout(page);
		Screens.pass(0);
		Screens.layout(page);
		// Drags from y 100 to y 600, a 500-pixel pull down, which sets off the refresh.
		MeSteps.pullDown(pull, 100, 600);
		// The refresh is asynchronous, so time is let pass and the row count is awaited before the
		// new rows are read.
		Screens.pass(1000);
		Screens.waitFor(() -> traits.getChildCount() == 1);
		assertEquals("抓握", ((TextView) traits.getChildAt(0).findViewById(R.id.product_baby_item_title)).getText().toString());
		assertEquals("洞洞书", ((TextView) traits.getChildAt(0).findViewById(R.id.product_baby_item_img_title)).getText().toString());
	}
}
