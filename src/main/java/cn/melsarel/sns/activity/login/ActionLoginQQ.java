/*
 * Drives QQ sign-in and sharing through the Tencent SDK for an Activity. startLogin either opens
 * the SDK login with loginListener or, when the SDK session is already valid, goes straight to
 * tryLoginByOpenId. The Activity must forward its results to onActivityResult so the SDK can
 * deliver the login outcome to loginListener. A successful login keeps openid, token and expiry in
 * fields and app preferences; getQqUserInfo then fetches the profile, saves it and calls
 * tryLoginByOpenId with that openid. The share methods build SDK parameter bundles and report
 * success to afterShareSuccessListener with the share target.
 */
package cn.melsarel.sns.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionShowLoadingDialog;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.util.L;

import com.tencent.connect.UserInfo;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionLoginQQ extends ActionLoginBase {
	private final String TAG = "ActionLoginQQ";

	/**
	 * Created in both constructors, so every method here can rely on it being set; its session
	 * state decides whether login or direct openid login runs.
	 */
	private Tencent mTencent;

	private Activity context;

	/**
	 * Filled by loginListener or, on a valid session, from mTencent; later passed to
	 * tryLoginByOpenId.
	 */
	private String openid = null;
	private String access_token = null;
	private String expires_in = null;

	private UserInfo mInfo = null;

	private int shareType = 1;
	private int mExtarFlag = 0;

	public ActionLoginQQ(Activity context) {
		this.context = context;
		super.setContext(context);
		// 参数1： qq开发者平台分配的appId
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

	}
	
	// 构造函数
	// 参数1: context
	// 参数2： isShare，未使用
	public ActionLoginQQ(Activity context, boolean isShare) {
		this.context = context;
		super.setContext(context);
		// 参数1： qq开发者平台分配的appId
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	/**
	 * With a valid session the profile fetch is skipped and only the openid is used; otherwise the
	 * flow continues asynchronously in loginListener.
	 */
	public void startLogin() {
		L.d(TAG,"mQQAuth.isSessionValid():"+mTencent.isSessionValid());
        if (! mTencent.isSessionValid()) {
        	//设置scope="all" 
        	mTencent.login(context, "all", loginListener);
        } else {
        	if(openid==null){
        		openid = mTencent.getOpenId();
        		L.e(TAG, "openid为空，从mTencent获取后，openid："+openid);
        	}
        	tryLoginByOpenId(openid, null);
        }
	}
	// 分享到空间
	public void shareToQzone(String title, String content, String imgUrl, String linkUrl){
		//分享类型
		final Bundle params = new Bundle();
		// Only a title of 30 or more characters is cut, to its first 29 characters; for example,
		// 35 characters become 29.
		params.putInt("req_type", 1);
		//标题
		if(title!=null){
			if(title.length()>=30){
				title = title.substring(0, 29);
			}
			params.putString("title", title);
		}
		//摘要
		if(content!=null){
			params.putString("summary", content);
		}
		//内容地址
		if(linkUrl!=null){
			params.putString("targetUrl", linkUrl);
		}
		//网络图片地址
		ArrayList<String> arrayList = new ArrayList<String>();
		if(imgUrl!=null){
			arrayList.add(imgUrl);
		}
		// The imageUrl list is always put, empty when imgUrl is null, so the bundle shape does not
		// depend on the image.
		params.putStringArrayList("imageUrl", arrayList);
		// Success is reported as Constant.ShareType.zone; errors show the SDK error code in a
		// toast; cancel is only logged.
		mTencent.shareToQzone(context, params, new IUiListener() {

			@Override
			public void onError(UiError error) {
				Toast.makeText(context, "onError"+error.errorCode, Toast.LENGTH_SHORT)
						.show();
				L.d("UiError", error.errorMessage);
			}

			@Override
			public void onComplete(Object response) {
				L.d(TAG,"QZONE-onComplete");
				if(afterShareSuccessListener!=null){
					afterShareSuccessListener.setAfterShareSuccess(Constant.ShareType.zone);
				}
			}

			@Override
			public void onCancel() {
				L.d(TAG, "分享空间：onCancel");
			}
		});
	}
	// 分享到QQ好友
	public void gotoShareQQFriend(String title, String content, String imgUrl, String linkUrl){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		if(title!=null){
			if(title.length()>=30){
				title = title.substring(0, 29);
			}
			params.putString("title", title);
		}

		if(content!=null){
			// Summaries of 40 or more characters become the first 35 plus "...", so a 50-character
			// summary ends up 38 characters long.
			if(content.length()>=40){
				content = content.substring(0, 35)+"...";
			}
			params.putString("summary", content);	
		}
		// The app name comes from the string resource, so every QQ share carries it.
		params.putString("appName",context.getResources().getString(R.string.app_name));

		if(linkUrl!=null){
			params.putString("targetUrl", linkUrl);	
		}
		if(imgUrl!=null){
			params.putString("imageUrl", imgUrl);
		}
		// shareToQQ is posted to the SDK's main-thread handler, so this method can be called from
		// any thread; the bundle is final so the runnable can read it.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(context, params, iUiListener);
				}
			}
		});
	}

	/**
	 * Receives both direct login results and those routed through onActivityResult; error and
	 * cancel only dismiss any loading dialog and show a toast.
	 */
	IUiListener loginListener = new IUiListener() {
		@Override
		public void onError(UiError error) {
			L.d(TAG,"Tencent-onError:"+error.errorMessage);
			//登录失败 取消动画
			if(actionShowLoading!=null){
				actionShowLoading.dismiss();
			}
			Toast.makeText(context, "授权失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			L.d(TAG,"Tencent-onCancel");

			//登录失败 取消动画
			if(actionShowLoading!=null){
				actionShowLoading.dismiss();
			}
			Toast.makeText(context, "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object data) {
			L.d(TAG,"onComplete:start");
			if(data != null){
				try {
					// getString throws JSONException if a key is absent, which skips storing, the
					// dialog and saveLoginInfo but still reaches getQqUserInfo below.
					JSONObject jsonObject = new JSONObject(data.toString());
					int ret = jsonObject.getInt("ret");
		            if (ret == 0) {
		            	openid = jsonObject.getString("openid");
						expires_in = jsonObject.getString("expires_in");
						access_token = jsonObject.getString("access_token");
						
						// The token is set on mTencent only when all three values are non-empty;
						// the dialog and saveLoginInfo still run otherwise.
						if(!TextUtils.isEmpty(access_token)&& !TextUtils.isEmpty(expires_in)&&!TextUtils.isEmpty(openid)){
							mTencent.setAccessToken(access_token, expires_in);
							mTencent.setOpenId(openid);
						}
						//开始动画
						if(actionShowLoading==null){
							actionShowLoading = new ActionShowLoadingDialog(context);
						}
						actionShowLoading.show();
						saveLoginInfo();
						Toast.makeText(context, "授权成功", Toast.LENGTH_LONG).show();
		            } else {
		            	doFailCode(ret);
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The profile fetch runs after any outcome, including null data or a non-zero ret;
			// getQqUserInfo checks the session itself and toasts when it is not valid.
			L.d("onComplete", "onComplete:end");	
			//获取用户信息
			getQqUserInfo();
		}
	};

	public void cancel() {

	}

	public void fail(UiError failWhy) {
	}

	/**
	 * 错误码
	 **/
	private void doFailCode(int ret) {
		// Only the default branch exists, so every non-zero ret produces the same toast with the
		// code.
		switch (ret) {
		default:
			Toast.makeText(context, "QQ登录失败的返回值：" + ret,
					Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * 写入登录权限信息
	 */
	private void saveLoginInfo() {
		// Each value is written only when non-null; an empty string is still stored.
		if(openid!=null){
			SysApplication.getInstance().getSpUtil().setPrefString("QQ_openid",openid);	
		}		
		if(access_token!=null){
			SysApplication.getInstance().getSpUtil().setPrefString("QQ_access_token", access_token);
		}
		if(expires_in!=null){
			SysApplication.getInstance().getSpUtil().setPrefString("QQ_expires_in", expires_in);
		}
		L.d(TAG, "成功写入QQ登录信息》"+openid+"》"+expires_in);
	}
	
	private String nickname,gender,figureurl_qq_1,figureurl_qq_2;
	/**
	 * 写入得到的用户信息：
	 */
	private void saveUserInfo() {
		if(nickname!=null){
			SysApplication.getInstance().getSpUtil().setPrefString("QQ_nickname",nickname);	
		}		
		if(gender!=null){
			// Gender is stored as converted by Constant.getSex, not as the raw profile value.
			SysApplication.getInstance().getSpUtil().setPrefString("QQ_gender",Constant.getSex(gender));	
		}
		if(figureurl_qq_1!=null){
			SysApplication.getInstance().getSpUtil().setPrefString("QQ_figureurl_qq_1",figureurl_qq_1);	
		}
		if(figureurl_qq_2!=null){
			SysApplication.getInstance().getSpUtil().setPrefString("QQ_figureurl_qq_2",figureurl_qq_2);	
		}
		L.d(TAG, "成功写入QQ用户信息,昵称是："+nickname+">"+gender+">"+figureurl_qq_1+">"+figureurl_qq_2);
	}

	/**
	 * 获得登录信息
	 */
	private void getLoginAccess() {
		// Reads back the keys written by saveLoginInfo; each field becomes null when its key is
		// absent.
		openid = SysApplication.getInstance().getSpUtil().getPrefString("QQ_openid",null);
		access_token = SysApplication.getInstance().getSpUtil().getPrefString("QQ_access_token", null);
		expires_in = SysApplication.getInstance().getSpUtil().getPrefString("QQ_expires_in", null);
		L.d(TAG, "从本地读QQ登录信息,openid:"+openid);
	}
	/**
	 * 从本地读出得到的用户信息：
	 */
	private void getUserInfo() {
		// Mirrors saveUserInfo's keys, with gender as stored after the getSex conversion.
		nickname = SysApplication.getInstance().getSpUtil().getPrefString("QQ_nickname",null);	
		gender = SysApplication.getInstance().getSpUtil().getPrefString("QQ_gender",null);	
		figureurl_qq_1 = SysApplication.getInstance().getSpUtil().getPrefString("QQ_figureurl_qq_1",null);	
		figureurl_qq_2 = SysApplication.getInstance().getSpUtil().getPrefString("QQ_figureurl_qq_2",null);
		L.d(TAG, "读用户信息");
	}

	/*
	 * 得到qq用户信息
	 */
	Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 0:
			// Messages with what 0 come from updateUserInfo, whose listener puts the SDK response
			// in obj; the cast assumes that response is a JSONObject.
			JSONObject response = (JSONObject) msg.obj;
			if (response.has("nickname")) {
				if(Constant.debug){
					Toast.makeText(context, "获取信息失败，请退出重试！", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		}
		};

		};
		
		/*
		 * 跳转返回的信息
		 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			//跳转返回信息不为null，走登录方法
			L.e(TAG, "QQ登录返回值onActivityResult");
			// Every result goes to the SDK first, with loginListener as the callback.
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
			//针对二次授权结果进行处理   
            //不加判断会继续走获取信息方法
			if(requestCode == 10100){
	            if (resultCode == 10101) {
	                Tencent.handleResultData(data, loginListener);
	                Log.d(TAG, "-->onActivityResult handle logindata");
	            }
			}
			else if(requestCode == 10102){
				if (resultCode == 10101) {
	                Log.d(TAG, "-->onActivityResult handle logindata");
	                updateUserInfo();
	            }
			}
		}
	}
	
	/*
	 * 更新用户信息
	 */
	private void updateUserInfo() {
        // The profile request is asynchronous; its response reaches mHandler as message 0 so it is
        // handled on the handler's thread.
        if (mTencent != null && mTencent.isSessionValid()) {
	    	IUiListener listener = new IUiListener() {
	
	    		@Override
	    		public void onError(UiError e) {
	
	    		}
	
	    		@Override
	    		public void onComplete(final Object response) {
	    			
	    			Message msg = new Message();
	    			msg.obj = response;
	    			msg.what = 0;
	    			mHandler.sendMessage(msg);
	
	    		}
	
	    		@Override
	    		public void onCancel() {
	    			
	
	    		}
	    	};
	    	mInfo = new UserInfo(context, mTencent.getQQToken());
	    	mInfo.getUserInfo(listener);
        }else{
        	L.e(TAG, "login and get openId first, please!=>isSessionValid:"+mTencent.isSessionValid());
        	Toast.makeText(context, "获取信息失败，请退出重试！", Toast.LENGTH_SHORT).show();
        }
     //处理完成后 取消动画
		if(actionShowLoading!=null){
			actionShowLoading.dismiss();
		}
	}
	/**
	 * Shared callback for gotoShareQQFriend; success reports Constant.ShareType.QQ, error and
	 * cancel are only logged.
	 */
	IUiListener iUiListener = new IUiListener() {
		
		@Override
		public void onError(UiError error) {
			L.d("UiError", error.errorMessage);	
			
		}
		
		@Override
		public void onComplete(Object response) {
			
			L.d("cccc","QQ-onComplete");
			if(afterShareSuccessListener!=null){
				afterShareSuccessListener.setAfterShareSuccess(Constant.ShareType.QQ);
			}
		}
		
		@Override
		public void onCancel() {
			L.d(TAG, "分享QQ好友：onCancel");
		}
	};
	
	
	/*
	 * 获取qq用户信息
	 */
	public void getQqUserInfo(){
		L.d(TAG, "getQqUserInfo()");
        // Requires a valid session, which loginListener establishes by setting token and openid on
        // mTencent.
        if (mTencent != null && mTencent.isSessionValid()) {
    		mInfo = new UserInfo(context, mTencent.getQQToken());
    		mInfo.getUserInfo(new IUiListener() {
    			
    			@Override
    			public void onError(UiError error) {
    				L.d(TAG,"onError："+error.errorMessage);
    				
    			}
    			
    			@Override
    			public void onComplete(Object response) {
    				L.d(TAG,"getQqUserInfo-onComplete："+response.toString());	
    				try {
    					//昵称，性别，头像，头像
    					JSONObject jsonObject = new JSONObject(response.toString());
    					int ret = jsonObject.getInt("ret");
    		            if (ret == 0) {
    		            	// Each getString throws if its key is missing, so a partial profile
    		            	// saves nothing and skips tryLoginByOpenId.
    		            	nickname = jsonObject.getString("nickname");
    						gender = jsonObject.getString("gender");
    						figureurl_qq_1 = jsonObject.getString("figureurl_qq_1");//小头像
    						figureurl_qq_2 = jsonObject.getString("figureurl_qq_2");//大头像
    						
    						saveUserInfo();
    						//用openid尝试登录
    						tryLoginByOpenId(openid,null);
    		            }else{
    		            	// On a non-zero ret the SDK's msg text is shown to the user as is.
    		            	String msg = jsonObject.getString("msg");
    		            	 L.d(TAG, msg);
    		            	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    		            }
    				} catch (JSONException e) {
    					
    					e.printStackTrace();
    				}
    			}
    			
    			@Override
    			public void onCancel() {
    				L.d(TAG, "获取用户：onCancel");			
    			}
    		});
        }else{
        	L.e(TAG, "login and get openId first, please!=>isSessionValid:"+mTencent.isSessionValid());
        	Toast.makeText(context, "获取信息失败，请退出重试！", Toast.LENGTH_SHORT).show();
        }
        //处理完成后 取消动画
		if(actionShowLoading!=null){
			actionShowLoading.dismiss();
		}
	}
	@Override
	public EnumType.RegisterMethod getType() {
		return EnumType.RegisterMethod.qq;
	}
}
