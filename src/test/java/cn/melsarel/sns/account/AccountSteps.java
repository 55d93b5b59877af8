package cn.melsarel.sns.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import cn.belvotra.widget.date.datepicker.DatePicker;
import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;

/** What the account tests share: fresh account names, accounts made on the server (and logged in as the app's login does), and the steps of its screens. */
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
	static SetBabyActivity accountInfo() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SetBabyActivity.class);
		it.putExtra("headImgLocal", new int[] { 20, 60 });
		it.putExtra("headImgSize", 80);
		it.putExtra("come", 61);
		return Screens.open(SetBabyActivity.class, it);
	}

	/** A baby's name row: its dialog, typed in, confirmed. */
	static void babyName(Activity a, String name) {
		a.findViewById(R.id.babyinfo_wrap_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		editIn(d.getWindow().getDecorView()).setText(name);
		d.findViewById(R.id.dialog_confirm_ok_btn).performClick();
	}

	/** A baby's birthday row: its date dialog, set (month from 0), confirmed. */
	static void babyBirthday(Activity a, int year, int month, int day) {
		a.findViewById(R.id.babyinfo_wrap_birthday).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(year, month, day);
		date.findViewById(R.id.btn_datetime_sure).performClick();
	}

	static EditText editIn(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editIn(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/** A photo in the device's (mounted) storage, as the gallery would hand it over. */
	static File photo(int w, int h) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(200, 120, 40));
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Hands {@code from} the answer of the activity it last started for a result. */
	static void answer(Activity from, int resultCode, Intent data) {
		Intent asked = Shadows.shadowOf(from).getNextStartedActivity();
		Shadows.shadowOf(from).receiveResult(asked, resultCode, data);
	}

	/** Hands the caller the result that the activity it started finished with. */
	static void relay(Activity caller, Activity callee) {
		Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
				Shadows.shadowOf(callee).getResultIntent());
	}

	/** The first TextView under v showing exactly that text, or null. */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Clicks the row (the nearest clickable view around the label) that shows this string resource. */
	static void tapRow(Activity a, int label) {
		View v = find(a.getWindow().getDecorView(), a.getString(label));
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The intent of the activity that {@code from} last started, or null. */
	static Intent started(Activity from) {
		return Shadows.shadowOf(from).peekNextStartedActivity();
	}
}
