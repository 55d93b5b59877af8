/*
 * Full-screen WebView that loads the bundled note.html asset with JavaScript enabled and a
 * drawable behind it, and keeps link clicks inside the same view.
 */
package cn.melsarel.sns.activity.testing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionShowLogoMenu;

public class TestActivity2 extends Activity {
	WebView mWebView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//1,无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.webview_base);

		
		mWebView=(WebView) this.findViewById(R.id.webView);
		
		
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setBackgroundColor(0);//背景色透明
		
		// setBackgroundResource replaces the transparent color set just above with the drawable.
		mWebView.setBackgroundResource(R.drawable.s);
		
		
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);  
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.loadUrl("file:///android_asset/www/sns/note.html");
		
		
		new ActionShowLogoMenu(this);
	}
	
	 private class MyWebViewClient extends WebViewClient {
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	         view.loadUrl(url);
	         return true;
	     }

	 }
	 
}
