package cn.melsarel.sns.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melsarel.sns.util.L;

/**
 * Default client of MyWebView: web and file pages load in place; tel:, sms:, mailto:, geo: and
 * market: links open the matching app. A new page drops messages still queued for the old one.
 */
public class MyWebViewClient extends WebViewClient {
	private static final String TAG = "MyWebViewClient";

	public MyWebViewClient() {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")
				|| url.startsWith("geo:") || url.startsWith("market:")) {
			Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url));
			try {
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				L.e(TAG, "No app for " + url);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (view instanceof MyWebView && ((MyWebView) view).jsMessageQueue != null) {
			((MyWebView) view).jsMessageQueue.reset();
		}
	}
}
