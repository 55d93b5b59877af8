/*
 * Drives the login and logout screens under Robolectric against the test server behind
 * Screens.server(), then checks both the app's state in SysApplication and the server's Store.
 * Accounts are first registered straight on the server through AccountSteps. The test then clicks
 * and types on real activities. Where one screen returns a result to another, the test takes the
 * recorded request and replays the result by hand with receiveResult. The last test skips the
 * screens and posts forms with the app's httpHelper, reading only the errcode of each reply.
 */
package cn.melsarel.sns.account;

import static cn.melsarel.sns.account.AccountSteps.click;
import static cn.melsarel.sns.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Job 2: the drawer's "log in" opens LoginActivity; account and password log in; the app and the drawer show the user. */
	@Test
	public void logInFromTheDrawer() throws Exception {
		String email = AccountSteps.freshEmail();
		JSONObject made = AccountSteps.registerOnServer("豆豆爸爸", email, "secret1");
		// The server's registration reply nests the new id under userProfile. This id is what the
		// app's user id and the token's owner are compared with later.
		int userId = made.getJSONObject("userProfile").getInt("userId");
		// The two stub location properties are read back later: 31.2 must reach the server's user
		// record. The finally block clears both, so no later test inherits a location.
		System.setProperty("stub.location.lat", "31.2");
		System.setProperty("stub.location.lon", "121.5");
		try {
			Activity home = Screens.launchApp();
			TextView name = home.findViewById(R.id.navigation_name);
			click(home, R.id.navigation_name);
			Activity login = Screens.next(home);
			assertEquals(LoginActivity.class, login.getClass());
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(home); // the login screen covers home
			type(login, R.id.login_username_et, email);
			type(login, R.id.login_pwd_et, "secret1");
			click(login, R.id.login_ok_btn);
			// The login reply arrives asynchronously, so the test polls until LoginActivity
			// finishes itself, which happens only on success.
			Screens.waitFor(login::isFinishing);

			SysApplication app = SysApplication.getInstance();
			assertEquals(userId, app.getMyUserId());
			// The server's token map must link the token the app stored to this user, proving the
			// app kept the issued token. The Integer cast makes assertEquals compare two objects.
			assertEquals((Integer) userId, Screens.server().store().tokens.get(app.getAccessToken(false)));
			// the login broadcast reached the home screen, which sends the device's place for the user
			JSONObject user = Screens.server().store().users.get(userId);
			// The location upload follows the login broadcast rather than the click, so the test
			// polls for the field before checking it to within 0.01.
			Screens.waitFor(() -> user.has("latitude"));
			assertEquals(31.2, user.getDouble("latitude"), 0.01);

			// Robolectric records home's startActivityForResult but does not deliver the answer.
			// The test takes that request and feeds it LoginActivity's result code and intent, and
			// only that makes the drawer show the nickname.
			Intent asked = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
			Shadows.shadowOf(home).receiveResult(asked, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
			assertEquals("豆豆爸爸", name.getText().toString());
		} finally {
			System.clearProperty("stub.location.lat");
			System.clearProperty("stub.location.lon");
		}
	}

	/** Job 7 (log out): the drawer's user opens SetBabyActivity, whose menu logs out; the drawer is logged out again. */
	@Test
	public void logOutFromAccountInfo() throws Exception {
		JSONObject made = AccountSteps.registerOnServer("乐乐妈妈", AccountSteps.freshEmail(), "secret2");
		Activity home = Screens.launchApp();
		SysApplication app = SysApplication.getInstance();
		// Logs in through the app itself rather than the screens, with the sys register method and
		// the token the server returned.
		app.login(UserProfile.get(made.getJSONObject("userProfile"), UserProfile.class), made.getString("accessToken"),
				EnumType.RegisterMethod.sys);
		// Pausing and then resuming home would add a second receiver if home registered on every
		// resume, and the count check below would then see 2.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		// home listens once for the login broadcast, however often it resumes
		assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cn.melsarel.sns.CommonReceiver")).size());
		TextView name = home.findViewById(R.id.navigation_name);
		assertEquals("乐乐妈妈", name.getText().toString());

		click(home, R.id.navigation_name);
		// With a user logged in, the same drawer view opens SetBabyActivity instead of
		// LoginActivity.
		Activity account = Screens.next(home);
		assertEquals(SetBabyActivity.class, account.getClass());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		click(account, R.id.menuRight);
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = menu.getContentView().findViewById(R.id.title_pop_list);
		// The popup's list has no child views until laid out, so getChildAt(1) would be null
		// without this step.
		Screens.layout(account);
		items.performItemClick(items.getChildAt(1), 1, 1);
		Screens.pass(0);

		assertEquals(true, account.isFinishing());
		// After logout both getters return null even when passed true.
		assertNull(app.getMy(true));
		assertNull(app.getAccessToken(true));
		// Home only refreshes its drawer when it resumes, so the drawer text is checked after this
		// resume.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		Screens.pass(0);
		assertEquals("未登录，点击登录", name.getText().toString());
	}

	/** LoginActivity's own messages: empty fields, an unknown account (11004) and a wrong password (11005); nobody is logged in. */
	@Test
	public void loginErrorsShowTheAppsMessages() throws Exception {
		String email = AccountSteps.freshEmail();
		AccountSteps.registerOnServer("米粒", email, "secret3");
		// LoginActivity is opened on its own, so each outcome is judged only by its toasts and
		// whether it finishes.
		Activity login = Screens.open(LoginActivity.class, new Intent());
		// With both fields empty, the account check fires first. The password message appears only
		// after an account is typed.
		click(login, R.id.login_ok_btn);
		assertEquals("账户不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_et, email);
		click(login, R.id.login_ok_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// A registered address with a wrong password reaches the server, and the reply's toast
		// comes asynchronously, hence waitForToast.
		type(login, R.id.login_pwd_et, "wrong99");
		click(login, R.id.login_ok_btn);
		AccountSteps.waitForToast("\u5bc6\u7801\u4e0d\u5bf9");
		// Only the account is swapped for an unregistered one; the wrong password stays. The
		// unknown-account message is expected here.
		type(login, R.id.login_username_et, AccountSteps.freshEmail());
		click(login, R.id.login_ok_btn);
		AccountSteps.waitForToast("\u8be5\u8d26\u53f7\u4e0d\u5b58\u5728");
		assertFalse(login.isFinishing());
		assertNull(SysApplication.getInstance().getMy(true));
	}

	/** Paths under /m/l/ answer only to a valid access_token: none gives 10001, an unknown one 10003, the app's own after login 0. */
	@Test
	public void loggedInPathsNeedTheToken() throws Exception {
		JSONObject made = AccountSteps.registerOnServer("小满", AccountSteps.freshEmail(), "secret7");
		Map<String, String> form = new HashMap<String, String>();
		// An empty form carries no access_token.
		assertEquals(10001, errcode(Href.getBabyList(), form));
		// A nanoTime-based token was never issued, so it is unknown to the server.
		form.put("access_token", "t" + System.nanoTime());
		assertEquals(10003, errcode(Href.getBabyList(), form));
		SysApplication app = SysApplication.getInstance();
		app.login(UserProfile.get(made.getJSONObject("userProfile"), UserProfile.class), made.getString("accessToken"),
				EnumType.RegisterMethod.sys);
		// Reusing the same map, put replaces the made-up token with the app's own.
		form.put("access_token", app.getAccessToken(true));
		assertEquals(0, errcode(Href.getBabyList(), form));
	}

	/**
	 * Posts the form through httpHelper with the true flag and UTF-8 and parses the reply as JSON.
	 * getInt throws a JSONException if errcode is absent.
	 */
	private static int errcode(String url, Map<String, String> form) throws Exception {
		return new JSONObject(SysApplication.httpHelper.getHtml(url, form, true, "utf-8")).getInt("errcode");
	}
}
