// Stand-in for com.amap.api.services.core.PoiItem of the (old) AMap search SDK: one place found by
// PoiSearch, built from a row of the stand-in's place table (PlaceTable).
package com.amap.api.services.core;

public class PoiItem {
	private final String title;
	private final String cityName;
	private final LatLonPoint latLonPoint;

	public PoiItem(String title, String cityName, LatLonPoint latLonPoint) {
		this.title = title;
		this.cityName = cityName;
		this.latLonPoint = latLonPoint;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getCityName() {
		return cityName;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
