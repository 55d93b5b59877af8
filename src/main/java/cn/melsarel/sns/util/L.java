/*
 * Debug-only logging where every public method checks the debug flag through isDebug before
 * calling android.util.Log. The plain d, e and i forms pass the message straight through. The
 * lifecycle and loading helpers each pass a fixed step name to step, and their one-argument forms
 * pass null so only that name is logged.
 */
package cn.melsarel.sns.util;

import android.util.Log;

import cn.melsarel.sns.config.Constant;

/**
 * App-wide logger over android.util.Log. Nothing is written unless Constant.debug is on.
 * The one-argument forms log under the default tag; the lifecycle helpers write
 * "onXxx" (plus the optional text) under the caller's tag.
 */
public class L {
	/**
	 * Tag for the one-argument d, e and i forms.
	 */
	private static final String DEFAULT_TAG = "melsarel";

	private L() {
	}

	/**
	 * Reads Constant.debug on every call instead of keeping a copy in a field.
	 */
	private static boolean isDebug() {
		return Constant.debug;
	}

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null", so Log always gets a non-null
		// string.
		if (isDebug())
			Log.d(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug())
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (isDebug())
			Log.e(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug())
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		if (isDebug())
			Log.i(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug())
			Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Writes "step" or "step:msg" under the tag.
	 */
	private static void step(String tag, String step, String msg) {
		if (isDebug()) {
			// Example: step("Feed", "onAttach", "ctx") logs "onAttach:ctx", while a null msg logs
			// just "onAttach", never "onAttach:null".
			Log.d(tag, msg == null ? step : step + ":" + msg);
		}
	}

	/**
	 * Passes null, so only the word "constructor" is written.
	 */
	public static void constructor(String tag) {
		step(tag, "constructor", null);
	}

	/**
	 * A null msg falls back to the bare step name, the same as the one-argument helpers.
	 */
	public static void onAttach(String tag, String msg) {
		step(tag, "onAttach", msg);
	}

	public static void onCreate(String tag) {
		step(tag, "onCreate", null);
	}

	public static void onCreateView(String tag) {
		step(tag, "onCreateView", null);
	}

	public static void onCreateView(String tag, String msg) {
		step(tag, "onCreateView", msg);
	}

	public static void onActivityCreated(String tag) {
		step(tag, "onActivityCreated", null);
	}

	public static void onActivityResult(String tag) {
		step(tag, "onActivityResult", null);
	}

	public static void onStart(String tag) {
		step(tag, "onStart", null);
	}

	public static void onResume(String tag) {
		step(tag, "onResume", null);
	}

	public static void onPause(String tag) {
		step(tag, "onPause", null);
	}

	public static void onDestroy(String tag) {
		step(tag, "onDestroy", null);
	}

	public static void onDestroyView(String tag) {
		step(tag, "onDestroyView", null);
	}

	public static void onDetach(String tag, String msg) {
		step(tag, "onDetach", msg);
	}

	public static void onLoadFromDB(String tag) {
		step(tag, "onLoadFromDB", null);
	}

	public static void onLoadFromDB(String tag, String msg) {
		step(tag, "onLoadFromDB", msg);
	}

	public static void onLoadFromHttp(String tag) {
		step(tag, "onLoadFromHttp", null);
	}

	public static void onLoadFromHttp(String tag, String msg) {
		step(tag, "onLoadFromHttp", msg);
	}

	public static void onWatchForFirst(String tag) {
		step(tag, "onWatchForFirst", null);
	}

	public static void onWatchForFirst(String tag, String msg) {
		step(tag, "onWatchForFirst", msg);
	}

	/**
	 * The caller's text follows a colon, e.g. "setUserVisibleHint:true" when msg is "true".
	 */
	public static void setUserVisibleHint(String tag, String msg) {
		step(tag, "setUserVisibleHint", msg);
	}
}
