// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK: a position fix (an
// android.location.Location) with the city and address and an error code (0 = success).
// Fixes are made by AMapLocationClient from System properties (see there).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city;
	private String address;
	private int errorCode;
	private String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
