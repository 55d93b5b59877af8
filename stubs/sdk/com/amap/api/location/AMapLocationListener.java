// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK: receives fixes
// (on the main Looper).
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
