// Stand-in for com.amap.api.maps2d.model.MyLocationStyle of the AMap 2D map SDK: how the "my
// location" layer looks (kept, not drawn).
package com.amap.api.maps2d.model;

public class MyLocationStyle {
	BitmapDescriptor myLocationIcon;
	int radiusFillColor;
	int strokeColor;
	float strokeWidth = 1f;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
