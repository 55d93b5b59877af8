// Stand-in for com.amap.api.maps2d.MapView of the AMap 2D map SDK: a plain FrameLayout that owns an
// AMap (camera, markers, listeners) and draws no tiles. A long press reports the touched point
// to the map's long-click listener; a tap on a marker (within 24dp) to its marker-click listener.
// The camera survives onSaveInstanceState / onCreate.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {
	private static final String STATE_CAMERA = "stub.amap.camera";

	private final AMap map;
	private final GestureDetector gestureDetector;

	public MapView(Context context) {
		this(context, new AMapOptions());
	}

	public MapView(Context context, AMapOptions options) {
		super(context);
		map = new AMap(this, options != null ? options.camera : null);
		final float slop = 24 * context.getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return map.tapAt(e.getX(), e.getY(), slop);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.longPressAt(e.getX(), e.getY());
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			double[] c = savedInstanceState.getDoubleArray(STATE_CAMERA);
			if (c != null && c.length == 5) {
				map.setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]));
			}
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.deactivateLocation();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = map.getCamera();
		outState.putDoubleArray(STATE_CAMERA, new double[] { c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing });
	}
}
