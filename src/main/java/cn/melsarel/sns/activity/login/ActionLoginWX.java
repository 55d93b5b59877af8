/*
 * Drives WeChat login and sharing through one registered API handle per Activity. Login is a chain
 * of callbacks on wxHandler: gotoGetToken starts an HTTP request tagged MSG_TOKEN. Its handler
 * saves the token and starts the MSG_INFO request. That handler saves the profile and passes the
 * unionid to tryLoginByOpenId. Any failed step ends in loginFail instead. Sharing registers a
 * one-shot local broadcast receiver before sending. A lifecycle hook drops that receiver if the
 * Activity is destroyed first, and shareReceiver and shareLifecycle hold this state between calls.
 */
package cn.melsarel.sns.activity.login;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.SharedPreferenceUtil;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.wxapi.ReturnTokenInfo;
import cn.melsarel.sns.wxapi.ReturnWXInfo;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat login and sharing.
 * <p>
 * Login: startLogin() sends a SendAuth request to WeChat. WXEntryActivity receives the answer and
 * broadcasts the authorization code (Constant.BroadReceiverActionWXLogin, extra "code");
 * LoginActivity hands it to gotoGetToken(code). The code is exchanged for an access token
 * (Href.getWXloginToken()), then the user's profile is fetched (Href.getWXloginInfo()). Token and
 * profile are kept in preferences under the "WX_" keys (RegisterActivity reads them for a first
 * login), and the login goes on with tryLoginByOpenId(unionid), which registers the account when
 * the server does not know it yet.
 * <p>
 * Share: shareToWeixin sends a web page to a WeChat chat (true) or to the friends' timeline
 * (false); when WeChat reports success (Constant.BroadReceiverActionWXShare) the
 * AfterShareSuccessListener gets Constant.ShareType.weiXin or weiXinFriend.
 */
public class ActionLoginWX extends ActionLoginBase {
	private final String TAG = "ActionLoginWX";

	/** WeChat app id, the same one WXEntryActivity uses. */
	public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	/** WeChat app secret for the OAuth token request. */
	public static final String APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";

	/**
	 * Request codes handed to the HTTP helper and read back as msg.what, so wxHandler can tell the
	 * token response from the profile response.
	 */
	private static final int MSG_TOKEN = 1;
	private static final int MSG_INFO = 2;

	/**
	 * Created and registered in the constructor; startLogin and shareToWeixin both send through
	 * it.
	 */
	private IWXAPI api;
	/**
	 * The receiver for the current share, or null when none is registered; at most one is held at
	 * a time.
	 */
	private WXShareBroadReceiver shareReceiver;
	/**
	 * Non-null while a destroy hook for context is registered with the Application, so the hook is
	 * added only once per instance.
	 */
	private Application.ActivityLifecycleCallbacks shareLifecycle;

	public ActionLoginWX(Activity context) {
		super.setContext(context);
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		// The app id is registered here, before any sendReq call this class makes.
		api.registerApp(APP_ID);
	}

	@Override
	public EnumType.RegisterMethod getType() {
		return EnumType.RegisterMethod.weixin;
	}

	/**
	 * 发起微信授权登录
	 */
	public void startLogin() {
		// Nothing is sent when the WeChat client is missing; the user only sees a toast.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_LONG).show();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		// The userinfo scope is asked for because the second step, getUserInfo, reads the profile
		// and unionid with the token this code yields.
		req.scope = "snsapi_userinfo";
		req.state = "melsarel_wx_login";
		api.sendReq(req);
	}

	/**
	 * 用授权码换取access_token
	 */
	public void gotoGetToken(String code) {
		L.d(TAG, "用code获取token");
		// The loading view stays up across both HTTP steps and is dismissed by loginFail or after
		// the profile is saved.
		if (actionShowLoading != null) {
			actionShowLoading.show();
		}
		// Parameters are appended by plain concatenation, so the base URL must end where a
		// parameter can follow directly.
		String url = Href.getWXloginToken() + "appid=" + APP_ID + "&secret=" + APP_SECRET + "&code=" + code
				+ "&grant_type=authorization_code";
		// Returns at once; the body arrives later on wxHandler with what set to MSG_TOKEN.
		SysApplication.httpHelper.getHtmlByThread(url, "utf-8", wxHandler, MSG_TOKEN);
	}

	/**
	 * 获取微信用户信息
	 */
	private void getUserInfo(String accessToken, String openid) {
		String url = Href.getWXloginInfo() + "access_token=" + accessToken + "&openid=" + openid;
		SysApplication.httpHelper.getHtmlByThread(url, "utf-8", wxHandler, MSG_INFO);
	}

