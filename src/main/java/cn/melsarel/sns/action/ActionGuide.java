/*
 * Shows guide overlays for the host activity: a write-note hint popup, a user-center hint popup,
 * and a not-logged-in banner inflated from a ViewStub. Both popups use the inherited popWindow
 * field. showWriteNoteGuidePopu replaces that field on every call, while showUserCenterGuidePopup
 * builds a window only when the field is null and otherwise reshows the one it holds. The banner
 * keeps its view and text references, so its text can change later, and a delayed task dismisses
 * it.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.util.string.StringUtils;

public class ActionGuide extends ActionBasePopup {

	public ActionGuide(Activity context) {
		super(context);
	}

	/**
	 * The window height is the screen height minus ImgTop, and the window is anchored to the
	 * bottom. For example, a 1920 px screen and an ImgTop of 400 give a 1520 px window. The title
	 * block gets full width and a height of imgBackH.
	 */
	public void showWriteNoteGuidePopu(View parentView, int ImgTop,
			int imgBackH) {
		View view = getView(R.layout.action_guide_write_note);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, imgBackH);
		view.findViewById(R.id.action_guide_title).setLayoutParams(params);

		Button iKnowbtn = (Button) view
				.findViewById(R.id.action_guide_write_iknow_btn);
		iKnowbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing false makes isGuideWriteNote report false from now on, because its
				// default of true applies only while the key is unset.
				SysApplication
				.getInstance()
				.getSpUtil()
				.setPrefBoolean("isGuideWriteNote",
						false);
				hidePopupWindow();
			}
		});
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				SysApplication.getInstance().getScreenHeight() - ImgTop, true);
		showPopupWindow(parentView, Gravity.BOTTOM, 0, 0);
	}

	// 全局提示引导
	private View noLoginGuideView;
	private TextView noLoginGuideMsgTx;

	/**
	 * ViewStub.inflate swaps the stub out of its parent, so a stub can be inflated only once. A
	 * second call on the same stub throws IllegalStateException.
	 */
	public View showNoLoginGuidePopu(ViewStub viewStub, String message,
			Handler handler) {
		noLoginGuideView = viewStub.inflate();
		noLoginGuideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						LoginActivity.class));
			}
		});
		noLoginGuideMsgTx = (TextView) noLoginGuideView
				.findViewById(R.id.action_guide_tx);
		noLoginGuideMsgTx.setText(message);
		// After 12 s the banner is removed. If it is visible, it first slides down by its own
		// height over 500 ms. If it is invisible, it goes at once. If it is already GONE, nothing
		// changes. Both removal paths null noLoginGuideView, after which getNoLoginView returns
		// null.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (noLoginGuideView.getVisibility() == View.VISIBLE) {
					TranslateAnimation anim = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1);
					anim.setDuration(500);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
							// Removing the listener at animation start stops a tap on the sliding
							// banner from opening the login screen.
							noLoginGuideView.setOnClickListener(null);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							noLoginGuideView.setVisibility(View.GONE);
							noLoginGuideView = null;
						}
					});
					noLoginGuideView.startAnimation(anim);
				} else if (noLoginGuideView.getVisibility() == View.INVISIBLE) {
					noLoginGuideView.setOnClickListener(null);
					noLoginGuideView.setVisibility(View.GONE);
					noLoginGuideView = null;
				}
			}
		}, 12000);
		return noLoginGuideView;
	}

	public View getNoLoginView() {
		return noLoginGuideView;
	}

	/**
	 * Blank messages are ignored. noLoginGuideMsgTx is never cleared, so after dismissal the text
	 * still changes on the hidden view.
	 */
	public void setNotLoginGuideMsg(String msg) {
		if (!StringUtils.isBlank(msg) && noLoginGuideMsgTx != null) {
			noLoginGuideMsgTx.setText(msg);
		}
	}

	/**
	 * The margin and the button listener are applied only when a new window is built. Later calls
	 * only show the held window if it is not already showing.
	 */
	public void showUserCenterGuidePopup(View parentView, int marginTop) {
		if (popWindow == null) {
			View view = getView(R.layout.action_geide_friend);
			Button button = (Button) view
					.findViewById(R.id.action_guide_btn);
			ImageView myFriendImg = (ImageView) view
					.findViewById(R.id.action_guide_friend_img);
			RelativeLayout.LayoutParams myFriendImgparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			myFriendImgparams.setMargins(0, marginTop, 0, 0);
			myFriendImg.setLayoutParams(myFriendImgparams);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopupWindow();
				}
			});
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
		}
		if (!popWindow.isShowing()) {
			popWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	public static boolean isGuideWriteNote() {
		return SysApplication.getInstance().getSpUtil()
				.getPrefBoolean("isGuideWriteNote", true);
	}
}
