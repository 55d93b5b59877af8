package cn.melsarel.sns.organize;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;

/** What the activity tests share: accounts on the server, logging the app in, and direct calls as another account. */
final class OrganizeSteps {
	private static int n;

	private OrganizeSteps() {
	}

	/** Registers a fresh account with one baby; returns the server's answer (accessToken, userProfile). */
	static JSONObject account(String nick) throws Exception {
		Screens.server();
		String mail = nick + (++n) + "_" + System.nanoTime() + "@example.com";
		return new JSONObject(SysApplication.httpHelper.getHtml(Href.getRegister(), map("regWay", "0", "email", mail,
				"passwd", "secret", "nickName", nick, "babyNickName", nick + "宝", "babySex", "1", "babyBirthDay", "2012-3-4"), true, "utf-8"));
	}

	/** Hands an account's answer to the app's login path, as ActionLoginBase does after /m/login (logging out whoever was in). */
	static int login(JSONObject acc) throws Exception {
		if (SysApplication.getInstance().getMy(false) != null)
			SysApplication.getInstance().logout();
		UserProfile p = UserProfile.get(acc.getJSONObject("userProfile"), UserProfile.class);
		SysApplication.getInstance().login(p, acc.getString("accessToken"), EnumType.RegisterMethod.sys);
		SysApplication.getInstance().getCommonDB().syncUserProfile(p.userId, acc.toString());
		return p.userId;
	}

	static int id(JSONObject acc) throws Exception {
		return acc.getJSONObject("userProfile").getInt("userId");
	}

	/** A request to the server as the account (no app screen involved), for what another user does. */
	static JSONObject call(JSONObject acc, String url, String... kv) throws Exception {
		Map<String, String> m = map(kv);
		if (acc != null)
			m.put("access_token", acc.getString("accessToken"));
		return new JSONObject(SysApplication.httpHelper.getHtml(url, m, true, "utf-8"));
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** Sets the stand-in device position (GCJ-02). */
	static void at(double lat, double lon) {
		System.setProperty("stub.location.lat", String.valueOf(lat));
		System.setProperty("stub.location.lon", String.valueOf(lon));
	}

	/** The n-th view of the class in the tree, depth first. */
	@SuppressWarnings("unchecked")
	static <T> T find(View root, Class<T> cls, int n) {
		List<View> out = new ArrayList<View>();
		all(root, cls, out);
		return n < out.size() ? (T) out.get(n) : null;
	}

	private static void all(View v, Class<?> cls, List<View> out) {
		if (cls.isInstance(v))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all(((ViewGroup) v).getChildAt(i), cls, out);
	}

	/** Lays a dialog's window out at the phone's width. */
	static View layout(Dialog d) {
		View root = d.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 480, root.getMeasuredHeight());
		return root;
	}

	/** Drags a range bar's thumb (0 = lower, 1 = upper, at the ends) to a fraction of its track. */
	static void dragX(View bar, int thumb, float to) {
		float pad, w = bar.getWidth(), from = thumb == 0 ? 0 : 1;
		try { // the thumbs sit at padding + fraction * (width - 2 padding)
			java.lang.reflect.Field f = bar.getClass().getDeclaredField("padding");
			f.setAccessible(true);
			pad = f.getFloat(bar);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		float x0 = pad + from * (w - 2 * pad), x1 = pad + to * (w - 2 * pad), y = bar.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** The stand-in map view of a map screen. */
	static View mapView(Activity a) {
		return find(Screens.layout(a), com.amap.api.maps2d.MapView.class, 0);
	}

	/** A finger held still on the view until the long-press timeout passes. */
	static void longPress(View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Screens.pass(1500);
		long u = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, x, y, 0));
		Screens.pass(100);
	}

	/** A short tap on the view. */
	static void tap(View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.pass(400);
	}

	/** Every view of the class in the tree, depth first. */
	@SuppressWarnings("unchecked")
	static <T> List<T> all(View root, Class<T> cls) {
		List<View> out = new ArrayList<View>();
		all(root, cls, out);
		return (List<T>) out;
	}

	/** The shown view with the id (fragments of a pager share ids). */
	static View visible(Activity a, int id) {
		for (View v : all(Screens.layout(a), View.class))
			if (v.getId() == id && v.isShown())
				return v;
		return null;
	}

	/** The shown button (or text) of a dialog with the label. */
	static View button(Dialog d, String label) {
		for (android.widget.TextView t : all(layout(d), android.widget.TextView.class))
			if (label.equals(t.getText().toString()))
				return t;
		return null;
	}

	/** The list of the pop-up menu (ActionShowPopMenu) on screen. */
	@SuppressWarnings("unchecked")
	static android.widget.ListView popupMenu() throws Exception {
		Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field f = g.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> roots = new ArrayList<View>((List<View>) f.get(g));
		for (int i = roots.size() - 1; i >= 0; i--) {
			View menu = roots.get(i).findViewById(cn.melsarel.sns.R.id.title_pop_list);
			if (menu != null)
				return (android.widget.ListView) menu;
		}
		throw new AssertionError("no pop-up menu");
	}

	/** Picks a row of the pop-up menu on screen, as a finger would. */
	static void popupPick(int position) throws Exception {
		popupMenu().performItemClick(null, position, position);
		Screens.pass(100);
	}
}
