/*
 * Runs the app's main screen: a pager of tab fragments driven by a bottom tab bar (through
 * ActionTabDo callbacks), with a navigation drawer beside it. The activity receives Cordova web
 * messages, push messages and local broadcasts, acts on some of them and passes login changes and
 * activity results on to the fragments. Tab switches, resume and pause all update curIndexClass
 * and then call setStatistics, which turns each change of visible tab into a pair of StatService
 * page start and end events. Listeners and receivers are attached in onResume and detached in
 * onPause or onDestroy, and the process is ended when the activity is destroyed.
 */
package cn.melsarel.sns.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionGuide;
import cn.melsarel.sns.action.ActionMainPrettyView;
import cn.melsarel.sns.action.ActionSyncUB;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.gamedetail2.ReceiveBroadGameNum;
import cn.melsarel.sns.activity.me.MyFragment;
import cn.melsarel.sns.activity.playlist.PlayFragment;
import cn.melsarel.sns.activity.toy.ToyListFragment;
import cn.melsarel.sns.activity.update.ActionUpdateApp;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.receiver.CommonReceiver;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.NavigationDrawerFragment;
import cn.melsarel.sns.view.fragment.XFragmentActivity;
import cn.melsarel.sns.view.webview.CordovaPlugin;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;

public class MainActivityTab extends XFragmentActivity implements
		CordovaInterface,ActionTabDo.TabItemListener ,
		MessageReceiver.EventHandler,
		ReceiveBroadGameNum.DoBroadcastReceiverGameNum,
		CommonReceiver.CommonReceiverHandler, NavigationDrawerFragment.NavigationDrawerCallbacks {

	private static final int INTERVAL = 2000;
	private static final String TAG = "MainActivityTab";
	public static long currentTime = 0;
	/**
	 * Main-thread handler that runs the delayed start-up tasks and the delayed tab-selection
	 * callbacks.
	 */
	private Handler handler = new Handler();

	public NoScrollViewPager viewPager;
	private MyFragment myFragment;
	private ToyListFragment toyListFragment;
	public PlayFragment f1;
	private ArrayList<Fragment> fragmentsList;
	private NavigationDrawerFragment navigationDrawerFragment;

	private ActionTabDo actionTabDo;
	private ActionGuide actionGuide;

	private ReceiveBroadGameNum receiveBroadGameNum;
	private CommonReceiver commonReceiver;
	private ImageView prettyPicView;

	private int updateNewVersion = 0; // 连续点击15次 首页 触发版本更新
	private int showDebug = 0; // 连续点击15次 我 开启debug

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.d("时间调试：" + TAG + "-START");

		setContentView(R.layout.activity_main_tab);

		prettyPicView = (ImageView) findViewById(R.id.pretty_pic);

		// 判断是否需要显示引导
		boolean isGuide = getIntent().getBooleanExtra("isGuide", false);
		if (isGuide) {
			// The first-start guide replaces the decorative picture, so the picture is hidden
			// rather than shown.
			new ActionFirstStartGuide(this, findViewById(R.id.main_tab_guide));
			prettyPicView.setVisibility(View.GONE);
		} else {
			new ActionMainPrettyView(getWindow().getDecorView(), handler)
					.setPretty();
		}

		// Must run before initNavigationDrawerFragment, which hands the drawer to f1 and would
		// fail if f1 were still null.
		initViewPager();

		initNavigationDrawerFragment();

		actionTabDo = new ActionTabDo(this).setTabItemListener(this).select1(
				true);

        // Marks tab 0 as current before the first onResume, which then starts page statistics for
        // it.
        curIndexClass = 0;
		L.d("时间调试：" + TAG + "-END");
	}

	/**
	 * Index of the tab now counted as visible; -1 means none yet and -2 means paused, and neither
	 * matches a case in setStatistics.
	 */
	private int curIndexClass = -1;
	/**
	 * Tab whose page statistics were last started; setStatistics compares it with curIndexClass to
	 * skip repeated events.
	 */
	private int lastIndexClass = -1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		L.e(TAG, "----- onSaveInstanceState -----");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		L.e(TAG, "----- onRestoreInstanceState -----");

		super.onRestoreInstanceState(savedInstanceState);
	}

	public View getBottomView() {
		return findViewById(R.id.main_tab_footer_wrap);
	}

	public View getBottomViewLine() {
		return findViewById(R.id.main_tab_footer_line);
	}

	private void initViewPager() {
		viewPager = (NoScrollViewPager) findViewById(R.id.vPager);
		// Kept at 1 during start-up; a delayed task in startLoadAfterFragmentLoad raises it to 2
		// after three seconds.
		viewPager.setOffscreenPageLimit(1);

		fragmentsList = new ArrayList<Fragment>();

		f1 = new PlayFragment();
		fragmentsList.add(f1);

		viewPager.setAdapter(new MainTabFramentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		// Swiping is turned off, so pages change only through the tab callbacks that call
		// setCurrentItem.
		viewPager.setIsCanScroll(false);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器

		startLoadAfterFragmentLoad();

		// getMy(false) returning null is taken to mean no user is logged in, which is when the
		// login guide is shown.
		if (SysApplication.getInstance().getMy(false) == null) {
			actionGuide = new ActionGuide(this);
			actionGuide.showNoLoginGuidePopu(
					(ViewStub) findViewById(R.id.main_tab_guide_no_login),
					"不同的孩子需要不同的玩法", handler);
		}
	}

	private void initNavigationDrawerFragment() {
		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Set up the drawer.
		navigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		f1.setNavigationDrawerFragment(navigationDrawerFragment);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		L.d(TAG, "onMessage:" + id + "-" + data);
		// Ids other than "exit" and "startUrl" are ignored; the method returns null in every case.
		if (id != null) {
			 if (id.equals("exit")) {
	                android.os.Process.killProcess(android.os.Process.myPid());
	                System.exit(0);
	            } else if (id.equals("startUrl")) {
	                // data must be a Map holding a non-null "url", because toString is called on
	                // it directly; "title" is optional.
	                Object urlValue = ((Map) data).get("url");
	                Object titleValue = ((Map) data).get("title");
	                String url = urlValue.toString();
	                String title = titleValue == null ? "" : titleValue.toString();
	                Intent it = new Intent();
	                it.setClass(this, CommonWebViewActivity.class);
	                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                it.putExtra("url", url);
	                // A blank title is not passed, so CommonWebViewActivity receives no "title"
	                // extra at all.
	                if (!StringUtils.isBlank(title))
	                	it.putExtra("title", title);
	                this.startActivity(it);
	            }
		}

		return null;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {

	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}

	/**
	 * 在fragment 加载完成后加载的东西
	 */
	private void startLoadAfterFragmentLoad() {
		L.d(TAG,
				"startLoadAfterFragmentLoad（可能会多次执行，看调用的）");
		// Runs about six seconds after start-up; any exception from the profile sync is caught and
		// printed so it cannot crash the main thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {

					new ActionMainPrettyView();

					// 更新用户信息
					SysApplication.getInstance().getCommonDB()
							.syncUserProfile(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 6000);

		// Posted second but due after three seconds, so it runs before the six-second task above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (viewPager != null) {
                    // 预加载数量
					viewPager.setOffscreenPageLimit(2);
				}

				// 更改最后获取的位置
				SysApplication.getInstance().refreshLocationByLocal();

				// 从服务器刷新位置
				SysApplication.getInstance().refreshLocationByServer();
			}

		}, 3000);

		// Starts right away, unlike the two delayed tasks above.
		new ActionUpdateApp(this, false);
	}

	private long mExitTime;

	private void exit() {
		// mExitTime starts at 0, so the first Back press always shows the toast. Example: a press
		// at t shows it, a second press at t+1500 ms finishes the activity, and a second press at
		// t+2500 ms shows the toast again instead.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次,退出应用", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			// 清除通知
			SysApplication.getInstance().getNotificationManager().cancel(0);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(TAG, "onActivityResult=>requestCode:" + requestCode + "=>resultCode:" + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		// Results are passed to each fragment that exists, so a fragment can handle requests it
		// started through the activity.
		if (f1 != null)
			f1.onActivityResult(requestCode, resultCode, data);

		if (toyListFragment != null)
			toyListFragment.onActivityResult(requestCode, resultCode, data);

		if (navigationDrawerFragment != null)
			navigationDrawerFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void clickTabGood() {
        // curIndexClass has not changed yet, so this call usually logs nothing; the page change
        // itself is counted in onPageSelected.
        setStatistics();
		viewPager.setCurrentItem(0, false);
		updateNewVersion++;
		showDebug = 0;

		// Counts taps on tab 0 in a row, since the other tabs reset it. Setting it to -999 means
		// another 1014 taps would be needed to reach 15 again.
		if (updateNewVersion == 15) {
			updateNewVersion = -999;
			new ActionUpdateApp(this);
			SysApplication.getInstance().showTip("版本升级中");
		}
	}

	@Override
	public void clickTabFind() {
        setStatistics();
		viewPager.setCurrentItem(1, false);
        updateNewVersion = 0;
        showDebug = 0;
	}

	@Override
	public void clickTabMy() {
        setStatistics();
		viewPager.setCurrentItem(2, false);
        // Counts taps on this tab in a row; tapping either other tab resets it to 0, and -999
        // stops it from firing again soon.
        showDebug++;
        updateNewVersion = 0;

        // 多次点击 开启 Debug模式
        if (showDebug == 15) {
			showDebug = -999;
            Constant.debug = true;
            SysApplication.getInstance().showTipForDebug("启用debug模式");
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the key-down of Back is consumed, so the double-press exit check runs once per
		// press.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) { // 按下的如果是BACK
			L.d(TAG, "keyCode:" + keyCode + "action:" + event.getAction());
			exit();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPushMessage(Long addTime, int msgType, String content,
			String targetId, int fromId) {
		L.d(TAG, "onPushMessage");
		if (navigationDrawerFragment != null) {
			navigationDrawerFragment.onPushMessage(addTime, msgType, content,
					targetId, fromId);
		}
		// Shows the drawer button dot, using the same value onResume passes when the drawer
		// reports messages.
		f1.setNavigationTopDot(0);
	}

	@Override
	public int OnPushMessageGetIdentifyId() {
		return 0;
	}

	private void reInitMsgBottomData() {
		// With no logged-in user the tip is hidden without reading the message database.
		if (SysApplication.getInstance().getMy(false) != null) {
			int userId = SysApplication.getInstance().getMy(false).userId;
			int[] msgType = EnumType.MessageBigType.getAllMsgType();

			// Counts stored push messages of every big message type for this user; any count above
			// zero shows the tip.
			int numMsg = SysApplication.getInstance().getPushMessageDB()
					.getSize(userId, msgType);
			L.d(TAG, "消息：大小" + numMsg);
			if (numMsg > 0) {
				findViewById(R.id.main_tab_my_msg_tip).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.main_tab_my_msg_tip).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.main_tab_my_msg_tip).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

        L.onResume(TAG);
        StatService.onResume(this);

		reInitMsgBottomData();
		// Paired with the remove in onPause, so push messages reach this activity only while it is
		// in the foreground.
		MessageReceiver.ehList.add(this);

		// The null checks register each receiver once, even though onResume runs many times; both
		// are unregistered only in onDestroy.
		if (receiveBroadGameNum == null) {
			receiveBroadGameNum = new ReceiveBroadGameNum(this);
			registerReceiver(receiveBroadGameNum, new IntentFilter(
					"cn.melsarel.sns.ReceiveBroadGameNum"));
		}

		if (commonReceiver == null) {
			commonReceiver = new CommonReceiver(this);
			registerReceiver(commonReceiver, new IntentFilter(
					"cn.melsarel.sns.CommonReceiver"));
		}

		if (viewPager != null) {
			curIndexClass = viewPager.getCurrentItem();
			// Resetting the last tab to -1 makes setStatistics start a page event for the current
			// tab again after a pause.
			lastIndexClass = -1;
			setStatistics();
		}else{
            L.d(TAG, " viewPager null");
        }

		// Checked with isAdded because the drawer and f1's views may not be ready on the first
		// resume.
		if(f1!=null && f1.isAdded()){
			boolean isHasMsg = navigationDrawerFragment.reInitMsgTipData();
			if (isHasMsg) {
				f1.setNavigationTopDot(0);
			} else {
				f1.setNavigationTopDot(4);
			}
		}

	}

	@Override
	protected void onPause() {
        L.onPause(TAG);
		super.onPause();
		MessageReceiver.ehList.remove(this);
        StatService.onPause(this);

		// -2 matches no case, so setStatistics only ends the current page. Example: on tab 2,
		// pause gives onPageEnd("my") and lastIndexClass becomes -2.
		curIndexClass = -2;
		setStatistics();
	}

	@Override
	public void onDestroy() {
        L.onDestroy(TAG);
        super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
		// for example when onResume did not run; both calls catch it.
		try {
			unregisterReceiver(receiveBroadGameNum);
		} catch (IllegalArgumentException e) {

		}
		try {
			unregisterReceiver(commonReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Ends the whole process once the main screen is destroyed.
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 启动Fragment 时的统计
	 */
	public void setStatistics() {
		// Sends onPageStart for the new tab and onPageEnd for the previous one. Example: going
		// from tab 0 to tab 2 sends start "my" and end "playList". Values outside 0 to 2 send
		// nothing on that side.
		if (lastIndexClass != curIndexClass) { // 有效的改变（矫正不必要的统计）

			L.d(TAG, "curIndexClass" + curIndexClass);
			L.d(TAG, "lastIndexClass:" + lastIndexClass);

			switch (curIndexClass) {
			case 0:
				StatService.onPageStart(getActivity(), "playList");
				break;
			case 1:
				StatService.onPageStart(getActivity(), "toyList");
				break;
			case 2:
				StatService.onPageStart(getActivity(), "my");
				break;
			}

			switch (lastIndexClass) {
			case 0:
				StatService.onPageEnd(getActivity(), "playList");
				break;
			case 1:
				StatService.onPageEnd(getActivity(), "toyList");
				break;
			case 2:
				StatService.onPageEnd(getActivity(), "my");

				break;
			}

			lastIndexClass = curIndexClass;
		}
	}

	@Override
	public void doBroadcastReceiverGameNum(int gameId, int talentId,
			int fanNum, int favNum, int cmtNum, int relationPostNum, int hasLike) {
	}

	@Override
	public void doBroadcastReceiverEnterAnim(boolean isEnd) {
	}

	@Override
	public void commonReceiverHandler(int type) {
		// Type 1 means logged in and type 2 means logged out; any other type is ignored.
		switch (type) {
		case 1: // 已登录
			L.d("MainActivityTab", "监听到：已登录");
			f1.loginHandler(true);
			if (toyListFragment != null)
				toyListFragment.loginHandler(true);

			// Location is synced only on login, after the fragments have been told.
			ActionSyncUB.syncUbLocation();
			break;
		case 2: // 已退出账号
			L.d("MainActivityTab", "监听到：已退出账号");
			f1.loginHandler(false);

			if (toyListFragment != null)
				toyListFragment.loginHandler(false);

			break;
		}
	}

	/**
	 * ViewPager的页面切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Resets the tab bar before the selected tab is highlighted again below.
			actionTabDo.setDefault();

			curIndexClass = position;
			setStatistics();

			switch (position) {
			case 0:

				// false is passed here, while onCreate passes true for its first selection of this
				// tab.
				actionTabDo.select1(false);

				// The no-login guide stays visible on tabs 0 and 1 and is hidden on tab 2.
				if (actionGuide != null && actionGuide.getNoLoginView() != null) {
					actionGuide.getNoLoginView().setVisibility(View.VISIBLE);
					actionGuide.setNotLoginGuideMsg("不同的孩子需要不同的玩法");
				}

				if (f1 != null) {
					// The fragment is told about the user's selection after 500 ms rather than
					// during the page change.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							f1.selectByUserClick();
						}
					}, 500);
				}
				break;
			case 1:
				if (actionGuide != null && actionGuide.getNoLoginView() != null) {
					actionGuide.getNoLoginView().setVisibility(View.VISIBLE);
					actionGuide.setNotLoginGuideMsg("不同的孩子需要不同的玩法");
				}

				actionTabDo.select4(false);

				if (toyListFragment != null) {
					handler.postAtTime(new Runnable() {
						@Override
						public void run() {
							toyListFragment.selectByUserClick();
						}
					}, 500);
				}

				break;
			case 2:
				if (actionGuide != null && actionGuide.getNoLoginView() != null) {
					// INVISIBLE keeps the guide's layout space while hiding it on the "my" tab.
					actionGuide.getNoLoginView().setVisibility(View.INVISIBLE);
				}

				actionTabDo.select5(false);
				if (myFragment != null) {
					handler.postAtTime(new Runnable() {
						@Override
						public void run() {
							myFragment.selectByUserClick();
						}
					}, 500);
				}
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}

}
