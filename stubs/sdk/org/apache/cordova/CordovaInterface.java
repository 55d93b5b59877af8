// Stand-in for org.apache.cordova.CordovaInterface of Apache Cordova (the host of the web view's
// plugins: an Activity). Here its methods take the project's own
// cn.melsarel.sns.view.webview.CordovaPlugin, which is why the stock Cordova jar does not fit.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import cn.melsarel.sns.view.webview.CordovaPlugin;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

	/** Starts an activity whose result goes to the plugin. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	/** The plugin that receives the next activity result. */
	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	/** A message posted by the web view or a plugin (e.g. "startUrl", "exit"). */
	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}
