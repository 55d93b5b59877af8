/*
 * The tint view is created only if the window already has FLAG_TRANSLUCENT_STATUS when the manager
 * is constructed, so that flag must be set first; otherwise the tint setters do nothing. The view
 * starts hidden in the default colour, and setStatusBarTintEnabled shows it. setStatusBarDarkMode
 * does not use the tint view and stops at the first approach that succeeds.
 */
package cn.melsarel.sns.view.sysbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Tints the translucent status bar (API 19+): a view of the status bar's height is laid over the
 * top of the window's decor view and painted with the tint colour. setStatusBarDarkMode switches
 * the status bar icons to dark (MIUI and Flyme through their own window flags, API 23+ through
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).
 */
public class SystemBarTintManager {

	/** Tint colour used until setStatusBarTintColor is called: semi-transparent black. */
	public static final int DEFAULT_TINT_COLOR = 0x99000000;

	/**
	 * False below API 19 or when the window lacks the translucent flag; mStatusBarTintView then
	 * stays null and the setters skip it.
	 */
	private boolean mStatusBarAvailable;
	private boolean mStatusBarTintEnabled;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams winParams = win.getAttributes();
			int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			mStatusBarAvailable = (winParams.flags & bits) != 0;
		}

		if (mStatusBarAvailable) {
			mStatusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
			// TOP gravity pins the view to the top edge of the decor view.
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			mStatusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
			mStatusBarTintView.setVisibility(View.GONE);
			// Added as the last child, so it is drawn above the window content.
			decorViewGroup.addView(mStatusBarTintView);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
		if (mStatusBarAvailable) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintColor(int color) {
		if (mStatusBarAvailable) {
			// Without the translucent flag the colour is dropped, not kept for later.
			mStatusBarTintView.setBackgroundColor(color);
		}
	}

	/**
	 * Dark (true) or light status bar text and icons.
	 */
	public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
		// Vendor approaches run first, and a success returns at once; the API 23 flag is used only
		// when both fail. Below API 23 with neither, nothing changes.
		if (setMiuiStatusBarDarkMode(darkmode, activity)) {
			return;
		}
		if (setFlymeStatusBarDarkMode(darkmode, activity)) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = activity.getWindow().getDecorView();
			int vis = decor.getSystemUiVisibility();
			if (darkmode) {
				// LIGHT_STATUS_BAR asks for dark icons on a light bar, which is what darkmode true
				// means here.
				vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(vis);
		}
	}

	private boolean setMiuiStatusBarDarkMode(boolean darkmode, Activity activity) {
		Class<? extends Window> clazz = activity.getWindow().getClass();
		try {
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			// The flag is a static field, so the object passed to getInt is ignored.
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			// setExtraFlags takes a value and a mask: the mask limits the change to the dark-mode
			// bit, and the value sets it or, when 0, clears it.
			extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
			return true;
		} catch (Exception e) {
			// Any reflection failure, such as the class being absent, returns false so the next
			// approach is tried.
			return false;
		}
	}

	private boolean setFlymeStatusBarDarkMode(boolean darkmode, Activity activity) {
		try {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			// getInt(null) reads the static bit, while meizuFlags is read from this window's
			// LayoutParams.
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			if (darkmode) {
				value |= bit;
			} else {
				value &= ~bit;
			}
			meizuFlags.setInt(lp, value);
			// setAttributes applies the changed flags to the window.
			activity.getWindow().setAttributes(lp);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists.
		if (resourceId > 0) {
			return res.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
