/*
 * Tints the system status bar of an Activity on API level 19 and above, and separately tries a
 * vendor-specific dark status-bar mode through reflection. doSysBar makes the status bar
 * translucent and hands the color to a SystemBarTintManager kept in mTintManager.
 * setMiuiStatusBarDarkMode records its outcome in a static flag shared by all instances;
 * isHasRunning reads that flag, and a recorded failure stops later attempts.
 */
package cn.melsarel.sns.view.sysbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 系统状态栏着色
 *
 */
public class ActionDoSysBar {

    /**
     * Replaced by a new manager on every doSysBar call that runs on API 19 or above.
     */
    protected SystemBarTintManager mTintManager;

    /**
     * 设置状态栏 统一的颜色
     */
    public void doSysBar(Activity activity) {
        // Passes the platform white color resource id as the color argument.
        doSysBar(activity, android.R.color.white);
    }



	/**
	 * 设置状态栏颜色 系统版本低于19时返回false
	 */
    @SuppressWarnings("deprecation")
    public boolean doSysBar(Activity activity, int color) {
        boolean result = true;
        // Below API 19 the window is left unchanged and false is returned.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setTranslucentStatus(activity, true);
            mTintManager = new SystemBarTintManager(activity);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(color);
            // 状态栏文字颜色修改
            mTintManager.setStatusBarDarkMode(true, activity);
        }else result = false;
        return result;
    }

    private void setTranslucentStatus(Activity activity, boolean on) {
        if (on) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }


    /**
     * Shared across instances: -1 means not yet tried, 0 means the last attempt failed, 1 means it
     * succeeded.
     */
    public static int isMiui6AboveSys = -1;// 1=is 0 = false -1=initPara

    /**
     * 小米手机 设置状态栏 白底黑字 true = miui6 false = 未设置
     */

    public boolean setMiuiStatusBarDarkMode(Activity activity) {
        boolean result = false;

        // Once an attempt has failed, later calls return false without retrying for the rest of
        // the process.
        if (isMiui6AboveSys ==  0){
            return  false;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            Class<? extends Window> clazz = activity.getWindow().getClass();
            try {
                // The class is looked up by name and the lookup throws where it is absent; the
                // catch below then leaves result false.
                Class<?> layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Window window = activity.getWindow();
                // The same value is passed as flags and mask, so exactly those bits are set and no
                // other window flags change.
                window.setFlags(
                        Integer.parseInt("67108864", 10),
                        Integer.parseInt("67108864", 10));
                if (layoutParams != null) {
                    // The dark-mode and transparent flags are read by field name, OR-ed together
                    // and passed as both value and mask to the window's setExtraFlags, so both are
                    // switched on.
                    int darkModeFlag = layoutParams
                            .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(
                                    layoutParams);
                    int transparentFlag = layoutParams.getField(
                            "EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(
                            layoutParams);
                    Method extraFlagField = window.getClass().getMethod(
                            "setExtraFlags", int.class, int.class);
                    extraFlagField.invoke(window,
                            darkModeFlag | transparentFlag, darkModeFlag
                                    | transparentFlag);

                    isMiui6AboveSys = 1;
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any failure, whether API below 19 or a reflection exception, caches 0.
        if (!result) {
            isMiui6AboveSys = 0;
        }
        return result;
    }

    public boolean isHasRunning() {
        // True only while the most recent setMiuiStatusBarDarkMode attempt succeeded.
        if (isMiui6AboveSys == 1) {
            return true;
        }
        return false;
    }


}
