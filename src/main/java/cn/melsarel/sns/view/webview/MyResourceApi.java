/*
 * Holds the PluginManager given at construction; the Context argument is not stored.
 */
package cn.melsarel.sns.view.webview;

import android.content.Context;

public class MyResourceApi {
    static Thread jsThread;
    private final PluginManager pluginManager;
	
	public MyResourceApi(Context ctx, PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

}
