// Stand-in for com.tencent.connect.auth.QQToken of Tencent's QQ open SDK: the session of a Tencent
// instance (app id, open id, access token and its expiry time).
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private String openId;
	private String accessToken;
	private long expireTimeInMillis;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn.trim());
		} catch (RuntimeException e) {
			seconds = 0;
		}
		this.expireTimeInMillis = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeInMillis;
	}
}
