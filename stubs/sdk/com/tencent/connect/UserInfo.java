// Stand-in for com.tencent.connect.UserInfo of Tencent's QQ open SDK: the signed-in user's profile.
// With a valid session it answers (on the main Looper) with the profile that System properties name:
//   stub.qq.nickname  - nickname (default: the open id)
//   stub.qq.gender    - "男" or "女" (default "")
//   stub.qq.figureurl - avatar URL, given as both figureurl_qq_1 and figureurl_qq_2 (default "")
// Without a valid session it answers ret 100016 (access token check failed).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			if (token != null && token.isSessionValid()) {
				String figure = System.getProperty("stub.qq.figureurl", "");
				response.put("ret", 0);
				response.put("msg", "");
				response.put("nickname", System.getProperty("stub.qq.nickname", token.getOpenId()));
				response.put("gender", System.getProperty("stub.qq.gender", ""));
				response.put("figureurl_qq_1", figure);
				response.put("figureurl_qq_2", figure);
			} else {
				response.put("ret", 100016);
				response.put("msg", "access token check failed");
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
