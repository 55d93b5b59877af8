/*
 * Wraps the app's default SharedPreferences in typed getters and setters, and each setter commits
 * its keys synchronously. On top of these sit fixed-key helpers for the new-message, guide and
 * version flags. A banner record is spread over six keys that start with "banner_", and a
 * friend-sync log is kept under keys that start with "sync_1_". The sync log is also held in a
 * field: getSyncMsg_MyFriend fills it from storage on first use, and setSyncMsg_MyFriend replaces
 * it after each save, so later reads on this instance come from memory.
 */
package cn.melsarel.sns.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.melsarel.sns.activity.update.VersionMng;
import cn.melsarel.sns.entity.vo.BannerData;
import cn.melsarel.sns.entity.vo.SyncLog;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.Calendar;

/**
 * SharedPreferences
 */
public class SharedPreferenceUtil {
	public final String TAG = "SharedPreferenceUtil";
	/**
	 * The default preferences of the given context; every accessor reads or writes this one store.
	 */
	private SharedPreferences sp;

	public SharedPreferenceUtil(Context context) {
		this.sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPrefString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	/**
	 * 保存key的值
	 */
	public void setPrefString(final String key, final String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value).commit();
	}

	public double getPrefDouble(String key, double defValue) {
		// Doubles are kept as strings, so a value saved with setPrefString is parsed here;
		// anything StringUtils.isDouble rejects falls back to defValue.
		String temp = sp.getString(key, null);
		if (StringUtils.isDouble(temp)) {
			return Double.valueOf(temp);
		}
		return defValue;
	}

	public boolean getPrefBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	/**
	 * 是否存在key的值
	 */
	public boolean hasKey(final String key) {
		return sp.contains(key);
	}

