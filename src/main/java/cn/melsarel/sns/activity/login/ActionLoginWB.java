/*
 * Signs in to and shares to Sina Weibo. startLogin reuses a valid stored token and calls
 * tryLoginByOpenId; otherwise initSSO starts SSO authorization. AuthListener saves the new token
 * and fetches the user's profile on a worker thread, and mLoginListener then either logs in or
 * continues into sharing, depending on isSinaWeiBo. gotoShareWeibo stores the text, image and
 * link, checks the token in isLogin, and shows a confirmation dialog whose OK button posts through
 * weiBoShare. The host Activity must pass its results to onActivityResult, or SSO authorization
 * never completes.
 */
package cn.melsarel.sns.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.util.L;

import com.sina.weibo.domain.AccessTokenKeeper;
import com.sina.weibo.domain.ErrorInfo;
import com.sina.weibo.domain.LogoutAPI;
import com.sina.weibo.domain.StatusesAPI;
import com.sina.weibo.domain.User;
import com.sina.weibo.domain.UsersAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博主功能实现类；
 * 目前功能包括：登入、登出、分享微博
 */
public class ActionLoginWB extends ActionLoginBase {

	/**
	 * Used as the log tag for every L call in this class.
	 */
	final String TAG = "ActionLoginWB";
	// 是否点击的是新浪微博的登录，如果不是，那么表示是新浪微博的分享
	private boolean isSinaWeiBo = false;
	private EditText editText;
	private WeiboAuth weiboAuth;
	private SsoHandler handler;
	private Oauth2AccessToken mAccessToken;
	Activity context;
	private String uid;
	private Dialog dialog;
	private UsersAPI apiUsersAPI;
	private StatusesAPI mStatusesAPI;
	private Bitmap bitmap;
	private String content;
	private String cUrl;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param isShare
	 */
	public ActionLoginWB(Activity activity, boolean isShare) {
		this.context = activity;
		// The constructor's isShare argument is stored here. When true, mLoginListener saves the
		// user info and calls tryLoginByOpenId; when false, it goes on into the share flow through
		// isLogin.
		this.isSinaWeiBo = isShare;
		super.setContext(context);
	}

	/**
	 * 开始登录
	 */
	public void startLogin() {
		// The token is read again on each call, so a token saved by an earlier authorization or
		// cleared by logout takes effect here.
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
		if (null != mAccessToken && mAccessToken.isSessionValid()) {
			this.uid = mAccessToken.getUid();
			L.d(TAG, "微博系统登录");
			tryLoginByOpenId(uid, null);

		} else {
			L.d(TAG, "微博SSO授权");
			initSSO();
		}
	}

	/**
	 * 注销，目前只注销第三方的新浪微博
	 */
	public void startLogout() {
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
		if (null != mAccessToken && mAccessToken.isSessionValid()) {
			// The stored token is cleared only in LogOutRequestListener, when the server answers
			// result true. The re-read below only logs the token's state at this moment.
			new LogoutAPI(mAccessToken).logout(new LogOutRequestListener());
			mAccessToken = AccessTokenKeeper.readAccessToken(context);
			if (mAccessToken == null) {
				L.e(TAG, "token:null");
			} else if (mAccessToken.isSessionValid()) {
				L.d(TAG, "token：有效");
			} else {
				L.d(TAG, "token：无效");
			}
		} else {
			L.d(TAG, "微博：已经退出了，不能再退出了");
		}
	}

