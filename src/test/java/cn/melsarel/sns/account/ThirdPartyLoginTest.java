/*
 * Covers login through third-party accounts, each driven by a stub system property naming the
 * account to use (stub.wx.account, stub.qq.account, stub.weibo.account). The tests tap the login
 * icons and follow the screens that result, whether straight back as logged in, on to
 * RegisterActivity, or to a cancel message. They then read the server's Store to see what was
 * created. user() scans the stored users for a field value. Every property is cleared after each
 * test, so an account set in one test never reaches another.
 */
package cn.melsarel.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.babyinfo.BabyActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.login.RegisterActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	@Before
	public void freshStart() {
		AccountSteps.freshStart();
	}

	@After
	public void signOutOfStandIns() {
		System.clearProperty("stub.wx.account");
		System.clearProperty("stub.qq.account");
		System.clearProperty("stub.weibo.account");
	}

	private static LoginActivity loginScreen() {
		// Calls Screens.server() before opening the screen, since every test here reaches the
		// server through it.
		Screens.server();
		return Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	private static JSONObject user(String key, String value) {
		Store s = Screens.server().store();
		// Locks the store while iterating because the server writes it too. Returns the first user
		// whose field equals value, or null.
		synchronized (s) {
			for (JSONObject u : s.users.values())
				if (value.equals(u.optString(key)))
					return u;
		}
		return null;
	}

	/** A WeChat account the server doesn't know: code → token → profile → 11004 → baby details → registered, on to the baby wizard. */
	@Test
	public void weChatNewAccountRegistersThroughBabyDetails() throws Exception {
		// The server's record reuses this string: the account is stored as "u" plus it, the open
		// id as "o" plus it, and the nickname as the string itself.
		String account = "wx" + System.nanoTime();
		System.setProperty("stub.wx.account", account);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_img_wx).performClick();
		Screens.pass(10);
		Screens.next(login); // WeChat's answer comes back through WXEntryActivity
		Screens.waitFor(login::isFinishing);
		RegisterActivity reg = Screens.next(login);
		// RegisterActivity is told through a serializable extra that this registration came by the
		// weixin method.
		assertEquals(EnumType.RegisterMethod.weixin, reg.getIntent().getSerializableExtra(EnumType.RegisterMethod.UUID()));
		((EditText) reg.findViewById(R.id.register_baby_username_et)).setText("Doudou");
		reg.findViewById(R.id.register_baby_birthday_tv).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 2020, 4, 6 is 6 May. The server stores it as
		// "2020-5-6", as asserted below.
		date.updateDate(2020, 4, 6);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Screens.pass(10);
		reg.findViewById(R.id.register_ok_btn).performClick();
		Screens.waitFor(reg::isFinishing);
		assertTrue(Screens.next(reg) instanceof BabyActivity);

		JSONObject u = user("thirdPlatformAccount", "u" + account);
		// This path registers with regWay 3; the QQ account in the later test is made with regWay
		// 2.
		assertEquals(3, u.getInt("regWay"));
		assertEquals("o" + account, u.getString("wxOpenId"));
		assertEquals(account, u.getString("nickName"));
		assertEquals(u.getInt("userId"), SysApplication.getInstance().getMyUserId());
		Store s = Screens.server().store();
		// Finds the baby whose userId matches the new user. get() throws if registration made no
		// baby.
		JSONObject baby = s.babies.values().stream().filter(b -> b.optInt("userId") == u.optInt("userId")).findFirst().get();
		assertEquals("Doudou", baby.getString("babyNickname"));
		assertEquals("2020-5-6", baby.getString("babyBirthday"));
	}

	/** A login code that another app broadcasts under the same action is not taken: no token exchange, no login. */
	@Test
	public void loginCodeBroadcastByAnotherAppIsIgnored() throws Exception {
		String account = "wx" + System.nanoTime();
		System.setProperty("stub.wx.account", account);
		LoginActivity login = loginScreen();
		// Sends the code from the application context under the app's own WeChat action, outside
		// the sign-in the login screen started.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.BroadReceiverActionWXLogin).putExtra("code", account));
		// Nothing happens to wait for, so the test keeps the loop turning for three seconds and
		// then checks that nothing started or finished.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Screens.pass(20);
			Thread.sleep(20);
		}
		assertFalse(login.isFinishing());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	/** loginWay picks the account: a QQ or Weibo account the server knows logs straight in; an unknown one goes to registration. */
	@Test
	public void knownAccountsLogInAndUnknownOnesRegister() throws Exception {
		// The QQ id is registered on the server below; the Weibo id is never registered, so it
		// must go to registration.
		String qq = "QQ" + System.nanoTime(), wb = String.valueOf(System.nanoTime());
		Map<String, String> form = new HashMap<>();
		form.put("regWay", "2");
		form.put("thirdPlatformAccount", qq);
		form.put("nickName", "Qiqi");
		// The returned screen is not used; the call only makes the server reachable before
		// httpHelper posts to it.
		loginScreen();
		String res = SysApplication.httpHelper.getHtml(Href.getRegister(), form, true, "utf-8");
		int qqUser = new JSONObject(res).getJSONObject("userProfile").getInt("userId");

		System.setProperty("stub.qq.account", qq);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_img_qq).performClick();
		Screens.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(login).getResultCode());
		assertEquals(qqUser, SysApplication.getInstance().getMyUserId());
		// Logging straight in starts no further screen from LoginActivity.
		assertNull(AccountSteps.started(login));

		// Logs out between the two parts so the Weibo attempt starts with no user.
		SysApplication.getInstance().logout();
		System.setProperty("stub.weibo.account", wb);
		LoginActivity again = loginScreen();
		again.findViewById(R.id.login_img_sina).performClick();
		Screens.waitFor(again::isFinishing);
		Intent next = AccountSteps.started(again);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// The unknown Weibo account goes on to RegisterActivity with the sina method and logs
		// nobody in.
		assertEquals(EnumType.RegisterMethod.sina, next.getSerializableExtra(EnumType.RegisterMethod.UUID()));
		assertEquals(0, SysApplication.getInstance().getMyUserId());
	}

	/** Signing in cancelled in WeChat or QQ: the app says so, stays on the login page and nobody is logged in. */
	@Test
	public void cancelledSignInLeavesUserLoggedOut() throws Exception {
		// No stub account property is set in this test, and both sign-ins come back cancelled.
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_img_wx).performClick();
		Screens.pass(10);
		// Takes the screen the WeChat path starts, which returns the cancel to LoginActivity.
		Screens.next(login);
		Screens.pass(10);
		assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login_img_qq).performClick();
		Screens.pass(10);
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(0, SysApplication.getInstance().getMyUserId());
	}
}
