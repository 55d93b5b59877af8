/*
 * Sends a login request for an account id, parses the response on a Handler and either saves the
 * session and closes the calling Activity or shows a tip or starts registration. setContext must
 * run first: it supplies the Activity used for toasts, results and finishing, and it creates the
 * loading dialog. tryLoginByOpenId queues the request with message id 1010, and MyHandler handles
 * that id. Subclasses override getType, which sets the loginWay value sent and what happens when
 * the account is missing. The nested listener separately posts a share request and reports the
 * returned count through getShareNum.
 */
package cn.melsarel.sns.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionShowLoadingDialog;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.receiver.CommonReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionLoginBase {
	private final String TAG = "ActionLoginBase";
	protected AfterShareSuccessListener afterShareSuccessListener;
	protected Activity context;
	/**
	 * Created only on the first setContext call, so later calls with another Activity keep the
	 * dialog bound to the first one.
	 */
	public ActionShowLoadingDialog actionShowLoading;

	/**
	 * Returns this so calls can be chained, as the registration path does with
	 * setContext(context).startRegisterForThirdPlatformAccount(...).
	 */
	public ActionLoginBase setContext(Activity context) {
		this.context = context;
		if (actionShowLoading == null) {
			actionShowLoading = new ActionShowLoadingDialog(context);
		}
		return this;
	}

	/**
	 * 登录成功后返回结果并关闭当前页面
	 */
	private void gotoMainActivity() {
		Intent it = new Intent();
		// The Intent carries no extras, so the Activity that started this one only learns the
		// result code.
		context.setResult(Activity.RESULT_OK, it);
		context.finish();
	}
	
	/**
	 * Subclasses override this; its value is sent as loginWay and is checked again when handling
	 * errcode 11004.
	 */
	public EnumType.RegisterMethod getType(){
		return EnumType.RegisterMethod.sys;
	}

	public static abstract class AfterShareSuccessListener {

		private static final int MSGID_SHARE = 100086;
		/**
		 * A parsed errcode or result of -11111111 is the default for a missing key, so getShareNum
		 * only runs when errcode is 0 and result is present.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String res = (String) msg.obj;

				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					int result = JSONUtils.getInt(res, "result", -11111111);
					
					Log.e("cccc", "result:"+result);
					if (result != -11111111) {
						getShareNum(result);
					}
				}
			};
		};

		/**
		 * Writes shareSoure=1 into the caller's own map before sending; a null map sends nothing.
		 */
		public void setShare(Map<String, String> map) {
			if (map != null) {
				map.put("shareSoure", "1");
				SysApplication.httpHelper.getHtmlByThread(Href.getShare(), map, true, "utf-8", handler,
						MSGID_SHARE);
			}

		}

		public abstract void getShareNum(int num);

		public abstract void setAfterShareSuccess(int sharesource);
	}

	/**
	 * 设置分享后操作回调的接口对象
	 * 
	 * @param afterShareSuccessListener
	 */
	public void setAfterShareSuccessListener(AfterShareSuccessListener afterShareSuccessListener) {
		Log.e("ccccc", "setAfterShareSuccessListener");
		this.afterShareSuccessListener = afterShareSuccessListener;
	}

	/**
	 * 尝试通过第三方账号登录系统, 如果已经存在对应的账号则直接登录，如果是不存在的第三方账号则进入注册流程
	 * 
	 * @param unionid
	 *            第三方开放平台的账号标识
	 * @param userPwd
	 *            登录密码，可为空
	 */
	public void tryLoginByOpenId(String unionid, String userPwd) {
		L.d(TAG, "\u5c1d\u8bd5\u767b\u9646");
		if (unionid != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginWay", String.valueOf(getType().value));// 登陆方式
			map.put("userAccount", unionid);

			// A null password is simply left out of the request.
			if (userPwd != null) {
				map.put("userPwd", userPwd);
			}
			// MyHandler dismisses this dialog on any incoming message, and the 1010 passed as the
			// message id must match the case in handleMessage.
			if(actionShowLoading!= null){
				actionShowLoading.show();
			}
			// 系统登录请求
			SysApplication.httpHelper.getHtmlByThread(Href.getLogin(), map, true, "utf-8", httpHandler,
					1010);
			L.d(TAG, "\u7cfb\u7edf\u767b\u5f55\u6210\u529f");
		} else {
			// With a null id only a toast is shown and no request is sent.
			Toast.makeText(context, "\u767b\u5f55\u5931\u8d25\uff0copenid\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 登陆成功之后要做的事件
	 */
	public void loginSucessDoSomething() {
		// Runs after gotoMainActivity; finish() does not return early, so the broadcast still goes
		// out.
		CommonReceiver.sendBroadcastForLogin(context);
	}

	// http请求处理
	Handler httpHandler = new MyHandler();

	/**
	 * The no-argument constructor binds to the Looper of the thread that builds ActionLoginBase,
	 * since httpHandler is a field initializer.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			// Dismissed before the switch so failed responses also close the dialog.
			if(actionShowLoading!=null){
				actionShowLoading.dismiss();
			}
			System.out.println("\u5f53\u524d\u7ebf\u7a0bID:" + Thread.currentThread().getId());
			System.out.println("\u5f53\u524d\u7ebf\u7a0bName:" + Thread.currentThread().getName());
			switch (msg.what) {
			case 1010:
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				L.d(TAG, "\u5c1d\u8bd5\u767b\u5f55\u7684\u8fd4\u56de\u503c\uff1a" + res);
				L.e(TAG, "errcode\uff1a" + errcode);
				if (errcode == 0) {

					String accessToken = JSONUtils.getString(res, "accessToken", null);
					if (accessToken != null) {
						// 获取userProfile信息
						JSONObject userObject = JSONUtils.getJSONObject(res, "userProfile", null);
						// 统计登录信息
						StatService.onEvent(context, "10001", "login", 1);
						// A null profile object leaves the page open with only a log; an
						// unparsable profile also leaves the page open.
						if (userObject != null) {
							// The session is saved before the local DB sync, so a failed sync is
							// only printed and login still completes.
							UserProfile userProfile = UserProfile.get(userObject, UserProfile.class);
							if(userProfile!=null){
								// 登录成功，保存登录信息
								SysApplication.getInstance().login(userProfile, accessToken,getType());
								try {
									//写入本地db
									SysApplication.getInstance().getCommonDB().syncUserProfile(userProfile.userId, res);
								} catch (Exception e) {
									e.printStackTrace();
								}  
							}
							
							// An unparsable profile leaves the page open with no tip.
							if (userProfile != null) {
								//跳转
								gotoMainActivity();
								loginSucessDoSomething();
							}
						} else {
							L.d(TAG, "\u5f02\u5e381111:userObject null");
						}
					} else {
						L.d(TAG, "\u5f02\u5e3822222:accessToken null");
					}
				}
				// 系统中不存在该账号
				else if (errcode == 11004) {
					// 第三方账号不存在时直接去注册
					if (getType() == EnumType.RegisterMethod.sys) {
						SysApplication.getInstance().showTip("\u8be5\u8d26\u53f7\u4e0d\u5b58\u5728");
					} else if (getType() == EnumType.RegisterMethod.weixin||getType() == EnumType.RegisterMethod.qq||getType() == EnumType.RegisterMethod.sina) {
						ActionRegister actionRegister = new ActionRegister(ActionLoginBase.this);
						actionRegister.setContext(context).startRegisterForThirdPlatformAccount(getType());
					}

				} else if (errcode == 11005) {
					SysApplication.getInstance().showTip("\u5bc6\u7801\u4e0d\u5bf9");
				} else {
					// Also reached when errcode falls back to -11111111; the network check comes
					// first, so the code is only shown while connected.
					if (!SysApplication.getInstance().isNetworkConnected()) {
						SysApplication.getInstance().showTip("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5");
					} else {
						SysApplication.getInstance().showTip("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5(" + errcode + ")");
						L.e(TAG, ErrcodeInfo.get(errcode));
					}
				}

				break;
			default:

				break;
			}
		}
	};
}
