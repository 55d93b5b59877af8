// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK. The device's
// position comes from System properties, read at each fix:
//   stub.location.lat, stub.location.lon  - latitude / longitude (GCJ-02); without both, the fix
//                                           fails with error code 12
//   stub.location.city, stub.location.address - optional; when unset they come from the nearest
//                                           place of the stand-in's place table (PlaceTable)
// Fixes are delivered on the main Looper: one after startLocation(), then one every interval
// unless the option asks for a single fix, until stopLocation().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			if (option.onceLocation) {
				started = false;
			} else {
				handler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(currentLocation());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(fix);
		started = true;
		handler.post(fix);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(fix);
	}

	static AMapLocation currentLocation() {
		AMapLocation location = new AMapLocation("lbs");
		location.setTime(System.currentTimeMillis());
		double[] position = PlaceTable.devicePosition();
		if (position == null) {
			location.setErrorCode(12);
			location.setErrorInfo("no device position (stub.location.lat / stub.location.lon unset)");
			return location;
		}
		location.setLatitude(position[0]);
		location.setLongitude(position[1]);
		location.setAccuracy(30f);
		String city = System.getProperty("stub.location.city");
		String address = System.getProperty("stub.location.address");
		PlaceTable.Place nearest = PlaceTable.nearest(position[0], position[1]);
		if (city == null && nearest != null) {
			city = nearest.city;
		}
		if (address == null && nearest != null) {
			address = nearest.address;
		}
		location.setCity(city);
		location.setAddress(address);
		return location;
	}
}
