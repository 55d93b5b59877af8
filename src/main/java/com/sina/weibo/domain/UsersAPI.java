package com.sina.weibo.domain;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo OpenAPI: users.
 */
public class UsersAPI {
	private static final String SERVER_URL_PRIX = "https://api.weibo.com/2/users";

	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.mAccessToken = accessToken;
	}

	/**
	 * Profile of the user with the uid (users/show); the answer is the user JSON (see User.parse).
	 */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("uid", uid);
		params.put("access_token", mAccessToken.getToken());
		AsyncWeiboRunner.requestAsync(SERVER_URL_PRIX + "/show.json", params, "GET", listener);
	}
}
