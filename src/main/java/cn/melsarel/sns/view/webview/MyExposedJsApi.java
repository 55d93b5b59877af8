package cn.melsarel.sns.view.webview;

import android.webkit.JavascriptInterface;

/**
 * The object the page reaches as "_native": calls plugins and collects what native code queued
 * for the page. Runs on the web view's JavaScript bridge thread.
 */
public class MyExposedJsApi {
	private final PluginManager pluginManager;
	private final NativeToJsMessageQueue jsMessageQueue;

	public MyExposedJsApi(PluginManager pluginManager, NativeToJsMessageQueue jsMessageQueue) {
		this.pluginManager = pluginManager;
		this.jsMessageQueue = jsMessageQueue;
	}

	/**
	 * Runs action of plugin service with the JSON array arguments; the returned string holds the
	 * messages queued meanwhile (see NativeToJsMessageQueue), or null.
	 */
	@JavascriptInterface
	public String exec(String service, String action, String callbackId, String arguments) {
		jsMessageQueue.setPaused(true);
		try {
			pluginManager.exec(service, action, callbackId, arguments);
			return jsMessageQueue.popAndEncode();
		} finally {
			jsMessageQueue.setPaused(false);
		}
	}

	/**
	 * The messages queued for the page, or null.
	 */
	@JavascriptInterface
	public String retrieveJsMessages() {
		return jsMessageQueue.popAndEncode();
	}
}
