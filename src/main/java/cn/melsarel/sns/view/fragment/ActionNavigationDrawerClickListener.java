/*
 * Handles clicks on the drawer's avatar, name, message and settings rows, and first checks every
 * click for a logged-in user. A user without a profile is sent to login with request code 1020. An
 * avatar or name click opens the baby-settings screen with the avatar's screen position and width.
 * A message click clears stored system messages on a background thread and opens the message list.
 * A settings click opens settings for a result with code 1021. setCurHeadImg must be called before
 * an avatar click, and the static HeadimgHandler lets other code show or hide that avatar.
 */
package cn.melsarel.sns.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.activity.settting.SettingSoftActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;

public class ActionNavigationDrawerClickListener implements View.OnClickListener {

	Activity activity;
	NavigationDrawerFragment navigationDrawerFragment;
    
	public ActionNavigationDrawerClickListener(Activity xActivity,NavigationDrawerFragment ndf) {
		this.activity = xActivity;
		this.navigationDrawerFragment = ndf;
	}

	@Override
	public void onClick(View v) {
		if (SysApplication.getInstance().getMy(false)==null) {
			Intent its = new Intent();
			its.setClass(activity, LoginActivity.class);
			activity.startActivityForResult(its, 1020);
		}else{
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.navigation_haed:
			case R.id.navigation_name:
				
				// Debounce: a second avatar click within 1000 ms of the last accepted one is
				// ignored. curentClick starts at 0, so the first click always passes.
				if (curentClick==0||(System.currentTimeMillis()-curentClick)>1000) {
					curentClick = System.currentTimeMillis();
					// The handler is created lazily inside onClick, so it binds to the main
					// thread's looper, and it is kept in a static field other screens can message.
					if (headimgHandler==null) {
						headimgHandler = new HeadimgHandler();
					}
					// getLocationOnScreen fills x and y. These are passed with the measured width
					// so the target screen can place its own image at the same spot.
					int[] local = new int[2];
					curHeadImg.getLocationOnScreen(local);
					it.putExtra("headImgLocal", local);
					it.putExtra("headImgSize",curHeadImg.getMeasuredWidth());
					it.putExtra("come", 61);
					it.setClass(activity, SetBabyActivity.class);
					activity.startActivity(it);
					// Passing 0 and 0 suppresses the default activity transition animation.
					activity.overridePendingTransition(0, 0);
				}
				
				break;
			case R.id.navigation_msg_wrap:
				// The deletion is not awaited, so the message screen may open before it finishes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						SysApplication.getInstance().getPushMessageDB().delete(EnumType.MessageBigType.sysmsg.value);
					}
				}).start();
				it.setClass(activity, MyMessageActivity.class);
				activity.startActivity(it);
				break;
			case R.id.navigation_setting_wrap:
				it.setClass(activity, SettingSoftActivity.class);
				activity.startActivityForResult(it, 1021);
				break;

			default:
				break;
			}
		}
	}
    
	ImageView curHeadImg;
	
	public void setCurHeadImg(ImageView curHead) {
		curHeadImg = curHead;
	}
	
	public static HeadimgHandler headimgHandler;
	
	/**
	 * Inner class so it can read this listener's curHeadImg. INVISIBLE hides the avatar but keeps
	 * its space in the layout.
	 */
	public  class HeadimgHandler extends Handler{

		public HeadimgHandler() {
		}

		public HeadimgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.handler_msg_showHeadImg) {
				if (curHeadImg!=null) {
					curHeadImg.setVisibility(View.VISIBLE);
				}
			}else if (msg.what == Constant.handler_msg_hidenHeadImg) {
				if (curHeadImg!=null) {
					curHeadImg.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		
	}
	
	/**
	 * Time in milliseconds of the last accepted avatar click.
	 */
	private long curentClick;
	
}
