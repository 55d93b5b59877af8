// Stand-in for com.tencent.android.tpush.XGPushManager of Tencent's XG push SDK. Registration
// always succeeds: the callback gets (on the main Looper) the device token, a 40-digit hex SHA-1 of
// the app's package name, and flag 0. Unregistration succeeds the same way. No push is ever sent
// by the stand-in; a push reaches the app as the broadcast its own receiver takes.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;

public class XGPushManager {

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		succeed(context, callback);
	}

	public static void unregisterPush(Context context) {
		unregisterPush(context, null);
	}

	public static void unregisterPush(Context context, XGIOperateCallback callback) {
		succeed(context, callback);
	}

	/** Answers the callback, on the main Looper, with the device token and flag 0. */
	private static void succeed(Context context, final XGIOperateCallback callback) {
		final String token = deviceToken(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
			}
		});
	}

	private static String deviceToken(Context context) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] digest = sha1.digest(context.getPackageName().getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
