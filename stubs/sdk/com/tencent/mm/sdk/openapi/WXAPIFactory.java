// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the (old) WeChat SDK. The stand-in acts
// as an installed WeChat app: sendReq answers (on the main Looper) by starting the app's
// <package>.wxapi.WXEntryActivity with the answer in the intent, which IWXAPI.handleIntent hands
// to the activity's onResp. Sign-in (SendAuth.Req) completes with the account that a System
// property names, read when the request is sent:
//   stub.wx.account  - the WeChat account; the authorization code (SendAuth.Resp.code) is this
//                      value, to be exchanged by the (replacement) WeChat OAuth server; when unset
//                      the sign-in is cancelled (ERR_USER_CANCEL)
// Sharing (SendMessageToWX.Req) always succeeds (ERR_OK). createWXAPI also puts in place the
// stand-in for WeChat's OAuth service that exchanges that code (OAuthService).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
	private static final int TYPE_SENDAUTH = 1;
	private static final int TYPE_SENDMESSAGE = 2;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		OAuthService.install();
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			final Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				String account = System.getProperty("stub.wx.account");
				intent.putExtra(EXTRA_TYPE, TYPE_SENDAUTH);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				if (account == null || account.trim().length() == 0) {
					intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				} else {
					intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
					intent.putExtra(EXTRA_CODE, account.trim());
				}
			} else if (req instanceof SendMessageToWX.Req) {
				intent.putExtra(EXTRA_TYPE, TYPE_SENDMESSAGE);
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			} else {
				return false;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case TYPE_SENDAUTH:
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
				break;
			case TYPE_SENDMESSAGE:
				resp = new SendMessageToWX.Resp();
				break;
			default:
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
