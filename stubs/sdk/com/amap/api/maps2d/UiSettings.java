// Stand-in for com.amap.api.maps2d.UiSettings of the AMap 2D map SDK (kept, not drawn).
package com.amap.api.maps2d;

public class UiSettings {
	boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
