// Stand-in for com.tencent.tauth.IUiListener of Tencent's QQ open SDK: result of login, user info and share calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
