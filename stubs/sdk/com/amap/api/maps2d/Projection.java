// Stand-in helper (package-private) of the AMap 2D map stand-in: Web Mercator conversions between
// latitude/longitude and screen pixels for a camera and a map size.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

final class Projection {

	private Projection() {
	}

	/** 0..1 from the west edge of the world. */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** 0..1 from the north edge of the world. */
	static double worldY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double scale(CameraPosition camera) {
		return 256.0 * Math.pow(2, camera.zoom);
	}

	/** Pixel position of the point in a map of width x height looking at the camera. */
	static double[] toScreen(CameraPosition camera, int width, int height, LatLng point) {
		double scale = scale(camera);
		double x = (worldX(point.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0;
		double y = (worldY(point.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0;
		return new double[] { x, y };
	}

	static LatLng fromScreen(CameraPosition camera, int width, int height, float x, float y) {
		double scale = scale(camera);
		double wx = worldX(camera.target.longitude) + (x - width / 2.0) / scale;
		double wy = worldY(camera.target.latitude) + (y - height / 2.0) / scale;
		double longitude = wx * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new LatLng(latitude, longitude);
	}
}
