package cn.melsarel.sns.organize;

import java.util.HashMap;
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

	/** Hands an account's answer to the app's login path, as ActionLoginBase does after /m/login. */
	static int login(JSONObject acc) throws Exception {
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
}
