package cn.melsarel.sns.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;

/** What the account tests share: fresh account names, an account made on the server, the fields of a screen. */
final class AccountSteps {
	private static int n;

	private AccountSteps() {
	}

	/** An e-mail address no test has used in this JVM. */
	static String freshEmail() {
		return "u" + System.nanoTime() + (n++) + "@kids.test";
	}

	/** An 11-digit mobile number no test has used in this JVM. */
	static String freshMobile() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + n++) % 100000000L);
	}

	/** Registers an e-mail account on the server as RegisterActivity does, and returns the answer. */
	static JSONObject registerOnServer(String nick, String email, String pwd) throws Exception {
		Screens.server();
		Map<String, String> m = new HashMap<String, String>();
		m.put("regWay", "0");
		m.put("nickName", nick);
		m.put("email", email);
		m.put("passwd", pwd);
		return new JSONObject(SysApplication.httpHelper.getHtml(Href.getRegister(), m, true, "utf-8"));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick())
			throw new AssertionError("nothing handles the click on " + a.getResources().getResourceEntryName(id));
		Screens.pass(0);
	}

	/** Waits for a toast with this text (the requests answer on other threads). */
	static void waitForToast(String text) {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