	/**
	 * 初始化SDK
	 */
	private void initSSO() {
		L.d(TAG, "-->微博SSO授权");

		// weiboAuth and handler are created once and reused, so onActivityResult always forwards
		// to the same SsoHandler that started authorization.
		if (null == weiboAuth) {
			weiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		if (null == handler) {
			handler = new SsoHandler(context, weiboAuth);
		}

		handler.authorize(new AuthListener());
	}

	/**
	 * 授权监听器
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A Bundle without a valid token falls to the else branch, which shows any returned
			// code in a toast.
			if (mAccessToken.isSessionValid()) {
				L.d(TAG, "微博授权成功");
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
				uid = mAccessToken.getUid();// 获取用户的UID
				// The token is stored twice: through AccessTokenKeeper, which startLogin and
				// isLogin read, and as WB_ preference strings.
				saveAccessToken(mAccessToken);
				apiUsersAPI = new UsersAPI(mAccessToken);

				actionShowLoading.show();
				// The user lookup runs on a new thread while the loading view is shown.
				// mLoginListener hides the loading view when the request finishes or fails.
				new Thread(new MyRunnable()).start();

			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				L.e(TAG, "share:" + message);
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			L.d(TAG, "onCancel");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			L.e(TAG, "onWeiboException:" + e.getMessage());
		}

	}

	/**
	 * 保存授权信息
	 */
	void saveAccessToken(Oauth2AccessToken mAccessToken) {
		SysApplication.getInstance().getSpUtil().setPrefString("WB_uid", mAccessToken.getUid());
		SysApplication.getInstance().getSpUtil().setPrefString("WB_access_token", mAccessToken.getToken());
		SysApplication.getInstance().getSpUtil().setPrefString("WB_refresh_token", mAccessToken.getRefreshToken());
		// The expiry is stored as epoch milliseconds in string form. The formatted date below is
		// used only in the log line.
		SysApplication.getInstance().getSpUtil().setPrefString("WB_expires_in", String.valueOf(mAccessToken.getExpiresTime()));
		String datestr = getDateStr(mAccessToken.getExpiresTime());
		L.d(TAG, "成功写入WB登录信息》" + mAccessToken.getUid() + "》" + mAccessToken.getExpiresTime() + "》" + datestr);
	}

	void saveUserInfo(User user) {
		SysApplication.getInstance().getSpUtil().setPrefString("WB_screen_name", user.screen_name);
		// Gender is stored after conversion by Constant.getSex, not as the raw value the API
		// returns.
		SysApplication.getInstance().getSpUtil().setPrefString("WB_gender", Constant.getSex(user.gender));
		SysApplication.getInstance().getSpUtil().setPrefString("WB_profile_image_url", user.profile_image_url);
		SysApplication.getInstance().getSpUtil().setPrefString("WB_location", user.location);
		L.d(TAG, "成功写入WB用户信息》" + user.screen_name + "》" + user.gender + "》" + user.profile_image_url + "》" + user.location);
	}

	/**
	 * 将授权返回结果交给SSO处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If no SSO authorization was started, handler is null and the result is ignored.
		if (handler != null) {
			handler.authorizeCallBack(requestCode, resultCode, data);
			L.d(TAG, ".......");
		}

	}

	// 格式化时间
	private static String getDateStr(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);

		// With Locale.CHINA, the pattern prints year, month and day with Chinese markers, then the
		// weekday name, 24-hour time and the am/pm marker. It is used only for logging.
		Formatter ft = new Formatter(Locale.CHINA);

		return ft.format(
				"%1$tY年%1$tm月%1$td日%1$tA，%1$tT %1$tp",
				cal)
				.toString();

	}

	/**
	 * 返回登录方式
	 */
	@Override
	public EnumType.RegisterMethod getType() {
		// Tells the base class that this is the Sina registration method.
		return EnumType.RegisterMethod.sina;
	}

	// 截取微博文字内容
	public String getContent(String ctt, int lastLen) {
		if (ctt != null && ctt.length() >= (139 - lastLen)) {
			// Keeps content plus suffix within 139 characters. With lastLen 20, text of 119 or
			// more characters is cut to 116 characters plus "...", 119 in all, and the
			// 20-character suffix brings it to 139. Shorter text, or null, is returned unchanged.
			// lastLen above 136 leaves no room, so the text is cut to "..." alone.
			return ctt.substring(0, Math.max(0, 139 - lastLen - 3)) + "...";
		} else {
			return ctt;
		}
	}

	// 分享的内容
	public void gotoShareWeibo(String content, Bitmap bitmap, String cUrl) {
		// These fields are read later by createDialog and weiBoShare, possibly after an SSO round
		// trip and the user lookup, so they must be set before isLogin runs.
		this.bitmap = bitmap;
		this.content = content;
		this.cUrl = cUrl;

		isLogin();
	}

	// 判断是否登录过微博
	private void isLogin() {
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
		if (null == mAccessToken) {
			L.d(TAG, "微博密钥为空...");
		}

		if (mAccessToken.isSessionValid()) {
			L.d(TAG, "微博密钥有效");
		}

		if (null != mAccessToken && mAccessToken.isSessionValid()) {
			// 微博密钥验证成功，可以发送微博
			L.d(TAG, "微博密钥：" + mAccessToken);
			mStatusesAPI = new StatusesAPI(mAccessToken);
			// With neither text nor image there is nothing to show, so no dialog opens.
			if (null != content || null != bitmap) {
				// 创建
				createDialog();
			}
		} else {
			L.e(TAG, "微博密钥为空");
			// 微博密钥为空
			initSSO();
		}
	}

	/**
	 * 创建分享Dialog
	 */
	public void createDialog() {
		View view_dialog = context.getLayoutInflater().inflate(R.layout.dialog_shared_weibo_show, null);
		TextView text_title = (TextView) view_dialog.findViewById(R.id.dialog_weibo_show_content);
		text_title.setText(content);

		ImageView imageView = (ImageView) view_dialog.findViewById(R.id.dialog_weibo_show_img);
		imageView.setImageBitmap(bitmap);

		Button btn_ok = (Button) view_dialog.findViewById(R.id.dialog_weibo_show_btn_sure2);
		Button btn_cancle = (Button) view_dialog.findViewById(R.id.dialog_weibo_show_btn_cancle);

		editText = (EditText) view_dialog.findViewById(R.id.dialog_weibo_show_edit);

		int contentLen = null == content ? 0 : content.length();
		// The budget is 130 characters less the text and 9 reserved characters. For example, 100
		// characters of text leave 21 and the hint reads 可再输入21字, while 112 characters leave 9, so
		// the edit box is hidden.
		int len = 130 - contentLen - 9;// 9为图文查看全文
		if (len < 10) {
			editText.setVisibility(View.GONE);
		} else {
			editText.setHint("可再输入" + (130 - contentLen - 9) + "字");
		}

		DialogViewBtnOnClick dialogViewBtnOnClick =
				new DialogViewBtnOnClick();
		btn_ok.setOnClickListener(dialogViewBtnOnClick);
		btn_cancle.setOnClickListener(dialogViewBtnOnClick);

		dialog = new Dialog(context, R.style.my_dialog);
		dialog.setContentView(view_dialog);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is 90% of the screen width, and because it cannot be cancelled it closes only
		// through its two buttons.
		lp.width = SysApplication.getInstance().getScreenWidth() * 9 / 10;
		window.setAttributes(lp);

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 分享dialog按钮点击事件
	 */
	class DialogViewBtnOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.dialog_weibo_show_btn_cancle:
					dialog.dismiss();
					break;
				case R.id.dialog_weibo_show_btn_sure2:
					// 微博分享方法
					weiBoShare();
					dialog.dismiss();
					break;
			}
		}
	}

	/**
	 * 检查内容并执行分享方法
	 */
	public void weiBoShare() {
		actionShowLoading.show();

		// A hidden edit box has no user input, so it takes the first branch.
		String str_edit = editText.getText().toString();

		if (null == str_edit || str_edit.trim().equals("")) {

			String lastStr = "详细图文请见链接：" + cUrl;
			// The suffix length is passed to getContent so that the trimmed text plus the suffix
			// stays within 139 characters. For example, a 21-character URL gives a 30-character
			// suffix, and text of 109 or more characters is cut to 106 plus "...".
			content = getContent(content, lastStr.length()) + lastStr;
		} else {

			String lastStr = "  " + str_edit + "详细图文请见链接：" + cUrl;
			content = getContent(content, lastStr.length()) + lastStr;
		}
		// A post without an image uses update, and a post with one uses upload. Both report to
		// mShareListener.
		if (bitmap == null) {
			// 文字微博分享
			L.d(TAG, "文字分享");
			mStatusesAPI.update(content, null, null, mShareListener);
		} else {
			// 图片微博分享
			L.d(TAG, "文字+图片分享");
			mStatusesAPI.upload(content, bitmap, null, null, mShareListener);
		}
	}

	private RequestListener mLoginListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response skips all handling but still hides the loading view.
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i("dialog", response);
				User user = User.parse(response);
				// A response that does not parse into a User is shown in a toast as it is.
				if (user != null) {

					if (isSinaWeiBo) {
						saveUserInfo(user);
						tryLoginByOpenId(uid, null);
					} else {
						isLogin();
					}
				} else {
					Toast.makeText(context, response,
							Toast.LENGTH_LONG).show();
				}
			}

			actionShowLoading.hide();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e("出错了：", e.getMessage());
			L.e(TAG, e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
			actionShowLoading.hide();
		}
	};

	// 微博分享监听器
	private RequestListener mShareListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i("dialog", response);
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
			}

			// The callback fires on every completion, even when the response is empty and no
			// success toast was shown.
			if (null != afterShareSuccessListener) {
				afterShareSuccessListener.setAfterShareSuccess(Constant.ShareType.weiBo);
			}

			actionShowLoading.hide();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			String msg = e.getMessage();
			LogUtil.e("出错了：", msg);

			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			String error = info.error;
			// Known error codes get a fixed message; any other code keeps the error text parsed by
			// ErrorInfo. Either way the code is appended in parentheses.
			if ("10024".equals(info.error_code)) {
				error = "请求过于频繁，被微博拒绝,请稍后再试！";
			} else if ("10023".equals(info.error_code)) {
				error = "您请求频次超过上限，被微博拒绝!";
			} else if ("10022".equals(info.error_code)) {
				error = "您的IP请求频次超过上限，被微博拒绝！！";
			} else if ("10018".equals(info.error_code)) {
				error = "请求长度超过限制，被新浪微博拒绝！";
			} else if ("10012".equals(info.error_code)) {
				error = "非法请求，被新浪微博拒绝！";
			} else if ("10004".equals(info.error_code)) {
				error = "IP限制不能请求该资源，被新浪微博拒绝！";
			} else if ("10020".equals(info.error_code)) {
				error = "接口不存在，被新浪微博拒绝！";
			}

			Toast.makeText(context, "分享失败：" + error + "(" + info.error_code + ")", Toast.LENGTH_LONG).show();
			L.e(TAG, "分享失败：" + error + "(" + info.error_code + ")");
			actionShowLoading.hide();
		}
	};

	class MyRunnable implements Runnable {

		@Override
		public void run() {
			// The UID string from the token is parsed as a long for the users API, and
			// mLoginListener receives the result.
			apiUsersAPI.show(Long.parseLong(mAccessToken.getUid()), mLoginListener);// 获取用户信息
		}

	}

	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					L.d(TAG, "result:" + value);
					// The token is cleared locally only when the server's result is "true",
					// ignoring case. A JSON error or a request failure is only logged, and the
					// token is left in place.
					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(context);
						mAccessToken = null;
						Toast.makeText(context, "退出成功", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			L.d(TAG, e.toString());
		}
	}
}
