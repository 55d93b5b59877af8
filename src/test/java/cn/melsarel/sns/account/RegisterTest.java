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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.babyinfo.BabyActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.login.PhoneVerifyActivity;
import cn.melsarel.sns.activity.login.RegisterActivity;
import cn.melsarel.sns.config.EnumType;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Job 4 by mobile: LoginActivity → RegisterActivity; the number is confirmed, the server's code arrives
	 * by SMS in PhoneVerifyActivity, and the account is made, kept by the app, and BabyActivity follows.
	 */
	@Test
	public void registerByMobileWithTheSmsCode() throws Exception {
		Screens.server();
		String mobile = AccountSteps.freshMobile();
		Activity login = Screens.open(LoginActivity.class, new Intent());
		click(login, R.id.login_register_tv);
		Activity register = Screens.next(login);
		assertEquals(RegisterActivity.class, register.getClass());
		Activity verify = askForCode(register, "朵朵妈妈", mobile, "secret4");

		smsArrives(verify, "[宝宝爱]验证码" + BackendServer.lastCode(mobile) + "，十分钟内有效");
		assertEquals(BackendServer.lastCode(mobile), ((TextView) verify.findViewById(R.id.phone_verify_edit)).getText().toString());
		click(verify, R.id.phone_verify_btn);
		Activity baby = returnCode(register, verify);
		assertEquals(BabyActivity.class, baby.getClass());

		SysApplication app = SysApplication.getInstance();
		JSONObject user = Screens.server().store().users.get(app.getMy(true).userId);
		assertEquals(mobile, user.getString("mobile"));
		assertEquals("朵朵妈妈", user.getString("nickName"));
		assertEquals((Integer) user.getInt("userId"), Screens.server().store().tokens.get(app.getAccessToken(true)));
	}

	/** By e-mail: an empty nickname is refused on the screen; a fresh e-mail registers; the same e-mail again is taken. */
	@Test
	public void registerByEmailOnceOnly() throws Exception {
		Screens.server();
		String email = AccountSteps.freshEmail();
		Activity register = openRegister();
		type(register, R.id.register_email_et, email);
		type(register, R.id.register_pwd_et, "secret5");
		click(register, R.id.register_ok_btn);
		assertEquals("昵称不能为空，昵称可方便好友查找", ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_username_et, "小米");
		click(register, R.id.register_ok_btn);
		Screens.waitFor(register::isFinishing);
		assertEquals(BabyActivity.class, Screens.next(register).getClass());
		JSONObject user = Screens.server().store().users.get(SysApplication.getInstance().getMy(true).userId);
		assertEquals(email, user.getString("email"));

		Activity again = openRegister();
		type(again, R.id.register_username_et, "小米二号");
		type(again, R.id.register_email_et, email);
		type(again, R.id.register_pwd_et, "secret5");
		click(again, R.id.register_ok_btn);
		AccountSteps.waitForToast("邮箱已经被注册了");
		assertFalse(again.isFinishing());
	}

	/** A wrong SMS code is refused by the server and RegisterActivity says so; no account is made. */
	@Test
	public void wrongSmsCodeMakesNoAccount() throws Exception {
		Screens.server();
		String mobile = AccountSteps.freshMobile();
		Activity register = openRegister();
		Activity verify = askForCode(register, "错码", mobile, "secret6");
		String code = BackendServer.lastCode(mobile);
		type(verify, R.id.phone_verify_edit, code.equals("123456") ? "654321" : "123456");
		click(verify, R.id.phone_verify_btn);
		returnCode(register, verify);
		AccountSteps.waitForToast("验证码出错");
		assertFalse(register.isFinishing());
		assertNull(SysApplication.getInstance().getMy(true));
		for (JSONObject u : Screens.server().store().users.values())
			assertFalse(mobile.equals(u.optString("mobile")));
	}

	private static Activity openRegister() {
		return Screens.open(RegisterActivity.class,
				new Intent().putExtra(EnumType.RegisterMethod.UUID(), EnumType.RegisterMethod.sys));
	}

	/** Fills the form with a mobile number, confirms it in the app's dialog, and opens the code screen it starts. */
	private static Activity askForCode(Activity register, String nick, String mobile, String pwd) throws Exception {
		type(register, R.id.register_username_et, nick);
		type(register, R.id.register_email_et, mobile);
		type(register, R.id.register_pwd_et, pwd);
		click(register, R.id.register_ok_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		Screens.waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivity() != null);
		Activity verify = Screens.next(register);
		assertEquals(PhoneVerifyActivity.class, verify.getClass());
		return verify;
	}

	/** PhoneVerifyActivity has finished with its result: hands it to RegisterActivity as the system would, and waits for the next screen. */
	private static Activity returnCode(Activity register, Activity verify) throws Exception {
		assertEquals(true, verify.isFinishing());
		Intent asked = Shadows.shadowOf(register).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(register).receiveResult(asked, Shadows.shadowOf(verify).getResultCode(), Shadows.shadowOf(verify).getResultIntent());
		Screens.waitFor(() -> register.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return register.isFinishing() ? Screens.next(register) : null;
	}

	/** Delivers a text message as the system does: an SMS_RECEIVED broadcast carrying its GSM PDU. */
	private static void smsArrives(Activity to, String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[]{deliverPdu("10690000", text)});
		sms.putExtra("format", "3gpp");
		to.sendBroadcast(sms);
		Screens.pass(0);
	}

	/** A GSM SMS-DELIVER PDU in UCS-2 from a national number. */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // no service centre
		o.write(0x04); // SMS-DELIVER, no more messages
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int lo = from.charAt(i) - '0', hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			o.write(hi << 4 | lo);
		}
		o.write(0); // protocol
		o.write(0x08); // UCS-2
		o.write(new byte[]{0x62, 0x21, 0x51, 0x00, 0x00, 0x00, 0x23}, 0, 7); // time stamp
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		o.write(body.length);
		o.write(body, 0, body.length);
		return o.toByteArray();
	}
}
