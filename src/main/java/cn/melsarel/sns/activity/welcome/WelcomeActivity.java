/*
 * Shows the launch splash screen, waits a set delay, then opens MainActivityTab with a flag that
 * says whether to show the guide. onCreate first runs setVersionInfo. That method compares the
 * stored APK version with the installed one, may wipe the local database and login, and sets
 * isGuide. onCreate then posts the delayed start runnable and runs push registration on a separate
 * thread. onDestroy cancels the pending start.
 */
package cn.melsarel.sns.activity.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.activity.update.VersionMng;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.sysbar.ActionDoSysBar;

import com.baidu.mobstat.StatService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

/**
 * 启动画面
 * 
 */
public class WelcomeActivity extends Activity {

	private final String TAG = "WelcomeActivity";
	private Context context;
	/**
	 * Milliseconds before the main screen opens; setVersionInfo and the isSf branch in onCreate
	 * may change it before it is posted.
	 */
	private int delayStartActTime = 200;					// 启动延时时间
	/**
	 * Sent to MainActivityTab as the "isGuide" extra; true on first install (stored version -1) or
	 * when the installed version is newer than the stored one.
	 */
	private boolean isGuide = false;						// 引导页参数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		setContentView(R.layout.activity_welcome);
		// The handler must exist before postDelayed below and before removeCallbacks in onDestroy.
		handler = new Handler();
		setVersionInfo();
		
		// Runs after setVersionInfo, so here 1200 replaces a 2500 delay set there for old
		// versions.
		if (Constant.isSf){
			delayStartActTime = 1200;
			((ImageView) findViewById(R.id.sf_logo)).setImageResource(R.drawable.sf_360);//把logo改了
		}
		
		handler.postDelayed(StartMainActivityRunnable, delayStartActTime);//延时进入主页
		
		// Push registration runs off the main thread so it does not hold up the splash screen.
		new Thread(RegisetrPushRunnable).start();

		if (SysApplication.getInstance().getMy(false) != null) {
			// ---注册automatic登录渠道
			StatService.onEvent(context, "10001", "loginAutomatic", 1);
		}

		new ActionDoSysBar().setMiuiStatusBarDarkMode(this);
	}

	private void setVersionInfo() {
		int lastVersion = SysApplication.getInstance().getSpUtil().getApkVersion();
		int nowVersion = VersionMng.getVerCode(context);
		L.d(TAG, "lastVersion:" + lastVersion);
		// A first install reads -1, which is also below 1900, so it too gets the 2500 ms delay,
		// the database delete and the logout before isGuide is set below.
		if (lastVersion < 1900) {			
			delayStartActTime = 2500;//设置启动时间
			SysApplication.getInstance().showTipForDebug("删除数据库");
			context.deleteDatabase("melsarel.db");//删除数据库
			SysApplication.getInstance().logout2();//清除登录信息
		}
		// This method only reads the stored version and never writes nowVersion back, so the
		// comparison repeats on every launch until it is stored.
		if (lastVersion == -1) {
			L.d(TAG, "用户第一次安装，开启引导页。注：新版本号改在引导页里设置");
			isGuide = true;
		} else if (lastVersion < nowVersion) {
			L.d(TAG, "用户版本升级，开启引导页。注：新版本号改在引导页里设置");
			isGuide = true;
		}
	}

	// 注册推送才需要
	Runnable RegisetrPushRunnable = new Runnable() {
		@Override
		public void run() {

			SysApplication.getInstance().getStartImgPath();

			// 开启logcat输出，方便debug，发布时请关闭
			if (Constant.debug)
				XGPushConfig.enableDebug(getApplicationContext(),
						Constant.debug);

			// The flag is set before registering, so a later run in the same application process
			// skips registration.
			if (!SysApplication.getInstance().isRegisterXGMessage//如果未注册消息推送
					&& SysApplication.getInstance().getMy(false) != null) {//登录过了，未清数据
				L.d("WelcomeActivity", "开始注册信鸽");

				SysApplication.getInstance().isRegisterXGMessage = true;

				int userId = SysApplication.getInstance().getMyUserId();
				String _userId;
				// Pads single-digit ids to two characters, e.g. 7 becomes "07" while 12 stays
				// "12".
				if (userId < 10) {
					_userId = "0" + String.valueOf(userId);
				} else {
					_userId = String.valueOf(userId);
				}

				// 1.获token，注册消息推送
				XGPushManager.registerPush(getApplicationContext(), _userId,
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								L.d("TPush", "注册成功，设备token为：" + data);
								SysApplication.getInstance().showTipForDebug(
										"注册成功");
							}

							@Override
							public void onFail(Object data, int errCode,
									String msg) {
								L.d("TPush", "注册失败，错误码：" + errCode
										+ ",错误信息：" + msg);
								L.d("TPush", "用户ID:"+ SysApplication.getInstance().getMy(false).userId);
							}
						});

				// 4.启动辅助push
				Context context = getApplicationContext();
				// Started right after the registration request, without waiting for its callback
				// to report success or failure.
				Intent service = new Intent(context, XGPushService.class);
				context.startService(service);
			}
		}
	};

	private Handler handler;//用于延时

	// 2.延时进入主页
	Runnable StartMainActivityRunnable = new Runnable() {
		@Override
		public void run() {
			// ---跳转到首页
			Intent intent = new Intent(context, MainActivityTab.class);
			intent.putExtra("isGuide", isGuide);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from the main screen does
			// not return here; the fade transition is applied after both calls.
			finish();
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	};
	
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

	@Override
	protected void onDestroy() {
		// Drops the pending start if the splash is closed before the delay ends, so the main
		// screen does not open afterwards.
		handler.removeCallbacks(StartMainActivityRunnable);
		super.onDestroy();
	}

}
