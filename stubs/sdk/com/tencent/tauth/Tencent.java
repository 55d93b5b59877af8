// Stand-in for com.tencent.tauth.Tencent of Tencent's QQ open SDK (sign-in and share with QQ).
// Sign-in completes with the account that System properties name, read when login is called:
//   stub.qq.account   - the open id of the signed-in QQ user; when unset, login cancels
// (the profile returned by com.tencent.connect.UserInfo reads stub.qq.nickname, stub.qq.gender,
// stub.qq.figureurl; see there). Sharing to QQ or Qzone always reports success. Results arrive on
// the main Looper, directly to the listener given to login/share (no activity is started, so
// onActivityResultData / handleResultData have nothing to deliver). One instance per app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
	/** Lifetime of a new access token, in seconds (90 days). */
	private static final String EXPIRES_IN = "7776000";

	private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId);
			instances.put(appId, tencent);
		}
		return tencent;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public static void handleResultData(Intent data, IUiListener listener) {
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String account = System.getProperty("stub.qq.account");
		post(new Runnable() {
			@Override
			public void run() {
				if (account == null || account.trim().length() == 0) {
					listener.onCancel();
					return;
				}
				String accessToken = Long.toHexString(Double.doubleToLongBits(Math.random()))
						+ Long.toHexString(System.currentTimeMillis());
				token.setOpenId(account.trim());
				token.setAccessToken(accessToken, EXPIRES_IN);
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", account.trim());
					response.put("access_token", accessToken);
					response.put("expires_in", EXPIRES_IN);
					response.put("pay_token", "");
					response.put("msg", "");
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null, "0");
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		reportShared(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportShared(listener);
	}

	private static void reportShared(final IUiListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(response);
			}
		});
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
