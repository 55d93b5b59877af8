package cn.melsarel.sns.activity.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version, read from the package manager.
 */
public class VersionMng {

	private VersionMng() {
	}

	/**
	 * versionCode, or -1 when the package cannot be found.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * versionName, or "" when the package cannot be found.
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
