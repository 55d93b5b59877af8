// Stand-in for WeChat's OAuth sign-in service, the two https addresses the app asks after a
// WeChat sign-in (Href.getWXloginToken, Href.getWXloginInfo):
//   https://api.weixin.qq.com/sns/oauth2/access_token?appid&secret&code&grant_type
//   https://api.weixin.qq.com/sns/userinfo?access_token&openid
// The app's HttpURLConnection would reach them through a CONNECT tunnel, which the replacement
// backend (a proxy-form HTTP server) cannot serve, so WXAPIFactory.createWXAPI installs this as
// the JVM's ResponseCache: HttpURLConnection asks it before connecting, and it answers those two
// addresses itself; any other address goes to the network as usual, and nothing is cached.
// It signs in the account that stub.wx.account names (the code WXAPIFactory hands out is that
// account): code -> a new access token, openid "o" + account, unionid "u" + account; the profile
// reads stub.wx.nickname (default: the account), stub.wx.sex (0 unknown, 1 male, 2 female;
// default 0) and stub.wx.headimgurl (default ""). Errors as WeChat reports them: 40029 invalid
// code, 40001 invalid access token, 40003 invalid openid.
package com.tencent.mm.sdk.openapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class OAuthService extends ResponseCache {
	private static final String HOST = "api.weixin.qq.com";
	/** access token -> account */
	private final Map<String, String> tokens = new HashMap<String, String>();

	static synchronized void install() {
		if (!(ResponseCache.getDefault() instanceof OAuthService)) {
			ResponseCache.setDefault(new OAuthService());
		}
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		if (!HOST.equalsIgnoreCase(uri.getHost()) || !"GET".equals(method)) {
			return null;
		}
		try {
			Map<String, String> q = query(uri.getRawQuery());
			if ("/sns/oauth2/access_token".equals(uri.getPath())) {
				return answer(token(q.get("code")));
			}
			if ("/sns/userinfo".equals(uri.getPath())) {
				return answer(userInfo(q.get("access_token"), q.get("openid")));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	@Override
	public CacheRequest put(URI uri, URLConnection conn) {
		return null;
	}

	private synchronized JSONObject token(String code) throws JSONException {
		String account = System.getProperty("stub.wx.account");
		if (code == null || account == null || !code.equals(account.trim())) {
			return error(40029, "invalid code");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, code);
		return new JSONObject().put("access_token", token).put("expires_in", 7200)
				.put("refresh_token", UUID.randomUUID().toString().replace("-", "")).put("openid", "o" + code)
				.put("scope", "snsapi_userinfo").put("unionid", "u" + code);
	}

	private synchronized JSONObject userInfo(String token, String openid) throws JSONException {
		String account = token == null ? null : tokens.get(token);
		if (account == null) {
			return error(40001, "invalid credential, access_token is invalid or not latest");
		}
		if (!("o" + account).equals(openid)) {
			return error(40003, "invalid openid");
		}
		return new JSONObject().put("openid", openid)
				.put("nickname", System.getProperty("stub.wx.nickname", account))
				.put("sex", Integer.parseInt(System.getProperty("stub.wx.sex", "0")))
				.put("province", "").put("city", "").put("country", "CN")
				.put("headimgurl", System.getProperty("stub.wx.headimgurl", ""))
				.put("privilege", new JSONArray()).put("unionid", "u" + account);
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> out = new HashMap<String, String>();
		if (raw == null) {
			return out;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return out;
	}

	/** An https answer (HttpURLConnection takes only a SecureCacheResponse for an https address). */
	private static CacheResponse answer(JSONObject body) {
		final byte[] data;
		try {
			data = body.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return new SecureCacheResponse() {
			@Override
			public Map<String, List<String>> getHeaders() {
				Map<String, List<String>> h = new HashMap<String, List<String>>();
				h.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
				h.put("Content-Type", Collections.singletonList("application/json; charset=utf-8"));
				h.put("Content-Length", Collections.singletonList(String.valueOf(data.length)));
				return h;
			}

			@Override
			public InputStream getBody() {
				return new ByteArrayInputStream(data);
			}

			@Override
			public String getCipherSuite() {
				return "TLS_AES_128_GCM_SHA256";
			}

			@Override
			public List<Certificate> getLocalCertificateChain() {
				return null;
			}

			@Override
			public List<Certificate> getServerCertificateChain() {
				return Collections.emptyList();
			}

			@Override
			public Principal getPeerPrincipal() {
				return null;
			}

			@Override
			public Principal getLocalPrincipal() {
				return null;
			}
		};
	}
}
