// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the (old) Weibo SDK: single sign-on with
// the Weibo app. Authorization completes (on the main Looper, straight to the listener; no activity
// is started, so authorizeCallBack has nothing to deliver) with the account that a System property
// names, read when authorize is called:
//   stub.weibo.account - the Weibo uid (digits); when unset, authorization is cancelled
// The values given to onComplete: uid, access_token (new), refresh_token, expires_in (30 days).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	public void authorize(final WeiboAuthListener listener) {
		final String account = System.getProperty("stub.weibo.account");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null || account.trim().length() == 0) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", account.trim());
				values.putString("access_token", "2.00" + Long.toHexString(Double.doubleToLongBits(Math.random()))
						+ Long.toHexString(System.currentTimeMillis()));
				values.putString("refresh_token", "2.00" + Long.toHexString(Double.doubleToLongBits(Math.random())));
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				values.putString("remind_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
