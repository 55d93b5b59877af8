// Stand-in for com.amap.api.maps2d.model.BitmapDescriptor of the AMap 2D map SDK: a marker icon,
// kept as the drawable resource id or the default marker's hue (nothing is drawn).
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	final int resourceId;
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
