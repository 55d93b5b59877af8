// Stand-in for com.sina.weibo.sdk.exception.WeiboException of the (old) Weibo SDK: an error of
// authorization or of an OpenAPI request (the message is the server's error JSON).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
