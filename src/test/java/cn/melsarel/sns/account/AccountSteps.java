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

	/** Opens the account info page as the drawer's head image does. */
	static cn.melsarel.sns.activity.babyinfo.SetBabyActivity accountInfo() {
		Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.melsarel.sns.activity.babyinfo.SetBabyActivity.class);
		it.putExtra("headImgLocal", new int[] { 20, 60 });
		it.putExtra("headImgSize", 80);
		it.putExtra("come", 61);
		return Screens.open(cn.melsarel.sns.activity.babyinfo.SetBabyActivity.class, it);
	}

	/** A photo in the device's (mounted) storage, as the gallery would hand it over. */
	static java.io.File photo(int w, int h) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		bm.eraseColor(android.graphics.Color.rgb(200, 120, 40));
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".png");
		f.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Hands {@code from} the answer of the activity it last started for a result. */
	static void answer(Activity from, int resultCode, Intent data) {
		Intent asked = Shadows.shadowOf(from).getNextStartedActivity();
		Shadows.shadowOf(from).receiveResult(asked, resultCode, data);
	}

	/** Runs a started activity that answers with a result to its caller, and hands that answer back. */
	static void relay(Activity caller, Activity callee) {
		Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
				Shadows.shadowOf(callee).getResultIntent());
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

	/** Clicks the row (the nearest clickable view around the label) that shows this string resource. */
	static void tapRow(Activity a, int label) {
		android.view.View v = find(a.getWindow().getDecorView(), a.getString(label));
		while (!v.isClickable())
			v = (android.view.View) v.getParent();
		v.performClick();
	}

	/** The intent of the activity that {@code from} last started, or null. */
	static Intent started(Activity from) {
		return Shadows.shadowOf(from).peekNextStartedActivity();
	}
}
