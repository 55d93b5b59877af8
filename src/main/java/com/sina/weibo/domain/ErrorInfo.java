package com.sina.weibo.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error answer of the Weibo OpenAPI: {"error": ..., "error_code": ..., "request": ...}.
 */
public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	/**
	 * Parses the error JSON; text that is not JSON becomes the error message with no code.
	 */
	public static ErrorInfo parse(String jsonString) {
		ErrorInfo errorInfo = new ErrorInfo();
		if (jsonString == null) {
			return errorInfo;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			errorInfo.error = jsonObject.optString("error");
			errorInfo.error_code = jsonObject.optString("error_code");
			errorInfo.request = jsonObject.optString("request");
		} catch (JSONException e) {
			errorInfo.error = jsonString;
		}
		return errorInfo;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
