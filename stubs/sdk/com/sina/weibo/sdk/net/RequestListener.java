// Stand-in for com.sina.weibo.sdk.net.RequestListener of the (old) Weibo SDK: result of an OpenAPI request.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
