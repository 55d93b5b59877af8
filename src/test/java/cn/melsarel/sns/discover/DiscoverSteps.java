package cn.melsarel.sns.discover;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.config.EnumType;

/** What the discovery tests share: a fresh account logged in as the app logs in, and list clicks. */
final class DiscoverSteps {
	private static int seq;

	private DiscoverSteps() {
	}

	/** Registers a fresh e-mail account on the server and hands the answer to the app's own login. Returns its userId. */
	static int login() throws Exception {
		Screens.server();
		Map<String, String> p = new HashMap<String, String>();
		String mail = "discover" + System.nanoTime() + (++seq) + "@example.com";
		p.put("regWay", "0");
		p.put("nickName", "家长" + seq);
		p.put("email", mail);
		p.put("passwd", "secret1");
		p.put("babyNickName", "豆豆");
		p.put("babyBirthDay", "2012-5-1");
		p.put("babySex", "1");
		String res = SysApplication.httpHelper.getHtml(Href.getRegister(), p, true, "utf-8");
		JSONObject o = new JSONObject(res);
		UserProfile u = UserProfile.get(o.getJSONObject("userProfile"), UserProfile.class);
		// whoever was logged in before (in this process) logs out first, as "switch user" does
		SysApplication.getInstance().logout();
		SysApplication.getInstance().login(u, o.getString("accessToken"), EnumType.RegisterMethod.sys);
		return u.userId;
	}

	/** Clicks the adapter row whose item satisfies the test, as a tap on it would. */
	static void clickItem(ListView list, java.util.function.Predicate<Object> which) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) != null && which.test(a.getItem(i))) {
				View v = a.getView(i, null, list);
				list.performItemClick(v, i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	/** Screens.waitFor for a condition on the server's store, whose reads may throw. */
	static void until(java.util.concurrent.Callable<Boolean> c) {
		Screens.waitFor(() -> {
			try {
				return c.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The views under root whose tag is of the class (the item views of the app's CommonViewGroup lists). */
	static java.util.List<View> tagged(View root, Class<?> cls) {
		java.util.List<View> out = new java.util.ArrayList<View>();
		if (cls.isInstance(root.getTag()))
			out.add(root);
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				out.addAll(tagged(((android.view.ViewGroup) root).getChildAt(i), cls));
		return out;
	}

	/** The rows of the list's own data, without header and footer views. */
	static int rows(AdapterView<?> list) {
		if (list.getAdapter() == null)
			return 0;
		int n = list.getAdapter().getCount();
		if (list instanceof ListView)
			n -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
		return n;
	}
}
