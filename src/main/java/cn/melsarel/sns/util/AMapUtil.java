package cn.melsarel.sns.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Conversions between AMap's search and map types.
 */
public class AMapUtil {

	private AMapUtil() {
	}

	/**
	 * A search result point as a map position. Null stays null.
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		if (point == null)
			return null;
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
