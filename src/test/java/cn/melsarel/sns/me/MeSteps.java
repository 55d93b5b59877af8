package cn.melsarel.sns.me;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.view.fragment.XFragmentActivity;

/** Steps the tests of the unreached screens share: an account on the server, logged in as the app logs in. */
public final class MeSteps {
	private MeSteps() {
	}

	/** Registers name@example.com (with a baby born on babyBirthday, "yyyy-MM-dd") and logs the app in with the answer. */
	public static UserProfile login(String name, String babyBirthday) throws Exception {
		Screens.server();
		Href.setAccessToken(null); // Href keeps the token in a static field: start as a logout leaves it
		Map<String, String> p = new HashMap<String, String>();
		p.put("regWay", "0");
		p.put("email", name + "@example.com");
		p.put("passwd", "secret");
		p.put("nickName", name);
		p.put("babyNickName", name + "-baby");
		p.put("babyBirthDay", babyBirthday);
		JSONObject res = new JSONObject(post(Href.getRegister(), p));
		UserProfile me = UserProfile.get(res.getJSONObject("userProfile"), UserProfile.class);
		SysApplication.getInstance().login(me, res.getString("accessToken"), EnumType.RegisterMethod.sys);
		return me;
	}

	/** The first view of the class in the tree under root, depth first. */
	public static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = find(((ViewGroup) root).getChildAt(i), cls);
				if (v != null)
					return v;
			}
		return null;
	}

	/** A finger drag down the view from y0 to y1, as a pull to refresh. */
	public static void pullDown(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** The birthday as the app writes it, months before today. */
	public static String monthsAgo(int months) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -months);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** Holds the fragment in a FragmentActivity of the app, shown to the user as a pager page would be. */
	public static <F extends Fragment> F host(F fragment) {
		XFragmentActivity a = Robolectric.buildActivity(XFragmentActivity.class).setup().get();
		FrameLayout page = new FrameLayout(a);
		page.setId(View.generateViewId());
		a.setContentView(page);
		a.getSupportFragmentManager().beginTransaction().add(page.getId(), fragment).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		fragment.setUserVisibleHint(true);
		Screens.layout(a);
		return fragment;
	}

	/** A request of the app's own client, answered at once. */
	public static String post(String url, Map<String, String> params) {
		return SysApplication.httpHelper.getHtml(url, params, true, "utf-8");
	}
}
