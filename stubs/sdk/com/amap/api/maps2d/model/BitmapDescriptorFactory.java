// Stand-in for com.amap.api.maps2d.model.BitmapDescriptorFactory of the AMap 2D map SDK.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0f);
	}
}
