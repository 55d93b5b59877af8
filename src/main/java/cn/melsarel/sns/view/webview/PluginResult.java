package cn.melsarel.sns.view.webview;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of a plugin call for the page: a status and a message (none, a string, an object or
 * an array). The status number is the position in Status.
 */
public class PluginResult {

	public enum Status {
		NO_RESULT,
		OK,
		CLASS_NOT_FOUND_EXCEPTION,
		ILLEGAL_ACCESS_EXCEPTION,
		INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION,
		IO_EXCEPTION,
		INVALID_ACTION,
		JSON_EXCEPTION,
		ERROR
	}

	private final Status status;
	/** The message as a JavaScript value: "s" + text for a string, JSON text, or "N" for none. */
	private final String encodedMessage;

	public PluginResult(Status status) {
		this.status = status;
		this.encodedMessage = "N";
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.encodedMessage = message == null ? "N" : "s" + message;
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.encodedMessage = message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.encodedMessage = message.toString();
	}

	public Status getStatus() {
		return status;
	}

	public String getEncodedMessage() {
		return encodedMessage;
	}
}
