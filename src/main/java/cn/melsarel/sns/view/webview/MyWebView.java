/*
 * Builds a WebView that configures its settings and clients when constructed, then exposes two
 * JavaScript bridges: "_native", backed by a MyExposedJsApi wired to the PluginManager and
 * NativeToJsMessageQueue created in setup, and "_melsarel", an anonymous object whose methods
 * report platform, version and login data and start app screens. Every constructor funnels into
 * constructor(), which keeps the context, takes it as the CordovaInterface when it implements one,
 * installs the clients and calls setup. So pluginManager, jsMessageQueue and exposedJsApi exist
 * once any constructor returns. Native code reaches the page through sendJavascript and
 * sendPluginResult, which only enqueue on jsMessageQueue; setActivity enables the close and share
 * bridge methods, and handleDestroy ends the view's life.
 */
package cn.melsarel.sns.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import cn.melsarel.sns.activity.update.VersionMng;
import cn.melsarel.sns.activity.write.WriteNoteActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;

/**
 * 基于 WebView 的容器。 功能：设置 WebViewClient、WebChromeClient 和 settings，
 * 并向 JavaScript 暴露 "_native" 与 "_melsarel" 两个接口。 JS 调用经由 MyExposedJsApi 交给 PluginManager 处理，
 * 原生到 JS 的消息由 NativeToJsMessageQueue 排队发送。
 */
public class MyWebView extends WebView {
	// 上下文环境
	Context context;
	public static final String TAG = "MyWebView";
	// 这是本类的handler
	Handler handler = new Handler();
	/**
	 * 实现了 CordovaInterface 的 Activity（若 context 实现了该接口）
	 */
	private CordovaInterface cordova;
	// 插件管理
	public PluginManager pluginManager;
	// JS 队列
	NativeToJsMessageQueue jsMessageQueue;
	/** 保存JS于本地代码互相调用的对象 */
	MyExposedJsApi exposedJsApi;
	
	/**
	 * Set only through setActivity; the bridge methods that close the page or change share options
	 * do nothing while it is null.
	 */
	Activity activity;

