package cn.melsarel.sns.view.webview;

import android.util.Log;

/**
 * Log wrapper of the web container (android.util.Log).
 */
public class LOG {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
