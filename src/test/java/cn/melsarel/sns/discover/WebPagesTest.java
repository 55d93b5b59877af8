/*
 * Checks screens that show a web page. It confirms that the login screen, the settings screen and
 * a web-type home album load the expected address into the app's web view. It also checks that the
 * `_melsarel` JavaScript interface registered on that view answers login queries and starts the
 * right native screens. Robolectric's WebView shadow exposes the last loaded address and the
 * registered interface. The test calls the interface's methods by reflection with the arguments a
 * page script would pass, and takes the started intents off the activity shadow one at a time.
 */
package cn.melsarel.sns.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import cn.melsarel.sns.activity.settting.SettingSoftActivity;
import cn.melsarel.sns.activity.write.WriteNoteActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/** Job 5: the login screen's "forgot password" opens the forgotten-password page in the app's web view. */
	@Test
	public void forgottenPasswordPage() throws Exception {
		LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.login_forget_tv).performClick();
		CommonWebViewActivity web = Screens.next(login);
		// Compares the address last loaded into the web view, read from its shadow.
		assertEquals("http://m.sns-app.example/w/usrpwd/forgot.html", loaded(web));
	}

	/** Job 21: the feedback page, and a web album of the home list, open in the web view. */
	@Test
	public void feedbackAndWebAlbum() throws Exception {
		SettingSoftActivity settings = Screens.open(SettingSoftActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingSoftActivity.class));
		// The handler is called with a null view, as a click handler would be called.
		settings.feedback(null);
		assertEquals("http://m.app.example/w/info/help.html", loaded(Screens.next(settings)));

		// the home's id-0 album turned into a web album (type 0: its description is the address)
		JSONObject album = Screens.server().store().playAlbums.get(0);
		// The album entry in the shared Store is changed in place, so its description is saved
		// first for the finally block.
		String desc = album.getString("albumDesc");
		try {
			album.put("type", 0).put("albumDesc", "http://m.app.example/w/album/rainy.html");
			Activity home = Screens.launchApp();
			ListView list = ((PullToRefreshListView) home.findViewById(R.id.commont_pull_reftesh_listView)).getRefreshableView();
			Screens.waitFor(() -> DiscoverSteps.rows(list) > 1);
			// Taps the list item whose SpecialData id is 0, the album changed above.
			DiscoverSteps.clickItem(list, o -> o instanceof SpecialData && ((SpecialData) o).id == 0);
			CommonWebViewActivity web = Screens.next(home);
			assertEquals("http://m.app.example/w/album/rainy.html", loaded(web));
		} finally {
			// Puts back type 1 and the saved description, even when an assertion fails.
			album.put("type", 1).put("albumDesc", desc);
		}
	}

	/** The page's `_melsarel` bridge: login state, and the native screens it opens, as the page's script calls them. */
	@Test
	public void bridgeRoutesToNativeScreens() throws Exception {
		Screens.server();
		// Logs out first so the bridge is checked in the logged-out state whatever ran before.
		cn.melsarel.sns.SysApplication.getInstance().logout();
		CommonWebViewActivity web = openWeb("http://m.app.example/w/album/rainy.html");
		// The interface object registered under the name `_melsarel` on the web view.
		Object bridge = Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("_melsarel");
		assertFalse((Boolean) call(bridge, "isLogin"));
		// While logged out, userInfo reports userId 0.
		assertEquals(0, new JSONObject((String) call(bridge, "userInfo")).getInt("userId"));

		// goGame takes the share id made from real id 3, answers state 1 and starts the game
		// screen with the real id 3.
		assertEquals(1, new JSONObject((String) call(bridge, "goGame", Constant.getShareIdByRealId(3))).getInt("state"));
		assertEquals(3, started(web, GameDetailActivity2.class).getIntExtra("gameTutorialsId", 0));
		// A string that is not a share id gives state 0, and no screen is queued.
		assertEquals(0, new JSONObject((String) call(bridge, "goGame", "x")).getInt("state"));
		assertNull(Shadows.shadowOf(web).getNextStartedActivity());
		call(bridge, "goProduct", Constant.getShareIdByRealId(4));
		assertEquals(4, started(web, ProductDetailActivity.class).getIntExtra("productId", 0));
		call(bridge, "goActivity", Constant.getShareIdByRealId(77));
		Intent act = started(web, MyOrganizeDetialActivity.class);
		assertEquals(77, act.getIntExtra("activityId", 0));
		// The activity screen is started with comeFrom 5 beside its activityId.
		assertEquals(5, act.getIntExtra("comeFrom", 0));

		// writing needs a login: refused, nothing opens; the page sends the user to log in
		assertEquals(0, new JSONObject((String) call(bridge, "goWrite", "")).getInt("sucess"));
		assertNull(Shadows.shadowOf(web).getNextStartedActivity());
		call(bridge, "goLogin");
		// goLogin queues LoginActivity; started takes it off the queue and checks its class.
		started(web, LoginActivity.class);
		int me = DiscoverSteps.login();
		assertTrue((Boolean) call(bridge, "isLogin"));
		assertEquals(me, new JSONObject((String) call(bridge, "userInfo")).getInt("userId"));
		// After login, goWrite with the share id of real id 2 answers sucess 1 and starts the
		// writing screen with gameId 2.
		assertEquals(1, new JSONObject((String) call(bridge, "goWrite", Constant.getShareIdByRealId(2))).getInt("sucess"));
		assertEquals(2, started(web, WriteNoteActivity.class).getIntExtra("gameId", 0));

		call(bridge, "hideShare");
		// hideShare clears the screen's isShowShareBtn flag.
		assertFalse(web.isShowShareBtn);
		call(bridge, "closeWeb");
		// closeWeb finishes the web screen.
		assertTrue(web.isFinishing());
	}

	/**
	 * Opens the web screen directly with the "url" and "title" extras.
	 */
	static CommonWebViewActivity openWeb(String url) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
		it.putExtra("url", url);
		it.putExtra("title", "web");
		return Screens.open(CommonWebViewActivity.class, it);
	}

	static String loaded(Activity web) {
		return Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	static Intent started(Activity from, Class<?> cls) {
		// Takes the next queued intent, so each call consumes one. If none is queued, getComponent
		// fails on null.
		Intent it = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Calls a method of the bridge object by name, as the page's script does. */
	static Object call(Object bridge, String name, Object... args) throws Exception {
		// getMethods lists only public methods, inherited ones included. The first method that
		// matches the name and the argument count is used, and getMethods returns them in no fixed
		// order.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				// Exceptions thrown by the bridge method arrive wrapped in
				// InvocationTargetException.
				return m.invoke(bridge, args);
			}
		}
		// Fails the test when no public method matches the name and the argument count.
		throw new AssertionError("no bridge method " + name);
	}
}
