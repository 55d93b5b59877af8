// Stand-in for com.tencent.android.tpush.XGPushConfig of Tencent's XG push SDK (the debug switch is
// kept and has no effect).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static boolean debug;

	public static void enableDebug(Context context, boolean debug) {
		XGPushConfig.debug = debug;
	}
}
