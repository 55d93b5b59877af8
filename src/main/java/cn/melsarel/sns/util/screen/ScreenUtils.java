package cn.melsarel.sns.util.screen;

import android.content.Context;

/**
 * Screen density conversions.
 */
public class ScreenUtils {

	private ScreenUtils() {
	}

	/**
	 * Pixels to density-independent pixels for the context's display.
	 */
	public static float pxToDp(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return px / density;
	}
}
