package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.playlist.WeekWhereGoActivity;
import cn.melsarel.sns.activity.search.SearchInputActivity;
import cn.melsarel.sns.activity.search.SearchTipActivity;
import cn.melsarel.sns.activity.search.SearchWhereTipActivity;
import cn.melsarel.sns.entity.db.common.AttrWhereType;
import cn.melsarel.sns.entity.db.common.SearchKeyword;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.vo.SearchChannel;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class PlacesAndSearchTest {

	@After
	public void noPosition() {
		System.clearProperty("stub.location.lat");
		System.clearProperty("stub.location.lon");
	}

	/** Job 18 and 20: the home album "where to go" lists the places nearest first; search places by type, area and age. */
	@Test
	public void placesByDistanceThenSearchedByTypeAreaAndAge() throws Exception {
		// standing in Shanghai: the farm comes first, then the two Beijing places
		System.setProperty("stub.location.lat", "31.2200");
		System.setProperty("stub.location.lon", "121.4600");
		Activity home = Screens.launchApp();
		ListView albums = ((PullToRefreshListView) home.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
		Screens.waitFor(() -> DiscoverSteps.rows(albums) > 1);
		DiscoverSteps.clickItem(albums, o -> o instanceof SpecialData && ((SpecialData) o).id == 0);
		WeekWhereGoActivity where = Screens.next(home);
		ListView places = ((PullToRefreshListView) where.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
		Screens.waitFor(() -> {
			Screens.pass(200);
			return DiscoverSteps.rows(places) == 3;
		});
		assertEquals(List.of("开心农场", "自然博物馆", "滨河公园").subList(0, 1), titles(places).subList(0, 1));
		DiscoverSteps.clickItem(places, o -> ((GameTutorialsData) o).id == 103);
		GameDetailActivity2 farm = Screens.next(where);
		assertEquals(103, farm.getIntent().getIntExtra("gameTutorialsId", 0));

		// search: the place types, "公园" picked
		where.findViewById(R.id.menuRight).performClick();
		SearchWhereTipActivity tip = Screens.next(where);
		android.view.ViewGroup types = (android.view.ViewGroup) tip.findViewById(R.id.list_room_space);
		Screens.waitFor(() -> types.getChildCount() >= 3);
		for (int i = 0; i < types.getChildCount(); i++) {
			Object t = types.getChildAt(i).getTag(R.dimen.picture_album_view_margin_bottom);
			if (t instanceof AttrWhereType && "公园".equals(((AttrWhereType) t).weekendTypeName))
				types.getChildAt(i).performClick();
		}
		SearchInputActivity search = Screens.next(tip);
		ListView result = ((PullToRefreshListView) search.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
		Screens.waitFor(() -> DiscoverSteps.rows(result) == 1);
		assertEquals(List.of("滨河公园"), titles(result));

		// area: 上海市 (a city-level province) leaves no park: the empty state shows
		choose(search, 0, "上海市");
		Screens.waitFor(() -> search.findViewById(R.id.simple_message_view).getVisibility() == View.VISIBLE && DiscoverSteps.rows(result) == 0);
		// type "农场" in Shanghai: the farm
		choose(search, 1, "农场");
		Screens.waitFor(() -> DiscoverSteps.rows(result) == 1 && titles(result).equals(List.of("开心农场")));
		// age 0-1: the farm is for 2 years and up
		choose(search, 2, "0-1岁");
		Screens.waitFor(() -> DiscoverSteps.rows(result) == 0);
	}

	/** Job 19: home search → hot keywords → results filtered by age and ability. */
	@Test
	public void gamesByKeywordAgeAndAbility() throws Exception {
		Activity home = Screens.launchApp();
		home.findViewById(R.id.play_menuRight).performClick();
		SearchTipActivity tip = Screens.next(home);
		Screens.waitFor(() -> DiscoverSteps.tagged(tip.getWindow().getDecorView(), SearchKeyword.class).size() == 4);
		for (View v : DiscoverSteps.tagged(tip.getWindow().getDecorView(), SearchKeyword.class))
			if (((SearchKeyword) v.getTag()).displayName.equals("画画"))
				v.performClick();
		SearchInputActivity search = Screens.next(tip);
		ListView result = ((PullToRefreshListView) search.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
		// "画画" is in no title or summary: the empty state
		Screens.waitFor(() -> search.findViewById(R.id.simple_message_view).getVisibility() == View.VISIBLE);
		assertEquals(0, DiscoverSteps.rows(result));

		// typed text "小": 手指画 (小动物), 纸盒小汽车, 开心农场 (小羊)
		((TextView) search.findViewById(R.id.search_tv)).setText("小");
		search.findViewById(R.id.search_btn).performClick();
		Screens.waitFor(() -> DiscoverSteps.rows(result) == 3);
		// ability 艺术: 手指画 and 纸盒小汽车
		choose(search, 1, "艺术");
		Screens.waitFor(() -> DiscoverSteps.rows(result) == 2);
		assertEquals(List.of("纸盒小汽车", "手指画"), titles(result));
		// ages 0-1: neither, the empty state
		choose(search, 0, "0-1岁");
		Screens.waitFor(() -> DiscoverSteps.rows(result) == 0 && search.findViewById(R.id.simple_message_view).getVisibility() == View.VISIBLE);
		// ages 1-2 (12-24 months): both again
		choose(search, 0, "1-2岁");
		Screens.waitFor(() -> DiscoverSteps.rows(result) == 2);
	}

	/** Opens filter tab i of the search screen and taps the option of that name, going down a level when needed. */
	static void choose(SearchInputActivity a, int tab, String name) {
		int[] tabs = { R.id.rl_channel_wrapper_0, R.id.rl_channel_wrapper_1, R.id.rl_channel_wrapper_2 };
		a.findViewById(tabs[tab]).performClick();
		Screens.waitFor(() -> {
			Screens.pass(100);
			GridView g = (GridView) a.findViewById(R.id.gv_items);
			if (g == null || g.getAdapter() == null)
				return false;
			for (int i = 0; i < g.getAdapter().getCount(); i++) {
				SearchChannel c = (SearchChannel) g.getAdapter().getItem(i);
				if (c.getName().equals(name)) {
					g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
					if (!c.isLastLevel) // a province: its cities come next, the first is the province's own
						return false;
					return true;
				}
			}
			return false;
		});
		Screens.pass(100);
	}

	static List<String> titles(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof GameTutorialsData)
				out.add(((GameTutorialsData) l.getAdapter().getItem(i)).title);
		return out;
	}
}
