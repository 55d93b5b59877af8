/*
 * Shows JavaScript alerts from a WebView in an ActionMyDialog and writes console messages to the
 * debug log.
 */
package cn.melsarel.sns.view.webview;

import android.content.Context;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.util.L;

/**
 * Custom client which handles additional features.
 */
public class MyWebChromeClient extends WebChromeClient {

	Context context;
	ActionMyDialog myDialog;
	
	public MyWebChromeClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Confirming before the dialog opens lets the page's script continue at once instead of
		// waiting for the dialog.
		result.confirm();
		// The dialog is created on the first alert and reused for later ones.
		if (myDialog == null) {
			myDialog = new ActionMyDialog(context);
		}
		myDialog.showMsgForAlert(context, "提示" , message, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				result.confirm();
				if(myDialog != null) myDialog.close();
			}
		});
		// Returning true tells WebView the alert is handled, so its own dialog is not shown.
		return true;
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		L.d("MyWebChromeClient", message + " -- From line " + lineNumber + " of " + sourceID);
	}
}
