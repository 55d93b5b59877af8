package cn.melsarel.sns.action;

import android.content.Context;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.L;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

/**
 * GaoDe (AMap) location helper.
 * <p>
 * start() / start(useCache): one location fix, reported to GetLocalListener.getLocalAfter. AMap
 * works in GCJ-02, so the fix and the lat/lon passed to the listener are GCJ-02; the app keeps
 * WGS-84 (SysApplication.setLocation, the server), which callers get with gcj02ToWgs84. start()
 * first looks at the app's location: when it is recent (SysApplication.locationIsVaild(true)) it
 * is reported at once with location null and dataType DATA_CACHE, without locating. start(false)
 * always locates. A fresh fix is reported with dataType DATA_NEW and stored in SysApplication; a
 * failed fix is reported with location null, the app's last known position (0, 0 without one) and
 * dataType DATA_FAIL.
 */
public class ActionLocationGaoDe {
	private static final String TAG = "ActionLocationGaoDe";

	/** getLocalAfter dataType: the app's stored location, no fix was made */
	public static final int DATA_CACHE = 0;
	/** getLocalAfter dataType: a new fix */
	public static final int DATA_NEW = 1;
	/** getLocalAfter dataType: locating failed */
	public static final int DATA_FAIL = -1;

	private Context context;
	private AMapLocationClient locationClient;
	private GetLocalListener getLocalListener;

	public ActionLocationGaoDe(Context context) {
		this.context = context;
	}

	public void setGetLocalListener(GetLocalListener getLocalListener) {
		this.getLocalListener = getLocalListener;
	}

	public void start() {
		start(true);
	}

	public void start(boolean useCache) {
		SysApplication app = SysApplication.getInstance();
		if (useCache && app.locationIsVaild(true)) {
			L.d(TAG, "使用缓存的定位信息");
			LatLng gcj = wgs84ToGcj02(app.latitude, app.longitude);
			if (getLocalListener != null) {
				getLocalListener.getLocalAfter(null, gcj.latitude, gcj.longitude, DATA_CACHE);
			}
			return;
		}
		if (locationClient == null) {
			locationClient = new AMapLocationClient(context.getApplicationContext());
			locationClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(true));
			locationClient.setLocationListener(locationListener);
		}
		L.d(TAG, "开始定位");
		locationClient.startLocation();
	}

	public void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}

	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			stopLocation();
			if (location != null && location.getErrorCode() == 0) {
				L.d(TAG, "定位成功：" + location.getLatitude() + "," + location.getLongitude());
				LatLng wgs = gcj02ToWgs84(location.getLatitude(), location.getLongitude());
				SysApplication.getInstance().setLocation(wgs.longitude, wgs.latitude, location.getCity(), null,
						location.getAddress());
				if (getLocalListener != null) {
					getLocalListener.getLocalAfter(location, location.getLatitude(), location.getLongitude(), DATA_NEW);
				}
			} else {
				L.e(TAG, "定位失败：" + (location == null ? "null" : location.getErrorInfo()));
				SysApplication app = SysApplication.getInstance();
				double lat = 0, lon = 0;
				if (app.locationIsVaild(false)) {
					LatLng gcj = wgs84ToGcj02(app.latitude, app.longitude);
					lat = gcj.latitude;
					lon = gcj.longitude;
				}
				if (getLocalListener != null) {
					getLocalListener.getLocalAfter(null, lat, lon, DATA_FAIL);
				}
			}
		}
	};

	/**
	 * Reverse geocoding of a GCJ-02 point (radius 50 m); the result goes to the listener.
	 */
	public void getFromLocationAsyn(GeocodeSearch.OnGeocodeSearchListener listener, LatLonPoint point) {
		GeocodeSearch geocodeSearch = new GeocodeSearch(context);
		geocodeSearch.setOnGeocodeSearchListener(listener);
		geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 50, "autonavi"));
	}

	public interface GetLocalListener {
		/**
		 * @param location the new fix, or null (stored location or failure)
		 * @param latitude GCJ-02
		 * @param longitude GCJ-02
		 * @param dataType DATA_NEW, DATA_CACHE or DATA_FAIL
		 */
		void getLocalAfter(AMapLocation location, double latitude, double longitude, int dataType);
	}

	// ---------------------------------------------------------
	// Coordinate conversion (WGS-84 <-> GCJ-02) and distance

	private static final double PI = 3.1415926535897932384626;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

	/** offset {dLat, dLon} of GCJ-02 against WGS-84 at a point */
	private static double[] delta(double lat, double lon) {
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { dLat, dLon };
	}

	/** 国际标准(WGS-84) 转 高德/国测局(GCJ-02) */
	public static LatLng wgs84ToGcj02(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new LatLng(lat, lon);
		}
		double[] d = delta(lat, lon);
		return new LatLng(lat + d[0], lon + d[1]);
	}

	/** 高德/国测局(GCJ-02) 转 国际标准(WGS-84) */
	public static LatLng gcj02ToWgs84(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new LatLng(lat, lon);
		}
		double[] d = delta(lat, lon);
		return new LatLng(lat - d[0], lon - d[1]);
	}

	/**
	 * Great-circle distance between two points, in kilometres.
	 */
	public static double getDistance(LatLng start, LatLng end) {
		double radLat1 = Math.toRadians(start.latitude);
		double radLat2 = Math.toRadians(end.latitude);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(start.longitude) - Math.toRadians(end.longitude);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378.137;
	}
}
