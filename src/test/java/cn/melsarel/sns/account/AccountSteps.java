package cn.melsarel.sns.account;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;

/** What the account tests share: an account registered on the server and logged in as the app's login does. */
final class AccountSteps {
	private AccountSteps() {
	}

	/**
	 * The app keeps the signed-in user and token in static fields, which outlive Robolectric's
	 * per-test reset; start each test signed out, as a fresh process would.
	 */
	static void freshStart() {
		SysApplication.getInstance().logout2();
	}

	/** Registers a fresh e-mail account (with one baby) on the server and logs the app in with it; returns the user id. */
	static int loggedIn(String nick) throws Exception {
		Screens.server();
		Map<String, String> form = new HashMap<>();
		form.put("regWay", "0");
		form.put("nickName", nick);
		form.put("passwd", "secret1");
		form.put("email", nick.toLowerCase() + System.nanoTime() + "@example.com");
		form.put("babyNickName", nick + "Jr");
		form.put("babyBirthDay", "2021-3-4");
		form.put("babySex", "1");
		String res = SysApplication.httpHelper.getHtml(Href.getRegister(), form, true, "utf-8");
		JSONObject auth = new JSONObject(res);
		UserProfile me = UserProfile.get(auth.getJSONObject("userProfile"));
		SysApplication.getInstance().login(me, auth.getString("accessToken"), EnumType.RegisterMethod.sys);
		SysApplication.getInstance().getCommonDB().syncUserProfile(me.userId, res);
		return me.userId;
	}

	/** The first TextView under v showing exactly that text, or null. */
	static android.widget.TextView find(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			return (android.widget.TextView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.TextView t = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The intent of the activity that {@code from} last started, or null. */
	static Intent started(Activity from) {
		return Shadows.shadowOf(from).peekNextStartedActivity();
	}
}