	public void setPrefBoolean(final String key, final boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value).commit();
	}

	public void setPrefInt(final String key, final int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value).commit();
	}

	public int getPrefInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setPrefFloat(final String key, final float value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value).commit();
	}

	public float getPrefFloat(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public void setPreLong(final String key, final long value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value).commit();
	}

	public long getPrefLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	/**
	 * 清除所有PreferenceData
	 */
	public void clearPreference() {
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in the default store, including the banner and sync keys.
		editor.clear().commit();
	}

	public void setConfigNewMsg(boolean b) {
		setPrefBoolean("config_newmsg", b);
	}

	public boolean getConfigNewMsg() {
		// Defaults to true, so new-message notification is on until it is set to false.
		return getPrefBoolean("config_newmsg", true);
	}

	private String PrefKey_Banner = "banner_";

	/**
	 * 保存Banner
	 */
	public void saveBanner(String title, String pic, int imageWidth,
			int imageHeight, String url, Long updateTime) {
		// All six fields go through one editor and one commit so they are stored together; putLong
		// unboxes updateTime, so it must not be null.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PrefKey_Banner + "title", title);
		editor.putString(PrefKey_Banner + "pic", pic);
		editor.putInt(PrefKey_Banner + "imageWidth", imageWidth);
		editor.putInt(PrefKey_Banner + "imageHeight", imageHeight);
		editor.putString(PrefKey_Banner + "url", url);
		editor.putLong(PrefKey_Banner + "updateTime", updateTime);
		editor.commit();
	}

	public BannerData getBanner() {
		String pic = getPrefString(PrefKey_Banner + "pic", null);
		String url = getPrefString(PrefKey_Banner + "url", null);
		// Pic and url are required, and without either the banner counts as absent and null is
		// returned; title, size and time fall back to null, 0 and 0.
		if (StringUtils.isBlank(pic) || StringUtils.isBlank(url)) {
			return null;
		}
		return new BannerData(getPrefString(PrefKey_Banner
				+ "title", null), pic, getPrefInt(PrefKey_Banner + "imageWidth",
				0), getPrefInt(PrefKey_Banner + "imageHeight", 0), url,
				getPrefLong(PrefKey_Banner + "updateTime", 0L));
	}

	public boolean isShowGuideIndex() {
		// True until setGuideIndexFalse stores false, so the guide keeps showing until it is
		// dismissed once.
		return sp.getBoolean("GuideIndex", true);
	}

	public void setGuideIndexFalse() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("GuideIndex", false).commit();
	}

	public boolean isShowGuideFriend() {
		return sp.getBoolean("GuideFriend", true);
	}

	public void setGuideFriendFalse() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("GuideFriend", false).commit();
	}

	public int getApkVersion() {
		// -1 means no version code has been stored yet.
		return sp.getInt("apkVerson", -1);
	}

	public void setApkVersion(Context context) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("apkVerson", VersionMng.getVerCode(context)).commit();
	}

	public boolean getIsLastVersion(boolean defValue) {
		return sp.getBoolean("isLastVersion", defValue);
	}

	public void setIsLastVersion(boolean isLastVersion) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLastVersion", isLastVersion).commit();
	}

	// =========同步信息=======begin======
	private SyncLog Sync_MyFriend_Cache;
	/**
	 * Prefix for the four stored sync fields: syncTime, syncNum, startPage and endPage.
	 */
	private final String SyncLog_MyFriend_Key = "sync_1_";

	public void setSyncMsg_MyFriend(SyncLog syncLog) {
		Long bTime = Calendar.getInstance().getTimeInMillis();
		// Changes the caller's object: its time becomes now, and its page range may be widened
		// below.
		syncLog.syncTime = bTime;
		SyncLog last = getSyncMsg_MyFriend();
		// A stored time of -1, meaning nothing has been saved yet, skips the merge.
		if (last.syncTime > 0) {
			// Within 60 seconds of the last save, the page range becomes the union of both. For
			// example, last 2..5 and new 3..4 saved 30 s later store 2..5; syncNum is not merged.
			if (((bTime - last.syncTime) / 1000) < 60) {// 如果短时间内（60秒）多次同步，合并起止页
				if (last.startPage < syncLog.startPage) {
					syncLog.startPage = last.startPage;
				}
				if (last.endPage > syncLog.endPage) {
					syncLog.endPage = last.endPage;
				}
				L.d(TAG, "上一次=》syncNum:" + last.syncNum + "；startPage:"
						+ last.startPage + "；endPage:" + last.endPage);
			}
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(SyncLog_MyFriend_Key + "syncTime", syncLog.syncTime);
		editor.putInt(SyncLog_MyFriend_Key + "syncNum", syncLog.syncNum);
		editor.putInt(SyncLog_MyFriend_Key + "startPage", syncLog.startPage);
		editor.putInt(SyncLog_MyFriend_Key + "endPage", syncLog.endPage);
		editor.commit();
		// The caller's object itself becomes the cache that getSyncMsg_MyFriend returns.
		Sync_MyFriend_Cache = syncLog;
		Long eTime = Calendar.getInstance().getTimeInMillis();
		L.d(TAG, "存储耗时：" + (eTime - bTime) + "；成功：" + syncLog.syncNum
				+ ";startPage:" + syncLog.startPage + ";endPage:"
				+ syncLog.endPage);
	}

	public SyncLog getSyncMsg_MyFriend() {
		// Storage is read only on the first call, and missing keys give -1 in every field.
		if (Sync_MyFriend_Cache == null) {
			Long syncTime = sp.getLong(SyncLog_MyFriend_Key + "syncTime", -1);
			int syncNum = sp.getInt(SyncLog_MyFriend_Key + "syncNum", -1);
			int startPage = sp.getInt(SyncLog_MyFriend_Key + "startPage", -1);
			int endPage = sp.getInt(SyncLog_MyFriend_Key + "endPage", -1);
			Sync_MyFriend_Cache = new SyncLog(syncTime, syncNum, startPage,
					endPage);
		}
		return Sync_MyFriend_Cache;
	}
	// =========同步信息=======end======
}
