// Stand-in for com.tencent.android.tpush.XGIOperateCallback of Tencent's XG push SDK: result of
// push registration / unregistration.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
