// Stand-in for com.amap.api.maps2d.CameraUpdateFactory of the AMap 2D map SDK. Zoom levels are
// kept within the 2D map's range 3..18; newLatLngBounds computes the centre and the largest zoom
// at which the bounds fit in the map's size less the padding (Web Mercator, 256-pixel tiles).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 18f;

	private CameraUpdateFactory() {
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public static CameraUpdate changeLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, clampZoom(zoom), current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				LatLng sw = bounds.southwest;
				LatLng ne = bounds.northeast;
				LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
				float zoom = current.zoom;
				int w = width - 2 * padding;
				int h = height - 2 * padding;
				if (w > 0 && h > 0) {
					// spans in world pixels at zoom 0
					double dx = (ne.longitude - sw.longitude) / 360.0 * 256;
					double dy = Math.abs(Projection.worldY(ne.latitude) - Projection.worldY(sw.latitude)) * 256;
					double zx = dx > 0 ? Math.log(w / dx) / Math.log(2) : MAX_ZOOM;
					double zy = dy > 0 ? Math.log(h / dy) / Math.log(2) : MAX_ZOOM;
					zoom = clampZoom((float) Math.floor(Math.min(zx, zy)));
				}
				return new CameraPosition(center, zoom, current.tilt, current.bearing);
			}
		};
	}
}
