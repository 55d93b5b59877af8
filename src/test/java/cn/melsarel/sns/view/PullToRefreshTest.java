/*
 * Builds a two-row pull-to-refresh list in a bare Robolectric activity and replays a downward drag
 * as raw touch events. It then checks the listener counter, the header's State and getScrollY: one
 * pull starts one refresh, and completing returns the header to RESET at scroll 0, even when
 * completion is repeated.
 */
package cn.melsarel.sns.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.view.pullrefresh.ILoadingLayout.State;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	/**
	 * Counts onPullDownToRefresh calls. It is a field because the anonymous listener cannot change
	 * a local, and JUnit's fresh instance per test starts it at 0.
	 */
	private int downs;

	/** A pull down refreshes once; completing it resets the header and scrolls back; completing twice changes nothing. */
	@Test
	public void pullDownRefreshesAndCompleteResets() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView p = new PullToRefreshListView(a);
		p.getRefreshableView().setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		p.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				downs++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		p.setPullRefreshEnabled(true);
		a.setContentView(p);
		Screens.layout(a);
		Screens.pass(0); // the header takes its size once the first layout has passed
		// Laid out again so the size the header took in the pass above is in place before the
		// drag.
		Screens.layout(a);
		drag(p, 100, 600);
		Screens.pass(1000);
		assertEquals(1, downs);
		assertEquals(State.REFRESHING, p.getHeaderLoadingLayout().getState());
		// A non-zero scroll shows the header is held open while refreshing.
		assertNotEquals(0, p.getScrollY());

		p.onPullDownRefreshComplete();
		Screens.pass(1000);
		assertEquals(State.RESET, p.getHeaderLoadingLayout().getState());
		assertEquals(0, p.getScrollY());
		// Completing when nothing is refreshing must neither leave RESET nor call the listener
		// again.
		p.onPullDownRefreshComplete();
		Screens.pass(1000);
		assertEquals(State.RESET, p.getHeaderLoadingLayout().getState());
		assertEquals(1, downs);
	}

	/**
	 * Ten moves 10 ms apart each cover a tenth of the span, so 100 to 600 steps 150, 200 … 600.
	 * The up follows 20 ms after the last move, and every event keeps t as its down time.
	 */
	private static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}
}
