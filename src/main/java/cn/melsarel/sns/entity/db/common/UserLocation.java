/*
 * Holds a user's location (province, city, address and coordinates) and serves it through
 * doLocation. If a cached value exists, doLocation sends it to the handler; otherwise it queries
 * the common database and starts a sync for key 10.
 */
package cn.melsarel.sns.entity.db.common;

import android.os.Handler;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.L;

public class UserLocation {
	public String province;
	public String address;
	public String city;
	public double latitude;
	public double longitude;

	private static final String TAG = "UserLocation";

	/**
	 * Static cache shared by all callers; doLocation checks it while holding the class lock.
	 */
	private static UserLocation data = null;

	public synchronized static void doLocation(Handler _mHandler,
			int activityForResultId) {
		if (data != null) {
			L.d(TAG, "内存获取");
			if (_mHandler != null) {
				_mHandler.obtainMessage(activityForResultId, data).sendToTarget();
			}
		} else {
			SysApplication.getInstance().getCommonDB()
					.get(SysApplication.getInstance().getMyUserId(), 10);
			SysApplication.getInstance().getCommonDB()
					.sync(_mHandler, activityForResultId, 10, UserLocation.class);
			L.d(TAG, "内存获取");
		}
	}
}
