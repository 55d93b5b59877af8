/*
 * Checks the organized-activity lists from two entry points. The drawer opens "my" activities and
 * its nearby tab, and an album's footer opens the nearby list. The user's position is fixed with
 * OrganizeSteps.at, so the order by distance is known in advance. The helpers walk view trees to
 * read the titles a page shows, and publish creates activities through the client.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;
import cn.melsarel.sns.config.Href;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivitiesTest {

	/** The titles the activity list items show, top to bottom. */
	static List<String> titles(View root) {
		// Filled depth first in pre-order, which for a vertical list is top to bottom.
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	/** The titles on the page the pager shows. */
	static List<String> page(Activity a) {
		// The pager keeps neighbouring pages as children too. The shown one is the child whose
		// left edge equals currentItem * width; for example, item 1 at width 480 is the child at
		// left 480. The layout call first gives the children real positions.
		ViewPager vp = (ViewPager) Screens.layout(a).findViewById(R.id.my_organ_list_viewpager);
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth())
				return titles(vp.getChildAt(i));
		// No child at that offset, for example before layout, gives an empty list; callers poll,
		// so empty just means not ready.
		return new ArrayList<String>();
	}

	private static void collect(View v, List<String> out) {
		// isShown skips title views that are hidden themselves or inside a hidden parent.
		if (v.getId() == R.id.activity_list_item_name && v.isShown())
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static int publish(JSONObject acc, String title, double lat, double lon, int publicType) throws Exception {
		// Publishes an activity without a picture and returns its server id; the coordinates and
		// type are sent as strings.
		return OrganizeSteps.call(acc, Href.getPublishWithoutNoPic(), "activityTitle", title, "activityAddress", "北京市某处",
				"latitude", "" + lat, "longitude", "" + lon, "publicType", "" + publicType, "activityType", "1").getInt("id");
	}

	@Test
	public void drawerShowsMineAndNearbyByDistance() throws Exception {
		// Every distance below is measured from this point.
		OrganizeSteps.at(39.9425, 116.3362);
		JSONObject other = OrganizeSteps.account("乙"), me = OrganizeSteps.account("甲");
		int far = publish(other, "天坛放风筝", 39.8822, 116.4066, 1);
		publish(other, "海洋馆看鱼", 39.9442, 116.3331, 1);
		publish(other, "科技馆探索", 40.0043, 116.3922, 1);
		publish(me, "我的小聚会", 39.9435, 116.4807, 0);
		// Joining the far activity puts it in my list next to my own one.
		OrganizeSteps.call(me, Href.getTakeIn(), "activityId", "" + far, "phone", "13800000000");
		Activity home = Screens.launchApp();
		OrganizeSteps.login(me);
		ListView menu = (ListView) home.findViewById(R.id.listview);
		// The drawer's second row, position 1, opens MyOrganizetListActivity.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		MyOrganizetListActivity list = Screens.next(home);
		Screens.waitFor(() -> page(list).size() >= 2);
		assertEquals(Arrays.asList("我的小聚会", "天坛放风筝"), page(list));

		// The right title switches the pager to the nearby tab.
		list.findViewById(R.id.my_organ_list_sed_title_right_linear).performClick();
		List<String> mine = Arrays.asList("海洋馆看鱼", "科技馆探索", "天坛放风筝");
		Screens.waitFor(() -> page(list).containsAll(mine));
		List<String> shown = page(list);
		// retainAll drops titles left by other tests but keeps page order. Nearest comes first:
		// the aquarium is a few hundred metres away, the science museum roughly 8 km, and the kite
		// activity roughly 9 km.
		shown.retainAll(mine);
		assertEquals(mine, shown);
		// My own activity is not listed under nearby.
		assertFalse(page(list).contains("我的小聚会"));
	}

	@Test
	public void albumFooterOpensNearbyList() throws Exception {
		// The deer activity is about 70 m from this point and the picnic about 18 km.
		OrganizeSteps.at(31.1925, 121.3636);
		JSONObject other = OrganizeSteps.account("丙");
		publish(other, "世纪公园野餐", 31.2152, 121.5516, 1);
		publish(other, "动物园喂鹿", 31.1930, 121.3640, 1);
		Activity home = Screens.launchApp();
		ListView albums = ((PullToRefreshListView) home.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
		// Waits until the row just past the headers and the next position is laid out, so it can
		// be tapped.
		Screens.waitFor(() -> albums.getChildCount() > albums.getHeaderViewsCount() + 1);
		int row = albums.getHeaderViewsCount() + 1;
		albums.performItemClick(albums.getChildAt(row), row, 0);
		Activity album = Screens.next(home);
		// The footer appears only after the album loads, so it is polled for.
		Screens.waitFor(() -> album.findViewById(R.id.base_special_list_foot_nearby_text) != null);
		album.findViewById(R.id.base_special_list_foot_nearby_text).performClick();
		OrganizeListActivity nearby = Screens.next(album);
		// Window focus is delivered by hand before the nearby list is read.
		nearby.onWindowFocusChanged(true);
		Screens.waitFor(() -> titles(Screens.layout(nearby)).size() >= 2);
		List<String> shown = titles(nearby.getWindow().getDecorView());
		// Only the first two titles are compared, because other activities may follow; the 70 m
		// one comes before the 18 km one.
		assertEquals(Arrays.asList("动物园喂鹿", "世纪公园野餐"), shown.subList(0, 2));
	}
}
