// Stand-in for com.amap.api.maps2d.model.Marker of the AMap 2D map SDK: a marker on the map, kept
// by AMap with its position and title.
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
	private LatLng position;
	private String title;
	private final BitmapDescriptor icon;
	private final List<Marker> owner;

	/** Made by AMap.addMarker; owner is the map's list of markers. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
