/*
 * Receives WeChat SDK callbacks in an untitled, full-screen activity and passes their outcome to
 * the rest of the app. onCreate and onNewIntent hand the incoming intent to the IWXAPI, which
 * calls back onResp. An authorization success is broadcast locally with its code, and a share
 * success is broadcast locally with no extras. Any outcome with a set message is shown as a tip.
 * The activity finishes after every response, and back presses are ignored.
 */
package cn.melsarel.sns.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private String TAG = "WXEntryActivity";
	
	private IWXAPI api;
	
	private String code;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
	    setContentView(R.layout.activity_login_wx);
        
        // The api has to exist before handleIntent here, because onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.handleIntent(getIntent(), this);
        
    }
	
	@Override
	public void onBackPressed() {
		//禁止系统自动按返回键
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one, not the launch
		// intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	

	//请求回调
	@Override
	public void onResp(BaseResp resp) {
		// Stays empty for a share success or any other OK response, so no tip appears then.
		String result = "";
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			
			if(resp instanceof SendAuth.Resp){
				result = "授权成功";
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				//获得授权码
				code = sendResp.code;
				
				L.d(TAG, "授权成功，发送code");
				//发送数据给业务层处理授权
				Intent intent = new Intent();
				// Receivers of the login action read the authorization code from the "code" extra.
				intent.putExtra("code", code);
				//发送数据，action
				intent.setAction(Constant.BroadReceiverActionWXLogin);
				// Sent inside this app only, so no other app can send or read the code.
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			else if(resp instanceof SendMessageToWX.Resp){
				L.d(TAG, "分享返回XXXXX");
				//返回信息到业务逻辑层
				Intent intent = new Intent();
				intent.setAction(Constant.BroadReceiverActionWXShare);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消操作";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
            L.e(TAG, "发送失败，发送失败码");
			break;
		default:
			result = "出现异常";
			L.e(TAG, "出现异常");
			break;
		}
		
		// Skips the tip when result is empty, e.g. after a successful share.
		if(result != null && !StringUtils.isBlank(result)){
			SysApplication.getInstance().showTip(result);
		}
		
		//微信授权界面执行完后返回原界面
		finish();
	}

	@Override
	public void onReq(BaseReq arg0) {
		
	}

	
}
