/*
 * Drives a menu inside the given activity. A centre button opens the login or user-center screen,
 * and a wrapper holds small icons that each lead to an activity or a bundled web page. It also
 * handles a shade image that closes the menu on touch and an optional debug button. The
 * constructor binds the views, registers the listeners, then binds the shade. curState records
 * whether the menu is open. An icon click closes the menu, grows the chosen icon and shrinks the
 * others, and the shared animationListener hides every icon when the grow animation ends.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.SettingMyBabyActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.animation.MyAnimations;
import cn.melsarel.sns.util.L;

import java.util.HashMap;
import java.util.Map;

public class ActionShowLogoMenu {
	final String TAG = "ActionLogoMenu";
	private enum State {OPEN, CLOSE}
	/**
	 * The shade touch handler runs its close animation only when this is OPEN.
	 */
	private State curState = State.CLOSE;

	private RelativeLayout composerButtonsShowHideButton; //中间button
	private RelativeLayout composerButtonsWrapper;
	private ImageView composerButtonsShowHideButtonIcon;//中间button图片

	//手机头层点击菜单的点击打开关闭
	Activity content;
	RelativeLayout rightContentShade;
	ImageView logoMenuShadeImg;

	//debug模式的按钮
	View debug_btn_left;
	ActionShowDebugLayout debugDialog;


	public ActionShowLogoMenu(Activity root){
		this.content = root;
		MyAnimations.initOffset(root);
		findViews(root);
		setListener();
		// closeShade() needs these two fields; they are set before the constructor returns, so
		// click handlers that call it find them assigned.
		rightContentShade = (RelativeLayout)content.findViewById(R.id.logoMenuShade);
		logoMenuShadeImg = (ImageView)rightContentShade.findViewById(R.id.logoMenuShadeImg);
		logoMenuShadeImg.setOnTouchListener(new View.OnTouchListener() {
			     public boolean onTouch(View v, MotionEvent event) {
			    	 if(curState == State.OPEN) {
							MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
							curState = State.CLOSE;
							closeShade();
						}
			    	 // Returning false leaves the touch unconsumed, so other handling of the event
			    	 // still runs.
			    	 return false;
			     }  
		   });
	}

	private void findViews(Activity root) {
		composerButtonsWrapper = (RelativeLayout) root.findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = (RelativeLayout) root.findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = (ImageView) root.findViewById(R.id.composer_buttons_show_hide_button_icon);

		// The view may be absent from the layout; setListener checks it for null.
		debug_btn_left = (RelativeLayout) root.findViewById(R.id.debug_btn_left);
	}

	private void closeShade() {
        logoMenuShadeImg.clearAnimation();
		rightContentShade.setVisibility(View.GONE);
	}

	private void setListener() {
		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent its = new Intent();
				SysApplication app = ((SysApplication)content.getApplication());
				// With no access token the user is sent to login, otherwise to the user center.
				if(app.getAccessToken(true) == null) {
					its.setClass(content, LoginActivity.class);
					content.startActivity(its);
				}else{
					its.setClass(content, UserCenterActivity.class);
					content.startActivity(its);
				}
			}

		});

		// One listener per wrapper child; the child index picks the destination below. Index 0
		// opens SettingMyBabyActivity, indexes 1 to 4 open asset pages, and higher indexes only
		// play the animations.
		for(int i=0; i<composerButtonsWrapper.getChildCount();i++) {
			final View smallIcon = composerButtonsWrapper.getChildAt(i);
			final int position = i;
			smallIcon.setOnClickListener(new View.OnClickListener() {
		    	 public void onClick(View paramView) {
					// The centre icon rotates from -225 to 0 degrees over 300 ms.
					composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
					curState = State.CLOSE;
					closeShade();
					smallIcon.startAnimation(MyAnimations.getMaxAnimation(300, animationListener));
					for(int j = 0;j<composerButtonsWrapper.getChildCount();j++) {
						if(j != position){
							View smallIcon = composerButtonsWrapper.getChildAt(j);
							smallIcon.startAnimation(MyAnimations.getMiniAnimation(300));
						}
					}

					String url = null;
					String title = null;
					switch(position){
					case 0:
						// Skips starting the activity again when the menu already belongs to it.
						if(!(content instanceof SettingMyBabyActivity)){

							Intent its = new Intent();
							its.setClass(content, SettingMyBabyActivity.class);
				        	content.startActivity(its);
						}
						break;
					case 1:
						url = "file:///android_asset/www/sns/note.html";
						title = "我的亲子日记";
						break;
					case 2:
						url = "file:///android_asset/www/sns/message.html";
						title = "我的消息";
						break;
					case 3:
						url = "file:///android_asset/www/sns/friend_list.html";
						title = "我的好友";
						break;
					case 4:
						url = "file:///android_asset/www/sns/userinfo.html";
						title = "我的收藏";
						break;
					}

					if(url != null){
						// 转向对应的网页
						if(content instanceof CommonWebViewActivity){
							Map<String, String> map = new HashMap<String, String>();
							map.put("url", url);
							map.put("title", title);
							L.d(TAG, "在CommonWebViewActivity调用CommonWebViewActivity");
							((CommonWebViewActivity) content).onMessage("startUrl", map);
						}else{
							Intent it = new Intent();
					        it.setClass(content, CommonWebViewActivity.class);
					        // SINGLE_TOP makes an instance already on top of the stack receive the
					        // intent instead of a new instance being stacked.
					        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					        it.putExtra("url", url);
					        it.putExtra("title", title);
					        content.startActivity(it);
						}
					}
		       	}
			});
		}
		if(debug_btn_left!=null){
			debug_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The debug dialog is built on the first click and reused after that.
					if(debugDialog == null){
						debugDialog = new ActionShowDebugLayout(content);
					}
					debugDialog.show();
				}
			});
		}
	}

	/**
	 * Shared by every icon's grow animation; when it ends, each child's animation is cleared and
	 * the child is set GONE, so the menu collapses after any selection.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            for(int j = 0;j<composerButtonsWrapper.getChildCount();j++) {
                View smallIcon = composerButtonsWrapper.getChildAt(j);
                smallIcon.clearAnimation();
                smallIcon.setVisibility(View.GONE);
            }
        }
    };
}
