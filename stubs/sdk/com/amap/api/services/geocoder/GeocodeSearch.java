// Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK: reverse
// geocoding. It looks up the nearest place of the stand-in's place table (PlaceTable): within the
// query's radius the address is that place's address followed by its name; farther away it is the
// district part of that address (up to 区/县, else the city) followed by "附近". The result arrives
// on the main Looper with rCode 0.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PlaceTable;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		PlaceTable.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onRegeocodeSearched(new RegeocodeResult(regeocode(query)), 0);
				}
			}
		});
	}

	static RegeocodeAddress regeocode(RegeocodeQuery query) {
		double lat = query.point.getLatitude();
		double lon = query.point.getLongitude();
		PlaceTable.Place p = PlaceTable.nearest(lat, lon);
		if (p == null) {
			return new RegeocodeAddress(null, null);
		}
		double d = PlaceTable.distance(lat, lon, p.lat, p.lon);
		if (d <= query.radius) {
			return new RegeocodeAddress(p.address + p.name, p.city);
		}
		return new RegeocodeAddress(district(p) + "附近", p.city);
	}

	private static String district(PlaceTable.Place p) {
		int i = p.address.indexOf("区");
		if (i == -1) {
			i = p.address.indexOf("县");
		}
		return i == -1 ? p.city : p.address.substring(0, i + 1);
	}
}
