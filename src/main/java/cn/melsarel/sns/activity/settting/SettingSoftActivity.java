/*
 * Settings screen: on creation it shows update status from a stored flag, binds a switch to the
 * stored new-message setting and hides the exit-account row when no user is logged in. The public
 * methods taking a View fit the signature of layout click handlers and run sharing, update checks,
 * feedback, cache clearing, the guide screen and logout. The share dialog is kept in a field so
 * onActivityResult can pass results on to its weibo object. Baidu statistics are started and
 * stopped in onResume and onPause.
 */
package cn.melsarel.sns.activity.settting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.login.ActionLoginWB;
import cn.melsarel.sns.activity.update.ActionUpdateApp;
import cn.melsarel.sns.activity.update.VersionMng;
import cn.melsarel.sns.activity.welcome.GuideActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.switchbtn.SwitchButton;

import com.baidu.mobstat.StatService;

public class SettingSoftActivity extends BaseActivity {
	private String TAG = "SettingSoftActivity";
	
	/**
	 * Null until sharesoft runs, so onActivityResult must check it first.
	 */
	private ActionShowShareLayout	shareDialog;
	/**
	 * Set in initView and later used to read the version name and, in exitAccount, to reach the
	 * application object.
	 */
	private Context	                   context;
	private TextView setting_soft_tv;
	private SwitchButton switchButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_soft);
		initView();
	}

	private void initView(){
		new ActionInitHeadMenu(this, "应用设置")
		.setMentuRightNone().setMentuLeftDefault();
		context = this;
		setting_soft_tv = (TextView)findViewById(R.id.setting_soft_tv);
		// The label reflects a stored flag, not a fresh check against a server.
		if(SysApplication.getInstance().getSpUtil().getIsLastVersion(true)){
			setting_soft_tv.setText("已是最新版本:"+ VersionMng.getVerName(context));
		}else
			setting_soft_tv.setText("发现新版本");
		
		//消息声音是否打开
		switchButton = (SwitchButton)findViewById(R.id.pullrefresh_sound_switch);
		// The listener is attached before the initial setChecked call, so setting the start state
		// may fire it and write the same stored value back.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SysApplication.getInstance().getSpUtil().setConfigNewMsg(isChecked);
			}
		});
		switchButton.setChecked(SysApplication.getInstance().getSpUtil().getConfigNewMsg());
		
		// Hidden when there is no current user; exitAccount also checks this, so nothing happens
		// if it is still reached.
		if(getMy()==null){
			findViewById(R.id.setting_soft_exit_account).setVisibility(View.GONE);
		}
		
	}
	public void sharesoft(View v) {
		shareDialog = getActionShowShare();
		shareDialog.show();
		StatService.onEvent(this, "10002", "调用分享--软件分享", 1); 
	}

	public void updatesoft(View v) {
		// The update check and its UI are handled entirely inside ActionUpdateApp.
		new ActionUpdateApp(this, true);
	}

	public void feedback(View v) {
	    Intent it = new Intent();
		it.setClass(this, CommonWebViewActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("url", "http://m.app.example/w/info/help.html");
		it.putExtra("title", "意见反馈");
		StatService.onEvent(this, "10007", "意见反馈", 1); 
		startActivity(it);
	}

	public void clearFile(View v) {
		// Files are deleted on a separate thread so the UI does not wait; errors are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SysApplication.getInstance();
					SysApplication.fileHelper.clearAllFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The tip shows at once, before deletion finishes.
		SysApplication.getInstance().showTip("正在删除缓存");
	}

	public void about(View v) {
		Intent it = new Intent();
		it.setClass(this, GuideActivity.class);
		startActivity(it);
	}
	/** 取消绑定 */
	private void logoutSina(){
		ActionLoginWB actionLoginWB=new ActionLoginWB(this,false); 
		L.e(TAG, "解除新浪授权");
		actionLoginWB.startLogout();
	}
	/** 注销账号 */
	public void exitAccount(View v) {
		// Logout order: Sina authorization first, then the application session, then RESULT_OK so
		// the caller can react.
		if (getMy() != null) {
			logoutSina();
			((SysApplication) context.getApplicationContext()).logout();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes on the result only if a share dialog was created and its weibo object exists.
		if(shareDialog!=null && shareDialog.weibo != null) 
			shareDialog.weibo.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
}
