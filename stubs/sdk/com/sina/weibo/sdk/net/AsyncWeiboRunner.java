// Stand-in for com.sina.weibo.sdk.net.AsyncWeiboRunner of the (old) Weibo SDK, which sends OpenAPI
// requests to api.weibo.com in the background. The stand-in answers the requests the app makes
// itself, as the Weibo OpenAPI would, and delivers the answer on the main Looper:
//   .../2/users/show.json       (uid)          - the user named by System properties, when uid is
//                                                 stub.weibo.account: screen_name stub.weibo.nickname
//                                                 (default "weibo_" + uid), gender stub.weibo.gender
//                                                 ("m"/"f"/"n", default "n"), location
//                                                 stub.weibo.location (default ""), profile_image_url
//                                                 stub.weibo.avatar (default ""); else error 20003
//   .../2/statuses/update.json  (status)       - the new status (text of at most 140 characters,
//   .../2/statuses/upload.json  (status, pic)    else error 20012)
//   .../oauth2/revokeoauth2                    - {"result":"true"}
// Every request needs an access_token (else error 21332); other URLs answer error 10020.
// Errors reach onWeiboException with the error JSON (error, error_code, request) as the message.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AsyncWeiboRunner {
	private static long lastStatusId = 3800000000000000L;

	public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		String response = null;
		WeiboException error = null;
		try {
			response = answer(url, params);
		} catch (WeiboException e) {
			error = e;
		} catch (JSONException e) {
			error = new WeiboException(e.getMessage());
		}
		final String result = response;
		final WeiboException failure = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failure != null) {
					listener.onWeiboException(failure);
				} else {
					listener.onComplete(result);
				}
			}
		});
	}

	private static String answer(String url, WeiboParameters params) throws JSONException {
		String path = url.replaceFirst("^https?://[^/]+", "");
		Object token = params.get("access_token");
		if (token == null || token.toString().length() == 0) {
			throw error(path, "21332", "invalid_access_token");
		}
		if (path.endsWith("/users/show.json")) {
			String uid = String.valueOf(params.get("uid"));
			String account = System.getProperty("stub.weibo.account");
			if (account == null || !account.trim().equals(uid)) {
				throw error(path, "20003", "User does not exists!");
			}
			return user(uid).toString();
		}
		if (path.endsWith("/statuses/update.json") || path.endsWith("/statuses/upload.json")) {
			Object status = params.get("status");
			String text = status == null ? "" : status.toString();
			if (text.length() == 0) {
				throw error(path, "10008", "param error, see doc for more info");
			}
			if (text.length() > 140) {
				throw error(path, "20012", "Text too long, please input text less than 140 characters!");
			}
			JSONObject json = new JSONObject();
			long id = nextStatusId();
			json.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
			json.put("id", id);
			json.put("idstr", String.valueOf(id));
			json.put("text", text);
			if (params.get("pic") instanceof Bitmap) {
				Bitmap pic = (Bitmap) params.get("pic");
				json.put("pic_width", pic.getWidth());
				json.put("pic_height", pic.getHeight());
			}
			String account = System.getProperty("stub.weibo.account");
			if (account != null) {
				json.put("user", user(account.trim()));
			}
			return json.toString();
		}
		if (path.endsWith("/oauth2/revokeoauth2")) {
			return new JSONObject().put("result", "true").toString();
		}
		throw error(path, "10020", "api not found");
	}

	private static synchronized long nextStatusId() {
		return ++lastStatusId;
	}

	private static JSONObject user(String uid) throws JSONException {
		JSONObject json = new JSONObject();
		if (uid.matches("\\d+")) {
			json.put("id", Long.parseLong(uid));
		}
		json.put("idstr", uid);
		json.put("screen_name", System.getProperty("stub.weibo.nickname", "weibo_" + uid));
		json.put("name", System.getProperty("stub.weibo.nickname", "weibo_" + uid));
		json.put("gender", System.getProperty("stub.weibo.gender", "n"));
		json.put("location", System.getProperty("stub.weibo.location", ""));
		json.put("profile_image_url", System.getProperty("stub.weibo.avatar", ""));
		return json;
	}

	private static WeiboException error(String path, String code, String message) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("error", message);
		json.put("error_code", code);
		json.put("request", path);
		return new WeiboException(json.toString());
	}
}
