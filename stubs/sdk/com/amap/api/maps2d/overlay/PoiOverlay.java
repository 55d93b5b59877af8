// Stand-in for com.amap.api.maps2d.overlay.PoiOverlay (the AMap 2D map SDK's overlay helper): one
// marker per place, titled with the place name; zoomToSpan fits them all in view.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	public void addToMap() {
		for (PoiItem poi : pois) {
			// Markers get no snippet and no index object here, unlike the SDK's overlay, which
			// sets both on each marker it adds.
			markers.add(map.addMarker(new MarkerOptions()
					.position(toLatLng(poi))
					.title(poi.getTitle())
					.icon(BitmapDescriptorFactory.defaultMarker(0f))));
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	public void zoomToSpan() {
		if (pois.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (PoiItem poi : pois) {
			builder.include(toLatLng(poi));
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
	}

	public PoiItem getPoiItem(int index) {
		if (index < 0 || index >= pois.size()) {
			return null;
		}
		return pois.get(index);
	}

	private static LatLng toLatLng(PoiItem poi) {
		return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
	}
}
