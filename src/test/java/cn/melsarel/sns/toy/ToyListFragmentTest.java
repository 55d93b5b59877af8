/*
 * Hosts ToyListFragment through MeSteps against the test server, waits until its ListView holds
 * the two toy albums the server returns, then taps the first album and checks that it opens
 * ToySpecialActivity with that album.
 */
package cn.melsarel.sns.toy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.special.ToySpecialActivity;
import cn.melsarel.sns.activity.toy.ToyListFragment;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.me.MeSteps;

@RunWith(RobolectricTestRunner.class)
public class ToyListFragmentTest {

	/** The toy page lists the server's toy albums; a tap opens the album. */
	@Test
	public void listsToyAlbumsAndOpensOne() throws Exception {
		// The server is started first, so it exists before the fragment sends its request.
		Screens.server();
		ToyListFragment f = MeSteps.host(new ToyListFragment());
		ListView list = MeSteps.find(f.getView(), ListView.class);
		// Header and footer views are counted by the adapter, so they are subtracted: only the two
		// album rows must remain.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// The first album sits right after the headers, so the header count is its adapter
		// position.
		int at = list.getHeaderViewsCount();
		SpecialData album = (SpecialData) list.getAdapter().getItem(at);
		assertEquals("搭一搭", album.albumName);
		list.performItemClick(null, at, 0);
		Intent open = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(ToySpecialActivity.class.getName(), open.getComponent().getClassName());
		// The tapped album's SpecialData travels as the "data" parcelable, and must carry id 11.
		assertEquals(11, ((SpecialData) open.getParcelableExtra("data")).id);
	}
}
