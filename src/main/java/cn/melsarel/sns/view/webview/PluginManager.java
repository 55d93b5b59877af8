package cn.melsarel.sns.view.webview;

import android.content.res.XmlResourceParser;

import cn.melsarel.sns.R;
import cn.melsarel.sns.util.L;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plugins of one MyWebView. The plugins are read from res/xml/config.xml:
 * 
 * <pre>
 * &lt;feature name="Service"&gt;
 *     &lt;param name="android-package" value="full.class.Name" /&gt;
 *     &lt;param name="onload" value="true" /&gt;   (optional: create when a page loads)
 * &lt;/feature&gt;
 * </pre>
 * 
 * Plugins are created on first use (or at page load with onload) and dropped at each new page.
 */
public class PluginManager {
	private static final String TAG = "PluginManager";

	private final MyWebView app;
	private final CordovaInterface ctx;
	/** Service name -> class name, from config.xml. */
	private final Map<String, String> entries = new LinkedHashMap<String, String>();
	/** Service names to create when a page loads. */
	private final Set<String> onload = new LinkedHashSet<String>();
	/** Plugins created for the current page. */
	private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
	private boolean firstRun = true;

	public PluginManager(MyWebView app, CordovaInterface ctx) {
		this.app = app;
		this.ctx = ctx;
	}

	/**
	 * Called before each page load: reads config.xml the first time, otherwise destroys the
	 * plugins of the previous page; then creates the onload plugins.
	 */
	public void init() {
		if (firstRun) {
			loadPlugins();
			firstRun = false;
		} else {
			onDestroy();
			synchronized (plugins) {
				plugins.clear();
			}
		}
		for (String service : onload) {
			getPlugin(service);
		}
	}

	private void loadPlugins() {
		XmlResourceParser xml = app.getContext().getResources().getXml(R.xml.config);
		try {
			String service = null;
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = xml.getName();
					if ("feature".equals(name)) {
						service = xml.getAttributeValue(null, "name");
					} else if ("param".equals(name) && service != null) {
						String paramName = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						if ("android-package".equals(paramName)) {
							entries.put(service, value);
						} else if ("onload".equals(paramName) && "true".equals(value)) {
							onload.add(service);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
					service = null;
				}
				eventType = xml.next();
			}
		} catch (Exception e) {
			L.e(TAG, "Error reading config.xml: " + e.getMessage());
		} finally {
			xml.close();
		}
	}

	/**
	 * The plugin of the service, created and initialized on first use; null when config.xml does
	 * not list the service or its class cannot be created.
	 */
	public CordovaPlugin getPlugin(String service) {
		synchronized (plugins) {
			CordovaPlugin plugin = plugins.get(service);
			if (plugin == null) {
				String className = entries.get(service);
				if (className == null) {
					return null;
				}
				try {
					plugin = (CordovaPlugin) Class.forName(className).newInstance();
				} catch (Exception e) {
					L.e(TAG, "Error creating plugin " + className + ": " + e.getMessage());
					return null;
				}
				plugin.id = service;
				plugin.initialize(ctx, app);
				plugins.put(service, plugin);
			}
			return plugin;
		}
	}

	/**
	 * Runs an action called from the page; failures go back to the page as error results.
	 */
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			LOG.d(TAG, "exec() call to unknown plugin: " + service);
			app.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION), callbackId);
			return;
		}
		try {
			JSONArray args = new JSONArray(rawArgs == null ? "[]" : rawArgs);
			if (!plugin.execute(action, args, callbackId)) {
				app.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION), callbackId);
			}
		} catch (JSONException e) {
			app.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION), callbackId);
		}
	}

	/**
	 * Sends a message to every plugin, then to the activity (CordovaInterface.onMessage); the
	 * first non-null answer is returned.
	 */
	public Object postMessage(String id, Object data) {
		CordovaPlugin[] list;
		synchronized (plugins) {
			list = plugins.values().toArray(new CordovaPlugin[plugins.size()]);
		}
		for (CordovaPlugin plugin : list) {
			Object obj = plugin.onMessage(id, data);
			if (obj != null) {
				return obj;
			}
		}
		if (ctx != null) {
			return ctx.onMessage(id, data);
		}
		return null;
	}

	/**
	 * Tells every plugin that its page or the web view goes away.
	 */
	public void onDestroy() {
		CordovaPlugin[] list;
		synchronized (plugins) {
			list = plugins.values().toArray(new CordovaPlugin[plugins.size()]);
		}
		for (CordovaPlugin plugin : list) {
			plugin.onDestroy();
		}
	}
}