	/**
	 * Each constructor delegates to the matching WebView constructor and then to
	 * constructor(context), so the view is configured the same way whichever one is used.
	 */
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructor(context);
	}

	/**
	 * Annotated for Honeycomb so lint accepts the four-argument super constructor with
	 * privateBrowsing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MyWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		constructor(context);
	}

	public MyWebView(Context context) {
		super(context);
		constructor(context);
	}

	/*
	 * 所有构造器共用的初始化
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void constructor(Context context) {
		// Kept in a field because the bridge methods later use it to build intents and start
		// activities.
		this.context = context;
		loadConfiguration();
		// 判断是否是这个类的类型
		if (CordovaInterface.class.isInstance(context)) {
			// Only when the context implements CordovaInterface is cordova set; otherwise it stays
			// null and is passed as null to PluginManager and NativeToJsMessageQueue in setup.
			cordova = (CordovaInterface) context;
		} else {
			// 这个东西必须要实现CordovaInterface这个东西
			L.d(TAG, "出错了，请注意：Your activity must implement CordovaInterface to work");
		}
		// 改变系统默认行为的两个东西
		this.setWebChromeClient(new MyWebChromeClient(context));
		this.setWebViewClient(new MyWebViewClient());
		// setup runs last, after cordova is assigned, because it hands cordova to the plugin
		// manager and the message queue.
		setup(context);
	}

	/**
	 * 加载配置 目前为空实现
	 */
	private void loadConfiguration() {
	
	}

	/**
	 * 这里是浏览器设置：启用 JavaScript、存储、定位、缓存等，
	 * 注册配置变化的广播，并创建插件管理器和消息队列，最后暴露 JS 接口。
	 */
	@SuppressLint("NewApi")
	private void setup(Context context) {
		// A scale of 0 leaves the initial zoom to the WebView default.
		this.setInitialScale(0);
		// 禁用滚动条
		this.setVerticalScrollBarEnabled(false);
		// 获得焦点
		this.requestFocusFromTouch();
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// setNavDump is looked up by reflection so this runs where the method does not exist; a
		// NoSuchMethodException just ends this step.
		try {
			Method gingerbread_getMethod = WebSettings.class.getMethod(
					"setNavDump", new Class[] { Boolean.TYPE });
			String manufacturer = android.os.Build.MANUFACTURER;
			L.d(TAG, "MyWebView is running on device made by: " + manufacturer);
			// 仅在 HONEYCOMB 以下的 HTC 设备上开启 NavDump
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
					&& android.os.Build.MANUFACTURER.contains("HTC")) {
				// Example: SDK_INT 10 on a device whose manufacturer contains "HTC" enables
				// NavDump; SDK_INT 10 from another maker, or any SDK_INT of 11 or more, skips the
				// call.
				gingerbread_getMethod.invoke(settings, true);
			}
		} catch (NoSuchMethodException e) {
			L.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
		} catch (IllegalArgumentException e) {
			L.d(TAG, "Doing the NavDump failed with bad arguments");
		} catch (IllegalAccessException e) {
			L.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
		} catch (InvocationTargetException e) {
			L.d(TAG,"This should never happen: InvocationTargetException means this isn't Android anymore.");
		}

		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// The check SDK_INT > 15 (ICE_CREAM_SANDWICH_MR1) means the Jelly Bean setter runs only
		// from API 16 up, where it turns universal access from file URLs off.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Level16Apis.enableUniversalAccess(settings);
		}

		// Enable database
		String databasePath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// The database, the geolocation database and the app cache all use the same private
		// "database" directory that getDir returns, creating it if absent.
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(databasePath);

		// 可调试的包在 KitKat 及以上开启远程 Web 调试
		try {
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// Remote debugging turns on only when the package is built debuggable and the device
			// is KitKat (API 19) or newer; a release build, or API 18, leaves it off. The switch
			// is static, so it covers every WebView in the process.
			if (((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		} catch (IllegalArgumentException e) {
			L.d(TAG, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			L.d(TAG, "This should never happen: Your application's package can't be found.");
			e.printStackTrace();
		}

		settings.setGeolocationDatabasePath(databasePath);

		// Enable DOM storage
		settings.setDomStorageEnabled(true);

		// Enable built-in geolocation
		settings.setGeolocationEnabled(true);

		// Enable AppCache系统
		settings.setAppCacheMaxSize(5 * 1048576);

		String pathToCache = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// A second getDir call returns the same directory as databasePath; with the maximum set
		// above, 5 * 1048576 = 5,242,880 bytes (5 MiB), the app cache is enabled there.
		settings.setAppCachePath(pathToCache);
		settings.setAppCacheEnabled(true);

		// Called once here and again on every configuration change broadcast, so user agent
		// handling stays in one method.
		this.updateUserAgentString();

		// 配置变化时更新用户代理
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		// The null check keeps one receiver per view even if setup runs again; handleDestroy later
		// unregisters it through cordova.getActivity().
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					MyWebView.this.updateUserAgentString();
				}
			};
			context.registerReceiver(receiver, intentFilter);
		}

		// 插件管理器
		pluginManager = new PluginManager(this, this.cordova);		
		// 原生向JS发送消息的队列
		jsMessageQueue = new NativeToJsMessageQueue(this, cordova);
		
		// 向js暴露接口 --这玩意儿的作用是呼叫对应插件
		this.exposedJsApi = new MyExposedJsApi(pluginManager, jsMessageQueue);
		// Interfaces are added last, after exposedJsApi exists, so "_native" is bound to a built
		// object.
		exposeJsInterface();
	}

	/**
	 * Walks a copy of the back/forward list from index 0 (oldest) to the newest entry and writes
	 * each URL to the debug output; backHistory calls it before stepping back.
	 */
	public void printBackForwardList() {
		WebBackForwardList currentList = this.copyBackForwardList();
		int currentSize = currentList.getSize();
		for (int i = 0; i < currentSize; ++i) {
			WebHistoryItem item = currentList.getItemAtIndex(i);
			String url = item.getUrl();
			LOG.d(TAG, "The URL at index: " + Integer.toString(i) + " is "+ url);
		}

	}
	/**
	 * 读取当前的用户代理字符串
	 */
	private void updateUserAgentString() {
		String currentUserAgent = this.getSettings().getUserAgentString();
	}

	/**
	 * 监听配置变化的广播接收器
	 */
	private BroadcastReceiver receiver;

	/**
	 * Load the url into the webview. about:blank 和 javascript: 开头的地址交给 loadUrlNow，
	 * 其余交给父类加载
	 */
	@Override
	public void loadUrl(String url) {
		// The plugin manager is initialised on every load, including the javascript: and
		// about:blank loads that handleDestroy issues.
		pluginManager.init();
		// url must be non-null. Example: "javascript:foo()" and exactly "about:blank" go to
		// loadUrlNow, while "about:blank#x" or an http address go to WebView.loadUrl.
		if (url.equals("about:blank") || url.startsWith("javascript:")) {
			this.loadUrlNow(url);
		} else {
			//super是什么关键词，作用--调用原来的父类的方法
			super.loadUrl(url);
		}
	}
	private void exposeJsInterface() {
		// "_native" carries the plugin bridge; the anonymous object below is registered as
		// "_melsarel". On API 17 and above only @JavascriptInterface methods are callable from the
		// page.
		this.addJavascriptInterface(this.exposedJsApi, "_native");
		addJavascriptInterface(new Object(){
			
			/**
			 * 返回操作系统，写死，android
			 * @return
			 */
			@JavascriptInterface
			public String plat(){						
				
				return "android";
			}
			
			/**
			 * 返回客户端版本号，字符串类型
			 * @return
			 */
			@JavascriptInterface
			public String verCode(){
				// The version code is returned as text, e.g. 23 becomes "23".
				return String.valueOf(VersionMng.getVerCode(context));
			}
			
			/**
			 * 返回登录成功与失败，boolean类型 ：true 登录成功，false未登录
			 * @return
			 */
			@JavascriptInterface
			public boolean isLogin(){			
				
				// Any non-zero user id counts as logged in.
				return SysApplication.getInstance().getMyUserId() != 0;
			}
			
			/**
			 * 获得用户信息
			 */
			@JavascriptInterface
			public String userInfo(){
				// With a profile the JSON has userId, nickName, headImage, experience, growthLevel
				// and sex, a blank head image sent as ""; without one it is just {"userId":0}. On
				// a JSON error whatever was put so far is returned.
				UserProfile userProfile = SysApplication.getInstance().getMy(false);
				JSONObject jsonObj = new JSONObject();
				try{
					if(userProfile != null){
						jsonObj.put("userId", userProfile.userId) ;	//用户编号
						jsonObj.put("nickName", userProfile.nickName);//呢称
						if(StringUtils.isNoBlank(userProfile.headImage)){
							jsonObj.put("headImage", userProfile.headImage);//头像
						}else{
							jsonObj.put("headImage", "");
						}						
						jsonObj.put("experience", userProfile.experience);//经验值
						jsonObj.put("growthLevel", userProfile.growthLevel);//等级
						jsonObj.put("sex", userProfile.sex);//性别
					}else{
						jsonObj.put("userId", 0);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				return jsonObj.toString();
			}
			
			/**
			 * 跳到游戏详细页   
			 * @param shareId
			 * @return
			 */
			@JavascriptInterface
			public String goGame(String shareId){
				// Ids of zero or below count as invalid: the reply is {"state":0,"errMsg":...} and
				// no screen opens; otherwise state is 1 and the game detail screen starts with the
				// id as gameTutorialsId.
				int id =Constant.getRealIdByShareId(shareId);
				JSONObject jsonObj = new JSONObject();
				try{
					if(id<=0){
						jsonObj.put("state", 0) ;	//0,失败
						jsonObj.put("errMsg", "非法ID");	
					}else{						
						jsonObj.put("state", 1) ;	//1,成功
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				if(id>0){
				Intent it = new Intent();
				it.setClass(context, GameDetailActivity2.class) ;
				it.putExtra("gameTutorialsId", id) ;
				context.startActivity(it); 
				}
				return jsonObj.toString();
			}
			
			/**
			 * 跳到活动详细页
			 * @param shareId
			 * @return
			 */
			@JavascriptInterface
			public String goActivity(String shareId){
				// Same id check as goGame, but the reply key is "sucess"; a positive id opens the
				// organize detail screen with comeFrom 5 and the id as activityId.
				int id =Constant.getRealIdByShareId(shareId);
				JSONObject jsonObj = new JSONObject();
				try{
					if(id<=0){
						jsonObj.put("sucess", 0) ;	//0,失败
						jsonObj.put("errMsg", "非法ID");	
					}else{						
						jsonObj.put("sucess", 1) ;	//1,成功
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				if(id>0){
				Intent it = new Intent();
				it.setClass(context, MyOrganizeDetialActivity.class) ;
				it.putExtra("comeFrom", 5) ;//由APP推广界面过来
				it.putExtra("activityId", id) ;
				context.startActivity(it); 
				}
				
				return jsonObj.toString();
			}
			
			
			/**
			 * 跳到商品详细页
			 * @param shareId
			 * @return
			 */
			@JavascriptInterface
			public String goProduct(String shareId){
				// Reply key "sucess"; a positive id opens product detail with the id as productId.
				int id =Constant.getRealIdByShareId(shareId);
				JSONObject jsonObj = new JSONObject();
				try{
					if(id<=0){
						jsonObj.put("sucess", 0) ;	//0,失败
						jsonObj.put("errMsg", "非法ID");	
					}else{						
						jsonObj.put("sucess", 1) ;	//1,成功
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				if(id>0){
				Intent it = new Intent();
				it.setClass(context, ProductDetailActivity.class) ;
				it.putExtra("productId", id) ;
				context.startActivity(it); 
				}
				
				return jsonObj.toString();
			}

			
			/**
			 * 跳到日记写作页
			 * @param shareId
			 * @return
			 */
			@JavascriptInterface
			public String goWrite(String shareId){
				// Login is checked first: with user id 0 or below a tip is shown and "sucess" is 0
				// whatever the shareId. Logged in, the write screen opens in diary mode and gameId
				// is added only for a positive id, so an invalid shareId still opens the screen
				// without a game.
				int id =Constant.getRealIdByShareId(shareId);
				JSONObject jsonObj = new JSONObject();
				try{
					if(SysApplication.getInstance().getMyUserId()<=0){
						SysApplication.getInstance().showTip("请先登录");
						jsonObj.put("sucess", 0) ;	//0,失败
						jsonObj.put("errMsg", "请先登录");	
					}else{
						jsonObj.put("sucess", 1) ;	//1,成功
						Intent it = new Intent();
						it.setClass(context, WriteNoteActivity.class) ;
						if(id>0){
						 it.putExtra("gameId", id);
						}
						it.putExtra(EnumType.WriteMethod.UUID(), EnumType.WriteMethod.diary);
						context.startActivity(it); 
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}			
				
				return jsonObj.toString();
			}
			
			/**
			 * 跳到登录页
			 * @return
			 */
			@JavascriptInterface
			public String goLogin(){
				// Always replies {"sucess":1} and starts the login screen without checking the
				// current login state.
				JSONObject jsonObj = new JSONObject();
				try{
					jsonObj.put("sucess", 1) ;
				}catch(Exception e){
					e.printStackTrace();
				}				
				
				Intent its = new Intent();
				its.setClass(context, LoginActivity.class) ;
				context.startActivity(its);
				return jsonObj.toString();
			}
			
			/**
			 * 关闭当前页
			 */
			@JavascriptInterface
			public void closeWeb(){		

	              // Finishes the activity given through setActivity; with none set the call does
	              // nothing.
	              if(activity != null){
	            	  activity.finish();
	              }
				
			}
			
			/**
			 * 　关闭当前页
			 * 
			 */
			@JavascriptInterface
			public void closeBrowser(){			  
			  // Same effect as closeWeb.
			  if(activity != null){
            	  activity.finish();
              }
			}
			
			
			/**
			 * 去除右上角分享按钮
			 */
			@JavascriptInterface
			public void hideShare(){					
				if (activity == null) {
					return;					
				}
				// Only a CommonWebViewActivity carries the isShowShareBtn flag; only the flag is
				// cleared here, and other activity types ignore the call.
				if(activity instanceof CommonWebViewActivity){
					CommonWebViewActivity cwa =  (CommonWebViewActivity) activity;
				    cwa.isShowShareBtn = false;
				}				
			}
			
			
			/**
			 * 显示提示信息，string类型
			 */
			@JavascriptInterface
			public void showPrompt(String msg){			 
				// Blank messages are dropped rather than shown as an empty tip.
				if(StringUtils.isNoBlank(msg)){
					SysApplication.getInstance().showTip(msg);
				}
				
			}
			
			/**
			 * 配置分享，3个string类型， 图片地址，标题，描述
			 * @param _html_picUrl 图片地址
			 * @param _html_title 标题
			 * @param _html_description 描述
			 */
			@JavascriptInterface
			public void configShare(String _html_picUrl,String _html_title,String _html_description){				
				if (activity == null) {
					return;					
				}
				// The three strings go unchanged to the activity's configShare; other activity
				// types ignore the call.
				if(activity instanceof CommonWebViewActivity){
					CommonWebViewActivity cwa =  (CommonWebViewActivity) activity;
	                cwa.configShare(_html_picUrl, _html_title, _html_description);
				}				
			}
			
		},"_melsarel");
	}

	
	/**
	 * Keeps the Jelly Bean setter in its own class so the annotation covers only that call, and
	 * setup reaches it only from API 16.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static class Level16Apis {
		static void enableUniversalAccess(WebSettings settings) {
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}

	/**
	 * The hosting activity calls this so that closeWeb, closeBrowser, hideShare and configShare
	 * have an activity to act on.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 空实现
	 */
	public void loadUrlNow(String url) {
	}

	public boolean isBackButtonBound() {
		return false;
	}

	public void showWebPage(String url, boolean openExternal,
			boolean clearHistory, HashMap<String, Object> params) {

	}

	/**
	 * Does nothing without history; otherwise logs the list, goes back one entry, then posts
	 * "backHistoryByWebView" with null data to the plugins.
	 */
	public void backHistory() {
		if (super.canGoBack()) {
			printBackForwardList();
			super.goBack();
			this.postMessage("backHistoryByWebView", null);
		}
	}

	/**
	 * 空实现
	 */
	public void bindButton(boolean override) {
		   
	}

	/**
	 * 空实现
	 */
	public void bindButton(String button, boolean override) {

	}

	/**
	 * 把 JavaScript 语句加入发往 JS 的队列
	 * 
	 * @param statement
	 */
	public void sendJavascript(String statement) {
		// Only enqueues; delivery to the page is left to NativeToJsMessageQueue.
		this.jsMessageQueue.addJavaScript(statement);
	}

	/**
	 * 把插件结果加入发往 JS 的队列
	 * 
	 * @param pluginResult
	 * @param callbackId
	 */
	public void sendPluginResult(PluginResult pluginResult, String callbackId) {
		L.d(TAG, "sendPluginResult=>" + callbackId);
		// The result is queued under callbackId so the page can match it to the call that asked
		// for it.
		this.jsMessageQueue.addPluginResult(pluginResult, callbackId);
	}

	// 向插件发送消息
	public void postMessage(String id, Object data) {
		// Messages are dropped while pluginManager is null.
		if (this.pluginManager != null) {
			this.pluginManager.postMessage(id, data);
		}
	}

	@SuppressWarnings("deprecation")
	public void handleDestroy() {
		// Order matters: the destroy event script is loaded first, then about:blank, then plugins
		// get onDestroy, then the receiver is unregistered with any failure logged, and last child
		// views are removed and the WebView destroyed, after which it must not be used.
		this.loadUrl("javascript:try{cordova.require('cordova/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");
		this.loadUrl("about:blank");
		if (this.pluginManager != null) {
			this.pluginManager.onDestroy();
		}
		if (this.receiver != null) {
			try {
				this.cordova.getActivity().unregisterReceiver(this.receiver);
			} catch (Exception e) {
				Log.e(TAG, "Error unregistering configuration receiver: "
						+ e.getMessage(), e);
			}
		}
		this.removeAllViews();
		this.destroy();
	}
	// 按类名启动一个 activity
	public void startActivity(String className, JSONObject args) {
		Intent it = new Intent();
		try {
			// The target class comes from getClassByName; SINGLE_TOP reuses an instance already on
			// top of the task, and the url extra is always the bundled userinfo page.
			it.setClass(cordova.getActivity(), getClassByName(className));
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.putExtra("url", "file:///android_asset/www/sns/userinfo.html");
			cordova.getActivity().startActivity(it);
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
			L.d(TAG, "startActivity:" +e.getMessage());
		}
	}
	/**
	 * 利用反射按名称取得 Class，名称为空时返回 null
	 * 
	 * @param clazz
	 * @return
	 * @throws ClassNotFoundException
	 */
	private Class getClassByName(String clazz) throws ClassNotFoundException {
		Class c = null;
		// Null or empty names give null; any other name goes to Class.forName, which throws
		// ClassNotFoundException for unknown names.
		if (clazz != null && !"".equals(clazz)) {
			c = Class.forName(clazz);
		}
		return c;
	}
	
}
