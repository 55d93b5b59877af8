// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the (old) WeChat SDK (see WXAPIFactory for
// what the stand-in does).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
