/*
 * Follows the account info flow against the replacement server. A freshly registered user is
 * logged in, and the drawer header opens SetBabyActivity, which must list the baby registered with
 * that user. The first item of its right-hand menu must then finish the page, reset the user id to
 * 0 and start LoginActivity.
 */
package cn.melsarel.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.receiver.CommonReceiver;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
	/**
	 * Starts signed out, since the app's static login state survives from one test to the next.
	 */
	@Before
	public void freshStart() {
		AccountSteps.freshStart();
	}

	/** Drawer header → account info lists the user's babies from the server; the menu's "switch user" logs out and opens the login page. */
	@Test
	public void accountInfoListsBabiesAndSwitchesUser() throws Exception {
		Activity home = Screens.launchApp();
		AccountSteps.loggedIn("Nana");
		// Home was launched before the login, so the login broadcast is sent to it; pass(100) then
		// runs what that posted.
		CommonReceiver.sendBroadcastForLogin(home);
		Screens.pass(100);
		home.findViewById(R.id.navigation_haed).performClick();
		SetBabyActivity info = Screens.next(home);
		// NanaJr is the baby name loggedIn registers (nick plus Jr), which the page loads in the
		// background.
		Screens.waitFor(() -> AccountSteps.find(info.getWindow().getDecorView(), "NanaJr") != null);

		info.findViewById(R.id.menuRight).performClick();
		// The menu is a PopupWindow, so it is reached through the application shadow, not the
		// activity's views.
		PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.title_pop_list);
		Screens.layout(info);
		// The popup's list gets no window layout here, so it is measured and laid out by hand;
		// without this getChildAt(0) would be null.
		items.measure(0, 0);
		items.layout(0, 0, 300, 400);
		items.performItemClick(items.getChildAt(0), 0, 0);
		Screens.pass(10);
		assertTrue(info.isFinishing());
		assertEquals(0, SysApplication.getInstance().getMyUserId());
		assertEquals(LoginActivity.class.getName(), AccountSteps.started(info).getComponent().getClassName());
	}
}
