/*
 * Robolectric tests of the map screen used to choose an activity's place. One test types words and
 * checks the order of the input tips, runs a place search, and reads the address and latitude that
 * the screen hands back. The other opens the map from an activity's detail and checks the position
 * of its single marker. The device position comes from the system properties that OrganizeSteps.at
 * sets.
 */
package cn.melsarel.sns.organize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.action.ActionLocationGaoDe;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.organizePublish.OrganizeMapActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaceMapTest {

	/** Typed words give input tips (this city first), a place search marks the place, and the pick goes back. */
	@Test
	public void searchTypedWordsAndPickThePlace() throws Exception {
		OrganizeSteps.at(39.9425, 116.3362);
		OrganizeSteps.login(OrganizeSteps.account("找地方"));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), OrganizeMapActivity.class);
		it.putExtra("comeFrom", "EnsureOrganizeMsgActivity");
		OrganizeMapActivity map = Screens.open(OrganizeMapActivity.class, it);
		Screens.pass(500);
		AutoCompleteTextView words = (AutoCompleteTextView) map.findViewById(R.id.organ_map_edit_search);
		// The search box starts filled with the address for the position set above.
		assertEquals("北京市西城区西直门外大街137号", words.getText().toString());

		words.setText("公园");
		Screens.pass(200);
		ListAdapter tips = words.getAdapter();
		java.util.List<Object> names = new java.util.ArrayList<Object>();
		for (int i = 0; i < tips.getCount(); i++)
			names.add(tips.getItem(i));
		assertEquals("天坛公园", names.get(0));
		// 朝阳公园 must come after the first tip and before 世纪公园; if this fails, the tip list is
		// printed as the message.
		org.junit.Assert.assertTrue(names.toString(), names.indexOf("朝阳公园") > 0 && names.indexOf("朝阳公园") < names.indexOf("世纪公园"));

		words.setText("北京市天坛");
		map.findViewById(R.id.organ_map_img_search).performClick();
		Screens.pass(200);
		List<Marker> marks = ((MapView) OrganizeSteps.mapView(map)).getMap().getMapScreenMarkers();
		// A place search leaves exactly one marker, titled with the place it found.
		assertEquals(1, marks.size());
		assertEquals("天坛公园", marks.get(0).getTitle());
		map.findViewById(R.id.menuRight).performClick();
		Intent picked = Shadows.shadowOf(map).getResultIntent();
		// The result carries the typed words as the address and the found place's latitude.
		assertEquals("北京市天坛", picked.getStringExtra("address"));
		assertEquals(39.8822, picked.getDoubleExtra("latitude", 0), 1e-6);
	}

	/** An activity's address on its detail opens the map with the activity's place marked. */
	@Test
	public void detailShowsTheActivitysPlace() throws Exception {
		JSONObject organizer = OrganizeSteps.account("看地图");
		// The activity is published with WGS-84 coordinates converted from a GCJ-02 point, and the
		// marker must land back on that GCJ-02 point within 1e-4 degrees.
		LatLng wgs = ActionLocationGaoDe.gcj02ToWgs84(40.0175, 116.3925);
		int id = BrowseActivitiesTest.publish(organizer, "森林公园徒步", wgs.latitude, wgs.longitude, 1);
		OrganizeSteps.login(organizer);
		MyOrganizeDetialActivity d = TakePartTest.detail(id);
		Screens.waitFor(() -> TakePartTest.shows(d, "森林公园徒步"));
		// visible picks the shown view, because pager fragments share this id.
		OrganizeSteps.visible(d, R.id.activity_detial_address).performClick();
		Activity map = Screens.next(d);
		List<Marker> marks = ((MapView) OrganizeSteps.mapView(map)).getMap().getMapScreenMarkers();
		assertEquals(1, marks.size());
		assertEquals(40.0175, marks.get(0).getPosition().latitude, 1e-4);
		assertEquals(116.3925, marks.get(0).getPosition().longitude, 1e-4);
	}
}
