// Stand-in for com.tencent.open.utils.ThreadManager of Tencent's QQ open SDK: a Handler on the main Looper.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
