/*
 * Hosts a web page full screen, driven by the intent extras "url", "title", "needUser" and
 * "comeFrom". It builds a header with a back button and a popup menu offering either share and
 * refresh or refresh only, and it acts as the data source for its own share panel. A page can
 * supply share picture, title and description through the JavaScript object "android", and
 * configShare caches the picture for later use. Messages from the web view are handled in
 * onMessage, which keeps a stack of page titles. Every share getter prefers page-supplied values
 * and falls back on the intent title or the share panel's defaults.
 */
package cn.melsarel.sns.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowPopMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.sysbar.ActionDoSysBar;
import cn.melsarel.sns.view.webview.CordovaPlugin;
import cn.melsarel.sns.view.webview.MyWebView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;

public class CommonWebViewActivity extends Activity implements CordovaInterface, ActionShowShareLayout.ShareData {
	public static String TAG = "CommonWebViewActivity";
	private ActionInitHeadMenu headMenu;
	private MyWebView webView;
	private String url;
	private Context context;
	private ActionCommon actionCommon;

	public boolean isShowShareBtn = true;
	private ProgressDialog progressDialog;

	private String title;
	private ActionShowShareLayout shareLayout;

	
	/**
	 * The stack starts with the intent title, and each "startUrl" message pushes onto it.
	 * "backHistoryByWebView" pops one entry but always leaves at least one.
	 */
	private Stack<String> titles;
	/**
	 * These three fields stay null until the page calls share through the JavaScript bridge, and
	 * the share getters treat blank or null as "use the fallback".
	 */
	private String html_title;
	private String html_picUrl;
	private String html_description;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is requested before super.onCreate and before any content is set, because the
		// window feature must precede content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.webview_base);
		
		webView = (MyWebView) findViewById(R.id.webView);
		webView.setActivity(this);
		
		context = this;
		
		// The intent must carry an extras bundle, since every read in this method dereferences
		// getExtras() directly.
		url = getIntent().getExtras().getString("url");
		if (url != null) {
			boolean needUser = getIntent().getExtras().getBoolean("needUser", false);
			if(needUser && Href.getAccessToken() != null){
				// This appends the access token with the right separator. For example, "page?a=1"
				// with token T becomes "page?a=1&u=T", while "page" becomes "page?u=T". The url
				// field itself keeps the value without the token.
				loadUrl(url+(url.contains("?")?"&":"?")+"u="+Href.getAccessToken());
			}else{
				loadUrl(url);
			}
		} else {
			// When no url is given, a blank page is loaded so the view is never left without
			// content.
			loadUrl("about:blank");
		}
		
		title = getIntent().getExtras().getString("title");
		
		
		titles = new Stack<String>();
		titles.push(title);

		webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
		
    	// MyWebViewClient, with its progress dialog and in-view navigation, is installed only when
    	// no "comeFrom" extra is present.
    	if(getIntent().getExtras().getString("comeFrom")==null){
    		webView.setWebViewClient(new MyWebViewClient());
    	}

