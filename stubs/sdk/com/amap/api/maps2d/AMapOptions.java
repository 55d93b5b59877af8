// Stand-in for com.amap.api.maps2d.AMapOptions of the AMap 2D map SDK: the initial camera of a MapView.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class AMapOptions {
	CameraPosition camera;

	public AMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}
}
