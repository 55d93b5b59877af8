/*
 * Launches the app through Screens.launchApp against the replacement backend and checks the home
 * screen. It must be MainActivityTab with a DrawerLayout and a NavigationDrawerFragment in the
 * drawer slot. Its pull-to-refresh list must show as many album rows as the server's store holds.
 */
package cn.melsarel.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.view.fragment.NavigationDrawerFragment;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** After the splash, the main screen holds the left drawer and the home list of the server's albums. */
	@Test
	public void launcherReachesHomeWithDrawerAndAlbums() throws Exception {
		Activity home = Screens.launchApp();
		assertTrue(home instanceof MainActivityTab);
		assertNotNull(home.findViewById(R.id.drawer_layout));
		assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
		assertTrue(((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
		// getRefreshableView unwraps the inner ListView whose adapter holds the rows.
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
		// The rows come from a background request that posts back to the main looper, so waitFor
		// idles the looper until the adapter has any.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The adapter counts header and footer views too, so they are subtracted; for example, 1
		// header, 0 footers and a count of 6 means 5 albums.
		assertEquals(Screens.server().store().playAlbums.size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