		if (headMenu == null) {
			headMenu = new ActionInitHeadMenu(this, title);
		}
		headMenu.setMentuLeft("", R.drawable.select_title_drawable_left,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}).setMentuRight(R.drawable.select_my_organ_detial_menu_set,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 是否显示分享图标控制
						if (isShowShareBtn) {
							String[] listString = { "分享", "刷新" };
							int[] imageIdArray = {
									R.drawable.icon_rightbtn_icon,
									R.drawable.icon_rightbtn_reflesh };
							new ActionShowPopMenu(context).setListString(listString,
									imageIdArray)
									.setListener(new ActionShowPopMenu.PopMenuListener() {

										@Override
										public void click(int index) {
											if (index == 0) {
												// The share panel is created on the first share tap
												// and bound to this activity as its data source, and
												// later taps reuse it. actionCommon is already
												// assigned below before any click can arrive.
												if (shareLayout == null) {
													shareLayout = actionCommon.getActionShowShare();
													shareLayout.setShareData(CommonWebViewActivity.this);
												}
												shareLayout.show();
												// A statistics event is recorded every time the
												// share panel is shown from this menu.
												StatService.onEvent(CommonWebViewActivity.this, "10002", "调用分享--banner", 1);
											}
											if (index == 1) {
												webView.reload();
											}
										}
									})
									.show(headMenu.getMenuRight(), 0, 0);
						} else {
							String[] listString = { "刷新" };
							int[] imageIdArray = { R.drawable.icon_rightbtn_reflesh };
							new ActionShowPopMenu(context).setListString(listString,
									imageIdArray)
									.setListener(new ActionShowPopMenu.PopMenuListener() {

										@Override
										public void click(int index) {
											if (index == 0) {
												webView.reload();
											}
										}
									}).show(headMenu.getMenuRight(), 0, 0);
						}
					}
				});

		actionCommon = new ActionCommon(this);
		// 网页通过 js 接口配置分享内容
		webView.addJavascriptInterface(new Object(){
			 @SuppressWarnings("unused")
			 @JavascriptInterface
			 public void share(String _html_picUrl, String _html_title, String _html_description){
				configShare(_html_picUrl, _html_title, _html_description);
			 }
		}, "android");
		

		new ActionDoSysBar().setMiuiStatusBarDarkMode(this);
	}
	
	/**
	 * All three values are stored first. The picture is then fetched only when its URL is
	 * non-blank, starts with "http" in any letter case, and is not already in the file cache. The
	 * fetch is posted with a 1000 ms delay. A null bitmap stores nothing, and a write failure is
	 * only printed. getShareBitmap later reads from this same cache.
	 */
	public void configShare(final String _html_picUrl, String _html_title, String _html_description){
		html_picUrl = _html_picUrl;
		html_title = _html_title;
		html_description = _html_description;
		 
		//下载图片到本地
		if (!StringUtils.isBlankIncNull(html_picUrl)
				&& html_picUrl.toLowerCase().startsWith("http")
				&& !SysApplication.getInstance().fileHelper.isCached(html_picUrl)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Bitmap bm = SysApplication.getInstance().httpHelper.getBitmap(_html_picUrl);
					if (bm != null) {
						try {
							SysApplication.getInstance().fileHelper.putBitmap(_html_picUrl, bm);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}, 1000);
		}
	}
	
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * This Cordova hook does nothing here, so plugins cannot start activities for a result through
	 * this host.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {

	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Messages are dispatched by id. "exit" kills the whole process. "startUrl" expects a Map
	 * holding "url" and an optional "title"; it pushes the title, with null becoming "", and loads
	 * the URL on the UI thread. "backHistoryByWebView" pops one title. "exitActivity" finishes
	 * only this activity. Any other id, or non-Map data for startUrl, is ignored, and the method
	 * always returns null.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		L.d(TAG, "onMessage:" + id + "-" + data);
		if(id!=null){
			if (id.equals("exit")) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else if (id.equals("startUrl")) {
				if(data instanceof Map){
					Object _url = ((Map)data).get("url");
					Object _title = ((Map)data).get("title");
					// The "url" entry must be present, because toString on a missing entry throws
					// a NullPointerException.
					final String url = _url.toString();
					String pageTitle = "";
					if(_title == null){
						pageTitle = "";
					}else{
						pageTitle = _title.toString();
					}
					titles.push(pageTitle);
					L.d(TAG, "添加titles===>"+url+"=>"+pageTitle);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});
				}
			} else if (id.equals("backHistoryByWebView")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This guard keeps the initial title on the stack, so a stack holding one
						// title is left untouched.
						if (titles.size() <= 1) {
							return;
						}
						String temp = titles.pop();
						String title = titles.peek();
					}
				});
			} else if (id.equals("exitActivity")) {
				finish();
			}
		}
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded to the share panel's weibo object only when the panel has
		// been created and holds one.
		if(shareLayout != null && shareLayout.weibo != null){
			shareLayout.weibo.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The progress dialog is dismissed and cleared only if it is still showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (webView != null) {
			webView.handleDestroy();
		}
		if(titles!=null){
			titles.clear();
			titles=null;
		}
	}

	@Override
	public String getWBShareContent() {
		return getShareContent();
	}

	@Override
	public String getShareTitle() {
		
		//优先从html拿数据
		if (!StringUtils.isBlankIncNull(html_title)) {
			// A page-supplied title wins. One specific page title is swapped for a fixed app
			// title, and any other title is used as given.
			return html_title.equals("关于我们") ? "推荐亲子应用:“玩出品”" : html_title;
		}
		
		// Without a page title, the intent title is used, and the same special title maps to the
		// panel's default. A blank or null title also falls back to the default. This relies on
		// shareLayout, which is set before the panel can ask for data.
		return (title != null && !StringUtils.isBlank(title)) ? (title
				.equals("关于我们") ? shareLayout.getDefaultTitle() : title)
				: shareLayout.getDefaultTitle();
	}

	@Override
	public String getShareContent() {

		if (!StringUtils.isBlankIncNull(html_description)) {
			return html_description;
		}
		// This fixed text is used whenever the page has not supplied a description.
		return "陪孩子玩吧，趁我们未老，他们还小！";
	}

	@Override
	public Bitmap getShareBitmap() {
		
		//先从本地拿
		if (!StringUtils.isBlankIncNull(html_picUrl)) {
			if (html_picUrl.toLowerCase().startsWith("http")) {
				try {
					Bitmap bitmap = SysApplication.getInstance().fileHelper.getBitmap(html_picUrl);
					if (bitmap != null) {
						return bitmap;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return shareLayout.getDefaultBitmap();
	}

	@Override
	public String getShareImgUrl() {
		
		//先从html拿
		if (!StringUtils.isBlankIncNull(html_picUrl)) {
			if (html_picUrl.toLowerCase().startsWith("http")) {
				return html_picUrl;
			}
		}
		
		return shareLayout.getDefaultImgUrl();
	}

	@Override
	public String getShareLinkUrl() {
		//用网页链接作为分享链接
		String linkUrl = "";
		// The intent url without the access token gets share markers. For example, "page" becomes
		// "page?stype=share&appid=1001", and "page?x=1" becomes "page?x=1&stype=share&appid=1001".
		if (url != null && !StringUtils.isBlankIncNull(url)) {
			if(url.contains("?")){
				linkUrl = url + "&stype=share&appid=1001";
			}else{
				linkUrl = url + "?stype=share&appid=1001";
			}
			
		} else {
			// With no intent url, a fixed invite page is shared instead.
			linkUrl = "http://m.sharehost.example/w/invite.html";
		}
		return linkUrl;
	}

	
	private class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The dialog is shown and the view disabled only when no dialog exists yet.
			// onPageFinished clears it and re-enables the view, so each later page start shows it
			// again.
			if(progressDialog==null){
        		progressDialog=new ProgressDialog(CommonWebViewActivity.this);
        		progressDialog.setMessage("数据加载中，请稍后。。。");
        		progressDialog.show();
        		webView.setEnabled(false);
    		}
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if(progressDialog!=null&&progressDialog.isShowing()){
        		progressDialog.dismiss();
        		progressDialog=null;
        		webView.setEnabled(true);
    		}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link is loaded in this same view, so navigation stays inside the activity
			// instead of opening an external browser.
			view.loadUrl(url);
			return false;
		}
	}



	/**
	 * 页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// This is paired with StatService.onPause below so the statistics service can time each
		// visit to this page.
		StatService.onResume(this);
	}
	
	/**
	 * 页面统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
