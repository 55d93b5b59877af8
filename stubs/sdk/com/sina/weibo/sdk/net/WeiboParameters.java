// Stand-in for com.sina.weibo.sdk.net.WeiboParameters of the (old) Weibo SDK: the parameters of an
// OpenAPI request (text values and at most a picture).
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

public class WeiboParameters {
	private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public void put(String key, Bitmap value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}
}
