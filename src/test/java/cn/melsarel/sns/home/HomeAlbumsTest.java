package cn.melsarel.sns.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.view.pullrefresh.ILoadingLayout.State;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAlbumsTest {

	/** Job 12: the home screen lists the server's game albums, each with its title and cover; a pull down shows a new one. */
	@Test
	public void homeShowsTheAlbumsAndPullRefreshes() throws Exception {
		Map<Integer, JSONObject> albums = Screens.server().store().playAlbums;
		Activity home = Screens.launchApp();
		PullToRefreshListView pull = home.findViewById(R.id.commont_pull_reftesh_listView);
		ListView list = pull.getRefreshableView();
		assertEquals(names(albums), shown(list));
		View firstRow = list.getChildAt(list.getHeaderViewsCount() + 1);
		TextView title = firstRow.findViewById(R.id.toy_list_content_title_text);
		assertEquals(albums.values().toArray(new JSONObject[0])[1].getString("albumName"), title.getText().toString());
		ImageView cover = firstRow.findViewById(R.id.toy_list_content_img);
		Screens.layout(home); // at the screenshots' size: each cover spans the list
		assertEquals(list.getWidth(), cover.getWidth());
		Screens.waitFor(() -> cover.getDrawable() != null);
		// the overlay drawn over the cover lets it show through
		View overlay = firstRow.findViewById(R.id.toy_list_content_bg);
		assertEquals(PixelFormat.TRANSPARENT, overlay.getBackground().getCurrent().getOpacity());

		JSONObject added = new JSONObject(albums.get(1).toString()).put("id", 901).put("albumName", "新的专题");
		albums.put(901, added);
		try {
			drag(pull, 60, 560);
			Screens.waitFor(() -> shown(list).contains("新的专题"));
			assertEquals(names(albums), shown(list));
		} finally {
			albums.remove(901);
		}
	}

	/**
	 * Paging: the list asks for two pages of 20 at a time; scrolled to its end it asks for the next ones, and
	 * at the server's last page the footer says there is no more.
	 */
	@Test
	public void scrollingToTheEndLoadsTheNextPages() throws Exception {
		Map<Integer, JSONObject> albums = Screens.server().store().playAlbums;
		for (int i = 0; i < 42; i++)
			albums.put(1000 + i, new JSONObject(albums.get(1).toString()).put("id", 1000 + i).put("albumName", "专题" + i));
		try {
			Activity home = Screens.launchApp();
			PullToRefreshListView pull = home.findViewById(R.id.commont_pull_reftesh_listView);
			ListView list = pull.getRefreshableView();
			Screens.waitFor(() -> shown(list).size() == 40); // the first two pages, fetched in the background
			list.setSelection(list.getCount() - 1);
			Screens.layout(home);
			drag(list, 600, 200);
			Screens.waitFor(() -> shown(list).size() == albums.size());
			assertEquals(names(albums), shown(list));
			assertEquals(State.NO_MORE_DATA, pull.getFooterLoadingLayout().getState());
		} finally {
			for (int i = 0; i < 42; i++)
				albums.remove(1000 + i);
		}
	}

	static List<String> names(Map<Integer, JSONObject> albums) {
		List<String> out = new ArrayList<String>();
		for (JSONObject a : albums.values())
			out.add(a.optString("albumName"));
		return out;
	}

	/** The albums the list's adapter holds, in order. */
	static List<String> shown(ListView list) {
		Screens.pass(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof SpecialData)
				out.add(((SpecialData) o).albumName);
		}
		return out;
	}

	/** A finger drag down (y0 < y1) or up across the view at x 100, then a short rest. */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
		Screens.pass(500);
	}
}
