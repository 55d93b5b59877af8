// Stand-in for com.amap.api.location.AMapLocationClientOption of the AMap location SDK: one fix or
// a fix every 2 seconds.
package com.amap.api.location;

public class AMapLocationClientOption {
	boolean onceLocation;
	long interval = 2000;

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}
}