	/**
	 * Built at field initialisation with the no-argument Handler constructor, so it is bound to
	 * the looper of the thread that constructs this object and runs its messages there.
	 */
	Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null body or invalid JSON leaves json null, and the switch then treats the step as
			// failed instead of throwing.
			String res = (String) msg.obj;
			JSONObject json = null;
			if (res != null) {
				try {
					json = new JSONObject(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
			case MSG_TOKEN:
				ReturnTokenInfo token = json == null ? null : getTokenInfo(json);
				// errcode defaults to 0 when absent, so a success body passes; a non-zero errcode
				// or a missing access_token ends in loginFail.
				if (token == null || token.errcode != 0 || StringUtils.isBlankIncNull(token.access_token)) {
					L.e(TAG, "获取token失败：" + res);
					loginFail();
					return;
				}
				// Written before the second request, so the token keys stay saved even if the
				// profile step then fails.
				saveTokenInfo(token);
				getUserInfo(token.access_token, token.openid);
				break;
			case MSG_INFO:
				ReturnWXInfo info = json == null ? null : getWXInfo(json);
				// The unionid is the key handed to tryLoginByOpenId, so a profile without one
				// counts as a failure.
				if (info == null || info.errcode != 0 || StringUtils.isBlankIncNull(info.unionid)) {
					L.e(TAG, "获取用户信息失败：" + res);
					loginFail();
					return;
				}
				saveUserInfo(info);
				if (actionShowLoading != null) {
					actionShowLoading.dismiss();
				}
				// 用unionid尝试登录
				tryLoginByOpenId(info.unionid, null);
				break;
			}
		}
	};

	/**
	 * Shared end of each failed step: hides the loading view and shows an app-wide tip, leaving
	 * saved preferences untouched.
	 */
	private void loginFail() {
		if (actionShowLoading != null) {
			actionShowLoading.dismiss();
		}
		SysApplication.getInstance().showTip("微信授权失败，请重试");
	}

	/**
	 * Missing strings become null and missing numbers 0, so an error body yields a token with null
	 * access_token and its errcode set.
	 */
	private ReturnTokenInfo getTokenInfo(JSONObject json) {
		ReturnTokenInfo token = new ReturnTokenInfo();
		token.access_token = json.optString("access_token", null);
		token.expires_in = json.optInt("expires_in", 0);
		token.refresh_token = json.optString("refresh_token", null);
		token.openid = json.optString("openid", null);
		token.scope = json.optString("scope", null);
		token.errcode = json.optInt("errcode", 0);
		token.errmsg = json.optString("errmsg", null);
		return token;
	}

	/**
	 * privilege keeps the raw JSONArray, or null when the key is missing or not an array.
	 */
	private ReturnWXInfo getWXInfo(JSONObject json) {
		ReturnWXInfo info = new ReturnWXInfo();
		info.openid = json.optString("openid", null);
		info.nickname = json.optString("nickname", null);
		info.sex = json.optInt("sex", 0);
		info.province = json.optString("province", null);
		info.city = json.optString("city", null);
		info.country = json.optString("country", null);
		info.headimgurl = json.optString("headimgurl", null);
		info.privilege = json.optJSONArray("privilege");
		info.unionid = json.optString("unionid", null);
		info.errcode = json.optInt("errcode", 0);
		info.errmsg = json.optString("errmsg", null);
		return info;
	}

	/**
	 * 写入登录权限信息
	 */
	private void saveTokenInfo(ReturnTokenInfo token) {
		SharedPreferenceUtil sp = SysApplication.getInstance().getSpUtil();
		sp.setPrefString(Constant.PreferenceField.WX_access_token, token.access_token);
		// Everything is stored as text, e.g. an expires_in of 7200 becomes "7200".
		sp.setPrefString(Constant.PreferenceField.WX_expires_in, String.valueOf(token.expires_in));
		sp.setPrefString(Constant.PreferenceField.WX_refresh_token, token.refresh_token);
		sp.setPrefString(Constant.PreferenceField.WX_openid, token.openid);
		sp.setPrefString(Constant.PreferenceField.WX_scope, token.scope);
		L.d(TAG, "成功写入微信登录信息》" + token.openid);
	}

