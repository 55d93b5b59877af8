/*
 * Sends the device location to the server as a delayed background request, and does so only when a
 * user is logged in and the latitude is positive. The five-argument method builds the form fields
 * and posts them from a single-use Timer thread. The no-argument method reads the location saved
 * in preferences and hands it on.
 */
package cn.melsarel.sns.action;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActionSyncUB {
	public static String	TAG	= "用户行为";

	static public void syncUbLocation(final double lat, final double lon, final String city, final String province,
			final String fullAddrese) {
		double userId = SysApplication.getInstance().getMyUserId();

		// A latitude of zero or less is logged as a failure instead of being sent. Longitude is
		// not checked here.
		if (lat > 0 && userId > 0) {
			final Timer timer = new Timer();

			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// Cancelling its own timer lets the timer thread end after this single run.
					timer.cancel();
					Map<String, String> m = new HashMap<>();

					m.put("latitude", String.valueOf(lat));
					m.put("longitude", String.valueOf(lon));

					// City and province are sent only as a pair, and the full address only when
					// both are present.
					if (StringUtils.isNoBlank(city) && StringUtils.isNoBlank(province)) {
						m.put("city", city);
						m.put("province", province);

						if (StringUtils.isNoBlank(fullAddrese)) {
							m.put("fullAddress", fullAddrese);
						}
					}

					String res = SysApplication.getInstance().httpHelper
							.getHtml(Href.syncUbLocation(), m, true, "utf-8");

					// The sentinel default makes a reply without an errcode count as a failure.
					// For example, a body with no errcode field yields -11111111, not 0.
					if (res != null && JSONUtils.getInt(res, "errcode", -11111111) == 0) {
						L.d(TAG, "地理位置【同步成功】");
					} else {
						L.d(TAG, "地理位置【同步失败】：http请求故障->" + res);
					}
				}
			};

			// The request runs about one second after the call, not right away.
			timer.schedule(task, 1000l);

		} else {
			// Joins both reasons, so a logged-out user with no location gets both messages.
			L.d(TAG, "地理位置【同步失败】：" + (userId <= 0 ? "APP未登陆！" : "") + (lat <= 0 ? "经纬度获取失败！" : ""));
		}
	}

	static public void syncUbLocation() {
		double _latitude = SysApplication.getInstance().getSpUtil().getPrefDouble("latitude", 0);
		double _longitude = SysApplication.getInstance().getSpUtil().getPrefDouble("longitude", 0);

		// Unlike the direct overload, this one also requires a positive longitude before syncing.
		if (_latitude > 0 && _longitude > 0) {
			String city = SysApplication.getInstance().getSpUtil().getPrefString("city", null);
			String province = SysApplication.getInstance().getSpUtil().getPrefString("province", null);
			String address = SysApplication.getInstance().getSpUtil().getPrefString("address", null);

			syncUbLocation(_latitude, _longitude, city, province, address);
		}
	}

	static public void aaaa() {
		new Thread(new Runnable()

		{
			public void run() {

			}
		}).start(); // 启动线程运行run方法
	}
}
