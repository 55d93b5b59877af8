/*
 * Shows the login screen and sends each tap to a login path: account and password through
 * ActionLoginBase, or third-party login through WeChat, QQ and Weibo action objects that are
 * created on first tap and then reused. onCreate builds the header, binds the views, wires the
 * listeners and toasts any reason passed in the "showTip" extra. QQ and Weibo results come back
 * through onActivityResult, which hands them to whichever of those objects exists. The WeChat
 * result arrives as a local broadcast instead, and the inner receiver turns it into a token
 * request on the same WeChat object.
 */
package cn.melsarel.sns.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

public class LoginActivity extends BaseActivity {
	private final String TAG="LoginActivity";
	private EditText login_username_et;
	private EditText login_pwd_et;
	private View login_register_tv;
	private View showPwdBtn;
	/**
	 * True while the password is shown as plain text; it is reset to false whenever the field is
	 * emptied.
	 */
	private boolean showPwdFlg = false;
	private ActionLoginWX wxLogin;
	private ActionLoginQQ qqLogin;
	private ActionLoginWB wbLogin;
	private ActionLoginBase sysLogin;
	/**
	 * Last WeChat authorization code taken from the broadcast.
	 */
	private String code;
	private WXloginBroadReceiver xwLoginBroadReceiver;
	LoginActivity activity = this;
	ActionInitHeadMenu headMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Header titled for login with the right menu hidden; its left button only finishes this
		// screen.
		headMenu = new ActionInitHeadMenu(this,"登录").setMentuRightNone();
		headMenu.setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// findView must run before setListener, because the listeners use the fields it fills.
		findView();
		setListener();
		showTip();
	}

	/**
	 * Toasts the reason passed in the "showTip" extra; an absent or blank extra shows nothing.
	 */
	private void showTip() {
		if (this.getIntent().getStringExtra("showTip") != null) {//需要显示一下提示框
			String kindTip = this.getIntent().getStringExtra("showTip");// 查看退出原因
			if (!StringUtils.isBlank(kindTip)) {
				Toast.makeText(getApplicationContext(), kindTip, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void findView() {
		login_username_et = (EditText) findViewById(R.id.login_username_et);
		login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
		login_register_tv = findViewById(R.id.login_register_tv);
		showPwdBtn = findViewById(R.id.login_pwd_showbtn);
		if(Constant.debug){
			login_username_et.setText("");		
			login_pwd_et.setText("");
		}
	}

	private void setListener() {
		login_register_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, RegisterActivity.class);
				// Opens registration with the sys method under the RegisterMethod key, then closes
				// login so it is not left underneath.
				it.putExtra(EnumType.RegisterMethod.UUID(), EnumType.RegisterMethod.sys);
				context.startActivity(it);
				finish();
			}
		});

		// 设置密码文本框获得的显示按钮状态
		login_pwd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field hides the eye button and forces the field back to masked with
				// the "off" icon, so the next password typed starts hidden.
				if (s.length() > 0){
					showPwdBtn.setVisibility(View.VISIBLE);
				} else{
					showPwdBtn.setVisibility(View.INVISIBLE);
					showPwdFlg = false;
					login_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPwdBtn.setBackgroundResource(R.drawable.icon_password_eye_off);
					
				}
			}
		});

		// The click goes on the wrapper around the eye icon; each click swaps between masked and
		// plain text and flips showPwdFlg to match.
		findViewById(R.id.login_pwd_showbtn_wrap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showPwdFlg) {// 现在是显示，点击后是隐藏
					login_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPwdBtn.setBackgroundResource(R.drawable.icon_password_eye_off);
				} else {
					login_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPwdBtn.setBackgroundResource(R.drawable.icon_password_eye_on);
				}
				showPwdFlg = !showPwdFlg;
				// 将光标放到末尾
				login_pwd_et.setSelection(login_pwd_et.getText().length());
			}
		});
	}

	/**
	 * Shared click handler for this screen's views, chosen by view id.
	 */
	public void setting(View v) {
		switch (v.getId()) {
		case R.id.login_ok_btn:// 登陆手机用户
			sysLogin = new ActionLoginBase();// 最好单例
			sysLogin.setContext(this);

			// Username is checked with isBlankIncNull and password with isBlank; either one being
			// blank stops the login with a tip.
			if (StringUtils.isBlankIncNull(login_username_et.getText().toString())) {
				showTip("账户不能为空");
			} else if (StringUtils.isBlank(login_pwd_et.getText().toString())){
				showTip("密码不能为空");
			}else{
				String name = login_username_et.getText().toString().trim();
				String pwd = login_pwd_et.getText().toString().trim();
				// All whitespace is stripped and full-width periods become ASCII, e.g. " ab c。com
				// " trims to "ab c。com", loses the space to "abc。com", then becomes "abc.com"; the
				// password only loses whitespace.
				name = name.replaceAll(" ", "").replaceAll("\\s*", "").replaceAll("。", ".");
				pwd = pwd.replaceAll(" ", "").replaceAll("\\s*", "");
				sysLogin.tryLoginByOpenId(name, pwd);
			}
			break;
		case R.id.login_forget_tv:// 忘记密码
			Intent it = new Intent();
			it.setClass(this, CommonWebViewActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Password recovery opens a web page in CommonWebViewActivity; SINGLE_TOP reuses an
			// instance already on top instead of stacking another.
			it.putExtra("url", "http://m.sns-app.example/w/usrpwd/forgot.html");
			it.putExtra("title", "找回密码");
			startActivity(it);
			break;
		case R.id.login_img_wx:// 微信登陆
			// Each provider object is created once and kept in its field, so onActivityResult and
			// the WeChat receiver reach the same object that started the login.
			if (wxLogin == null) {
				wxLogin = new ActionLoginWX(this);
			}
			wxLogin.startLogin();
			break;
		case R.id.login_img_qq:// 腾迅登陆
			if (qqLogin == null) {
				qqLogin = new ActionLoginQQ(this);
			}
			qqLogin.startLogin();
			break;
		case R.id.login_img_sina:// 新浪登陆
			if (wbLogin == null) {
				wbLogin = new ActionLoginWB(this,true);
			}
			wbLogin.startLogin();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d(TAG,"-->onActivityResult "+requestCode+" resultCode="+resultCode);
			//qq回调
			if(qqLogin!=null){
				qqLogin.onActivityResult(requestCode, resultCode, data);
			}
			//微博回调
			if(wbLogin!=null){
				wbLogin.onActivityResult(requestCode, resultCode, data);
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);// 统计页面访问量
		// The null check registers the receiver only once across repeated resumes, and because
		// unregistering happens only in onDestroy, a WeChat reply that arrives while this screen
		// is paused is still handled.
		if (xwLoginBroadReceiver == null) {
			xwLoginBroadReceiver = new WXloginBroadReceiver();
			//注册广播接收微信的请求
			final IntentFilter filter = new IntentFilter(Constant.BroadReceiverActionWXLogin);
			LocalBroadcastManager.getInstance(this).registerReceiver(xwLoginBroadReceiver, filter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(xwLoginBroadReceiver!=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(xwLoginBroadReceiver);
	}
	/**
	 * 微信接收到返回结果消息处理
	 */
	class WXloginBroadReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras show a data-error tip, and a null or blank code shows an
			// authorization-failed tip; otherwise the code is exchanged for a token, creating the
			// WeChat object if no tap has made it yet.
			if(intent.getExtras() !=null){
				code = intent.getExtras().getString("code");
				
				L.d(TAG, "接收到的授权码code");
				if(code!=null&&!StringUtils.isBlank(code)){
					if(wxLogin==null){
						wxLogin = new ActionLoginWX(LoginActivity.this);
					}
					wxLogin.gotoGetToken(code);
				}else{
					SysApplication.getInstance().showTip("授权失败");
				}
			}else {
				SysApplication.getInstance().showTip("返回数据出错");
			}
			
		}
		
	}

}
