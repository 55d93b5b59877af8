// Stand-in for com.amap.api.maps2d.AMap of the AMap 2D map SDK: the controller of a MapView. It
// keeps the camera, the markers, the listeners and the "my location" layer; nothing is drawn.
// Taps and long presses on the MapView reach the marker-click and long-click listeners;
// getMapScreenMarkers computes which markers lie inside the view for the current camera.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Where a new map looks when no camera is given. */
	static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);

	private final MapView mapView;
	private CameraPosition camera;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (!locationActive || location == null) {
				return;
			}
			boolean first = myLocation == null;
			myLocation = location;
			if (first) {
				camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
						camera.zoom, camera.tilt, camera.bearing);
			}
		}
	};

	AMap(MapView mapView, CameraPosition camera) {
		this.mapView = mapView;
		this.camera = camera != null ? camera : DEFAULT_CAMERA;
	}

	CameraPosition getCamera() {
		return camera;
	}

	void setCamera(CameraPosition camera) {
		this.camera = camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, mapView.getWidth(), mapView.getHeight());
	}

	public void animateCamera(CameraUpdate update) {
		// Moves the camera at once, with no animation, unlike the AMap SDK, whose animateCamera
		// animates the change.
		moveCamera(update);
	}

	public void clear() {
		markers.clear();
	}

	public List<Marker> getMapScreenMarkers() {
		List<Marker> list = new ArrayList<Marker>();
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		for (Marker marker : markers) {
			if (marker.getPosition() == null) {
				continue;
			}
			if (width == 0 || height == 0) {
				list.add(marker);
				continue;
			}
			double[] xy = Projection.toScreen(camera, width, height, marker.getPosition());
			if (xy[0] >= 0 && xy[0] <= width && xy[1] >= 0 && xy[1] <= height) {
				list.add(marker);
			}
		}
		return list;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		deactivateLocation();
		locationSource = source;
		if (myLocationEnabled) {
			activateLocation();
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activateLocation();
		} else {
			deactivateLocation();
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	private void activateLocation() {
		if (locationSource != null && !locationActive) {
			locationActive = true;
			locationSource.activate(locationListener);
		}
	}

	void deactivateLocation() {
		if (locationSource != null && locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	/** Long press at a pixel of the map view. */
	void longPressAt(float x, float y) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(Projection.fromScreen(camera, mapView.getWidth(), mapView.getHeight(), x, y));
		}
	}

	/** Tap at a pixel of the map view: the topmost marker within the touch slop is clicked. */
	boolean tapAt(float x, float y, float slop) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.getPosition() == null) {
				continue;
			}
			double[] xy = Projection.toScreen(camera, mapView.getWidth(), mapView.getHeight(), marker.getPosition());
			if (Math.abs(xy[0] - x) <= slop && Math.abs(xy[1] - y) <= slop) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
				return true;
			}
		}
		return false;
	}
}
