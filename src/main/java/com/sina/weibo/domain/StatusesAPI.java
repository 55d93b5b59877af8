package com.sina.weibo.domain;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo OpenAPI: statuses (posting).
 */
public class StatusesAPI {
	private static final String SERVER_URL_PRIX = "https://api.weibo.com/2/statuses";

	private final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.mAccessToken = accessToken;
	}

	/**
	 * Posts a text status; lat / lon (may be null) give the place.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		WeiboParameters params = buildUpdateParams(content, lat, lon);
		AsyncWeiboRunner.requestAsync(SERVER_URL_PRIX + "/update.json", params, "POST", listener);
	}

	/**
	 * Posts a status with a picture; lat / lon (may be null) give the place.
	 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		WeiboParameters params = buildUpdateParams(content, lat, lon);
		params.put("pic", bitmap);
		AsyncWeiboRunner.requestAsync(SERVER_URL_PRIX + "/upload.json", params, "POST", listener);
	}

	private WeiboParameters buildUpdateParams(String content, String lat, String lon) {
		WeiboParameters params = new WeiboParameters();
		params.put("status", content);
		if (!TextUtils.isEmpty(lon)) {
			params.put("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		params.put("access_token", mAccessToken.getToken());
		return params;
	}
}