	/**
	 * 写入得到的用户信息
	 */
	private void saveUserInfo(ReturnWXInfo info) {
		SharedPreferenceUtil sp = SysApplication.getInstance().getSpUtil();
		sp.setPrefString(Constant.PreferenceField.WX_nickname, info.nickname);
		sp.setPrefInt(Constant.PreferenceField.WX_sex, info.sex);
		sp.setPrefString(Constant.PreferenceField.WX_headimgurl, info.headimgurl);
		sp.setPrefString(Constant.PreferenceField.WX_province, info.province);
		sp.setPrefString(Constant.PreferenceField.WX_city, info.city);
		sp.setPrefString(Constant.PreferenceField.WX_country, info.country);
		// The array is kept as its JSON text, e.g. ["a","b"], or null when absent.
		sp.setPrefString(Constant.PreferenceField.WX_privilege, info.privilege == null ? null : info.privilege.toString());
		sp.setPrefString(Constant.PreferenceField.WX_unionid, info.unionid);
		// The profile's openid gets its own key, apart from WX_openid written from the token
		// response.
		sp.setPrefString(Constant.PreferenceField.WX_openid_info, info.openid);
		L.d(TAG, "成功写入微信用户信息,昵称是：" + info.nickname);
	}

	/**
	 * 清除保存的微信登录信息（退出登录时）
	 */
	public static void clearLoginInfo() {
		SharedPreferenceUtil sp = SysApplication.getInstance().getSpUtil();
		String[] keys = { Constant.PreferenceField.WX_access_token, Constant.PreferenceField.WX_expires_in,
				Constant.PreferenceField.WX_refresh_token, Constant.PreferenceField.WX_openid,
				Constant.PreferenceField.WX_scope, Constant.PreferenceField.WX_nickname,
				Constant.PreferenceField.WX_privilege, Constant.PreferenceField.WX_headimgurl,
				Constant.PreferenceField.WX_city, Constant.PreferenceField.WX_country,
				Constant.PreferenceField.WX_unionid, Constant.PreferenceField.WX_province,
				Constant.PreferenceField.WX_openid_info };
		// The key list covers every string key written by saveTokenInfo and saveUserInfo.
		for (String key : keys) {
			sp.setPrefString(key, null);
		}
		// WX_sex is the one int preference, so it is reset to 0 separately.
		sp.setPrefInt(Constant.PreferenceField.WX_sex, 0);
	}

	/**
	 * 分享网页到微信
	 *
	 * @param isToFriend
	 *            true 发送给微信好友, false 分享到朋友圈
	 */
	public void shareToWeixin(boolean isToFriend, String title, String content, Bitmap bitmap, String url) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_LONG).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject(url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		if (bitmap != null) {
			msg.setThumbImage(bitmap);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based transaction gives each request its own id, "webpage" followed by the
		// current milliseconds.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isToFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		// Registered before sendReq so a success broadcast cannot come before anyone listens; the
		// share type follows the scene choice.
		listenShareResult(isToFriend ? Constant.ShareType.weiXin : Constant.ShareType.weiXinFriend);
		api.sendReq(req);
	}

	/**
	 * Waits for WXEntryActivity's "share succeeded" broadcast of this share.
	 */
	private void listenShareResult(int shareType) {
		// With no listener the result would go unused, so no receiver is registered.
		if (afterShareSuccessListener == null) {
			return;
		}
		// A receiver from an earlier share is removed first, so only the latest share is awaited.
		if (shareReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
		}
		shareReceiver = new WXShareBroadReceiver(shareType);
		IntentFilter filter = new IntentFilter(Constant.BroadReceiverActionWXShare);
		LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver, filter);
		releaseShareReceiverOnDestroy();
	}

	private void releaseShareReceiverOnDestroy() {
		// Already registered; that hook removes whatever shareReceiver holds at destroy time.
		if (shareLifecycle != null) {
			return;
		}
		final Activity activity = context;
		shareLifecycle = new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {
				// Application callbacks fire for every Activity, so only the destruction of this
				// instance's context counts.
				if (a != activity) {
					return;
				}
				// The hook removes itself and clears shareLifecycle, so a later call can register
				// it again.
				activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				shareLifecycle = null;
				if (shareReceiver != null) {
					LocalBroadcastManager.getInstance(activity).unregisterReceiver(shareReceiver);
					shareReceiver = null;
				}
			}
		};
		activity.getApplication().registerActivityLifecycleCallbacks(shareLifecycle);
	}

	class WXShareBroadReceiver extends BroadcastReceiver {
		private int shareType;

		WXShareBroadReceiver(int shareType) {
			this.shareType = shareType;
		}

		@Override
		public void onReceive(Context c, Intent intent) {
			L.d(TAG, "微信分享成功");
			// The receiver removes itself on the first broadcast, so each share reports success at
			// most once.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			shareReceiver = null;
			// Checked again because the listener may have been cleared since registration.
			if (afterShareSuccessListener != null) {
				afterShareSuccessListener.setAfterShareSuccess(shareType);
			}
		}
	}
}
