// Stand-in for com.amap.api.services.core.AMapException of the AMap search SDK (the checked
// exception of its requests).
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
