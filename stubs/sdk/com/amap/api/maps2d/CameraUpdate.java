// Stand-in for com.amap.api.maps2d.CameraUpdate of the AMap 2D map SDK: a change of the camera,
// made by CameraUpdateFactory and applied by AMap.moveCamera / animateCamera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/** The camera after this update, for a map of the given size in pixels (0 when not laid out). */
	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
