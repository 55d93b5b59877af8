/*
 * Asks the Weibo OAuth server to revoke a token. logout sends the token held since construction as
 * the access_token field of an asynchronous POST, and the listener receives the answer. Nothing
 * stored locally is cleared here.
 */
package com.sina.weibo.domain;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo OpenAPI: revokes the access token (sign-out); the answer is {"result":"true"}.
 */
public class LogoutAPI {
	private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

	private final Oauth2AccessToken mAccessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		this.mAccessToken = accessToken;
	}

	public void logout(RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", mAccessToken.getToken());
		AsyncWeiboRunner.requestAsync(REVOKE_OAUTH_URL, params, "POST", listener);
	}
}
