package cn.melsarel.sns.account;

import static cn.melsarel.sns.account.AccountSteps.click;
import static cn.melsarel.sns.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Job 2: the drawer's "log in" opens LoginActivity; account and password log in; the app and the drawer show the user. */
	@Test
	public void logInFromTheDrawer() throws Exception {
		String email = AccountSteps.freshEmail();
		JSONObject made = AccountSteps.registerOnServer("豆豆爸爸", email, "secret1");
		int userId = made.getJSONObject("userProfile").getInt("userId");
		System.setProperty("stub.location.lat", "31.2");
		System.setProperty("stub.location.lon", "121.5");
		try {
			Activity home = Screens.launchApp();
			TextView name = home.findViewById(R.id.navigation_name);
			click(home, R.id.navigation_name);
			Activity login = Screens.next(home);
			assertEquals(LoginActivity.class, login.getClass());
			type(login, R.id.login_username_et, email);
			type(login, R.id.login_pwd_et, "secret1");
			click(login, R.id.login_ok_btn);
			Screens.waitFor(login::isFinishing);

			SysApplication app = SysApplication.getInstance();
			assertEquals(userId, app.getMyUserId());
			assertEquals((Integer) userId, Screens.server().store().tokens.get(app.getAccessToken(false)));
			// the login broadcast reached the home screen, which sends the device's place for the user
			JSONObject user = Screens.server().store().users.get(userId);
			Screens.waitFor(() -> user.has("latitude"));
			assertEquals(31.2, user.getDouble("latitude"), 0.01);

			Intent asked = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
			Shadows.shadowOf(home).receiveResult(asked, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
			assertEquals("豆豆爸爸", name.getText().toString());
		} finally {
			System.clearProperty("stub.location.lat");
			System.clearProperty("stub.location.lon");
		}
	}
}
