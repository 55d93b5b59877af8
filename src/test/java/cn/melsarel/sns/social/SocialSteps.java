package cn.melsarel.sns.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;

/** Accounts for the friend, chat and message tests: registered on the server, signed in through the app's own login path. */
final class SocialSteps {
	private static int seq;

	/** A registered account: its userId, nick name and token. */
	static final class Account {
		final int id;
		final String nick;
		final String token;
		final String auth;

		Account(String auth) throws Exception {
			JSONObject o = new JSONObject(auth);
			this.auth = auth;
			token = o.getString("accessToken");
			id = o.getJSONObject("userProfile").getInt("userId");
			nick = o.getJSONObject("userProfile").getString("nickName");
		}
	}

	private SocialSteps() {
	}

	/** Registers a fresh e-mail account with the given nick name on the server. */
	static Account register(String nick) throws Exception {
		// Each Robolectric sandbox (one per configuration) has its own Screens and so its own server, while the proxy
		// settings are the JVM's: point them at this sandbox's server, the one the test reads back.
		System.setProperty("http.proxyPort", String.valueOf(Screens.server().port()));
		String mail = "u" + System.nanoTime() + "_" + (++seq) + "@mail.example";
		Map<String, String> m = new HashMap<String, String>();
		m.put("regWay", "0");
		m.put("email", mail);
		m.put("passwd", "secret1");
		m.put("nickName", nick);
		m.put("babyNickName", nick + "宝宝");
		return new Account(SysApplication.httpHelper.getHtml(Href.getRegister(), m, true, "utf-8"));
	}

	/** Signs the app out of whoever is signed in and in as the account, as a login reply does. */
	static void loginAs(Account a) throws Exception {
		SysApplication app = SysApplication.getInstance();
		app.logout();
		JSONObject o = new JSONObject(a.auth);
		app.login(UserProfile.get(o.getJSONObject("userProfile"), UserProfile.class), a.token, EnumType.RegisterMethod.sys);
		app.getCommonDB().syncUserProfile(a.id, a.auth);
	}

	/** A request of one account to the server, outside the app: path with its query, token added. */
	static JSONObject call(Account a, String pathAndQuery) throws Exception {
		String url = Href.rootPath + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "access_token=" + a.token;
		return new JSONObject(SysApplication.httpHelper.getHtml(url, null, true, "utf-8"));
	}

	/**
	 * Opens the screen as Screens.open does, but holds the server's answers until the window is up, as a real network's
	 * latency would: the lists built in code (CommonViewGroup) add their first rows only once attached.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent it) {
		synchronized (Screens.server().store()) {
			return Screens.open(cls, it);
		}
	}

	/** The screen the activity last started, opened as {@link #open} does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent it = Shadows.shadowOf(from).getNextStartedActivity();
		if (it == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		return open((Class<T>) Class.forName(it.getComponent().getClassName()), it);
	}

	/** The first view of the class under root, depth first (screens that build their lists in code). */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), cls);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Every text shown under root (visible TextViews), joined by newlines. */
	static String texts(View root) {
		StringBuilder b = new StringBuilder();
		collect(root, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	/** The row (child of the list built in code) that shows the text. */
	static View row(ViewGroup rows, String text) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (texts(rows.getChildAt(i)).contains(text))
				return rows.getChildAt(i);
		throw new AssertionError("no row with " + text + " in " + texts(rows));
	}

	/** The intent of the screen the activity started last, taken off the record. */
	static Intent started(Activity a) {
		Intent it = Shadows.shadowOf(a).getNextStartedActivity();
		if (it == null)
			throw new AssertionError(a.getClass().getSimpleName() + " started no activity");
		return it;
	}

	/** Picks the row of the pop-up menu the screen showed last (ActionShowPopMenu). */
	static void popMenu(String title) {
		PopupWindow w = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choose(find(w.getContentView(), ListView.class), title);
	}

	/** Picks the list row that shows the text, as a tap on it would. */
	static void choose(ListView l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (texts(row).contains(text)) {
				l.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no list row " + text);
	}

	/** a asks b for friendship and b accepts, both through the server. */
	static void befriend(Account a, Account b) throws Exception {
		call(a, "/m/l/friend/apply?friendId=" + b.id);
		call(b, "/m/l/friend/accept_apply?friendId=" + a.id);
	}
}
