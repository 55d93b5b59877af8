package cn.melsarel.sns.view.webview;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base class of the native plugins that JavaScript calls through MyWebView ("_native").
 * A plugin is listed in res/xml/config.xml as a feature whose "android-package" param names
 * the subclass; PluginManager creates it with the no-argument constructor and initializes it.
 * Results go back to the page with webView.sendPluginResult(result, callbackId).
 */
public class CordovaPlugin {
	/** Service name of the plugin (the feature name in config.xml). */
	public String id;
	public MyWebView webView;
	public CordovaInterface cordova;

	/**
	 * Called once, right after the plugin is created.
	 */
	public void initialize(CordovaInterface cordova, MyWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * Runs an action called from JavaScript (on the JavaScript bridge thread).
	 * 
	 * @return false when the plugin has no such action
	 */
	public boolean execute(String action, JSONArray args, String callbackId) throws JSONException {
		return false;
	}

	/**
	 * A message posted to all plugins (MyWebView.postMessage); a non-null result stops the
	 * message there.
	 */
	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * The page is left or the web view destroyed.
	 */
	public void onDestroy() {
	}
}
