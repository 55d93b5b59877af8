// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the AMap search SDK (result of a
// forward geocode). The stand-in offers no forward geocoding, so none is ever made.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final List<GeocodeAddress> addressList;

	GeocodeResult(List<GeocodeAddress> addressList) {
		this.addressList = addressList;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addressList;
	}
}
