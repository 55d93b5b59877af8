// Stand-in for com.amap.api.maps2d.LocationSource of the AMap 2D map SDK: the app's supplier of
// positions for the map's "my location" layer.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
