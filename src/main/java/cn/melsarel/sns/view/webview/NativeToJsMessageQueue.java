package cn.melsarel.sns.view.webview;

import org.apache.cordova.CordovaInterface;

import java.util.LinkedList;

/**
 * Queue of what native code sends to the page: JavaScript statements and plugin results.
 * The page takes the queued messages through MyExposedJsApi (the return value of exec, or
 * retrieveJsMessages). When something is queued outside an exec call, the page is told to fetch
 * it by toggling the web view's network state, which fires an "online"/"offline" event in the page.
 * 
 * Encoding: each message is "<length> <message>", messages back to back. A statement is "J" +
 * script; a plugin result is "S" (success) or "F" (failure), then "0", the status number, a space,
 * the callback id, a space and the encoded message (see PluginResult).
 */
public class NativeToJsMessageQueue {
	private static final String TAG = "NativeToJsMessageQueue";

	private final MyWebView webView;
	private final CordovaInterface cordova;
	private final LinkedList<String> queue = new LinkedList<String>();
	/** True while an exec call runs: its messages go back as its return value. */
	private boolean paused;
	/** The network state last given to the web view. */
	private boolean online;

	public NativeToJsMessageQueue(MyWebView webView, CordovaInterface cordova) {
		this.webView = webView;
		this.cordova = cordova;
	}

	/**
	 * Queues a JavaScript statement for the page.
	 */
	public void addJavaScript(String statement) {
		enqueue("J" + statement);
	}

	/**
	 * Queues the result of a plugin call for the page.
	 */
	public void addPluginResult(PluginResult result, String callbackId) {
		if (callbackId == null) {
			LOG.d(TAG, "Got plugin result with no callbackId");
			return;
		}
		// Nothing to deliver for NO_RESULT.
		if (result.getStatus() == PluginResult.Status.NO_RESULT) {
			return;
		}
		boolean success = result.getStatus() == PluginResult.Status.OK;
		enqueue((success ? "S" : "F") + "0" + result.getStatus().ordinal() + " " + callbackId + " "
				+ result.getEncodedMessage());
	}

	private void enqueue(String message) {
		boolean notify;
		synchronized (this) {
			queue.add(message);
			notify = !paused;
		}
		if (notify) {
			notifyPage();
		}
	}

	/**
	 * Holds notifications while an exec call runs; on release, a non-empty queue is announced.
	 */
	public void setPaused(boolean value) {
		boolean notify;
		synchronized (this) {
			paused = value;
			notify = !value && !queue.isEmpty();
		}
		if (notify) {
			notifyPage();
		}
	}

	/**
	 * All queued messages, encoded, and empties the queue; null when there is none.
	 */
	public synchronized String popAndEncode() {
		if (queue.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String message : queue) {
			sb.append(message.length()).append(' ').append(message);
		}
		queue.clear();
		return sb.toString();
	}

	/**
	 * Drops whatever is queued (a new page starts).
	 */
	public synchronized void reset() {
		queue.clear();
	}

	private void notifyPage() {
		Runnable toggle = new Runnable() {
			@Override
			public void run() {
				online = !online;
				webView.setNetworkAvailable(online);
			}
		};
		if (cordova != null) {
			cordova.getActivity().runOnUiThread(toggle);
		} else {
			webView.post(toggle);
		}
	}
}
