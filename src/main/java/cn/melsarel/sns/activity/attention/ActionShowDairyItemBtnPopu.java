/*
 * Builds the small popup of like, share, comment and delete buttons shown beside a diary item, and
 * forwards each tap to one DiaryItemBtnListener. An item sets the listener and toggles buttons
 * through the set…View and like-state methods, then calls showPopupWindow, which scales the panel
 * in horizontally. hidePopupWindowAnim scales it back out and only then dismisses it. Instances
 * come from getIntence, which either returns the one held by a BaseDiaryActivity or keeps a single
 * static instance tied to the last other Activity.
 */
package cn.melsarel.sns.activity.attention;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionBasePopup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ActionShowDairyItemBtnPopu extends ActionBasePopup {

	/**
	 * This is the shared instance for Activities that are not a BaseDiaryActivity. getIntence
	 * replaces it whenever it is called with a different Activity.
	 */
	private static ActionShowDairyItemBtnPopu actionShowDairyItemBtnPopu = null;

	/**
	 * One listener serves all four buttons. A later setDiaryItemBtnListener call replaces it, and
	 * taps made while it is null do nothing.
	 */
	private DiaryItemBtnListener diaryItemBtnListener;

	/**
	 * Holds the anchor view of the last show request. showPopupWindow compares against it to
	 * detect a repeated request from the same view.
	 */
	private View view2;

	public TextView attentionLikeButton;
	public TextView attentionShareButton;
	private TextView attentionCommentButton;
	private TextView attentionDeleteButton;
	private View attentionDeleteView;

	/**
	 * Dispatches on the view id, so this single listener, attached to all four buttons in the
	 * constructor, can route each tap.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.attention_like_button:
				if (diaryItemBtnListener != null) {
					diaryItemBtnListener.likeEvent();
				}
				break;
			case R.id.attention_share_button:
				if (diaryItemBtnListener != null) {
					diaryItemBtnListener.shareEvent();
				}
				break;
			case R.id.attention_comment_button:
				if (diaryItemBtnListener != null) {
					diaryItemBtnListener.commentEvent();
				}
				break;
			case R.id.attention_delete_button:
				if (diaryItemBtnListener != null) {
					diaryItemBtnListener.deleteEvent();
				}
				break;
			}
		}
	};

	/**
	 * Side length in pixels of every button icon. It equals the width of one character at the like
	 * button's text size, so the icons match the text.
	 */
	private int litterIconW;

	/**
	 * The instance is bound to one Activity. A diary screen keeps its own instance, so its items,
	 * its listener and its handlers share it; any other Activity replaces the shared one.
	 */
	public static ActionShowDairyItemBtnPopu getIntence(Activity content) {
		if (content instanceof BaseDiaryActivity) {
			return ((BaseDiaryActivity) content).getActionShowDairyItemBtnPopu();
		}
		// Double-checked creation. The outer test avoids taking the lock on the usual path, and
		// the inner test stops two threads from both creating an instance.
		if (actionShowDairyItemBtnPopu == null
				|| actionShowDairyItemBtnPopu.context != content) {
			synchronized (ActionShowDairyItemBtnPopu.class) {
				if (actionShowDairyItemBtnPopu == null
						|| actionShowDairyItemBtnPopu.context != content) {
					actionShowDairyItemBtnPopu = new ActionShowDairyItemBtnPopu(
							content);
				}
			}
		}
		return actionShowDairyItemBtnPopu;
	}

	/**
	 * Views are looked up, listeners attached and icons sized once here. The instance keeps them
	 * for its whole life and reuses them for every item it is shown for.
	 */
	public ActionShowDairyItemBtnPopu(Activity context) {
		super(context);
		popupView = getView(R.layout.view_diary_item_btn);
		attentionLikeButton = (TextView) popupView
				.findViewById(R.id.attention_like_button);
		attentionLikeButton.setOnClickListener(clickListener);

		attentionShareButton = (TextView) popupView
				.findViewById(R.id.attention_share_button);
		attentionShareButton.setOnClickListener(clickListener);

		attentionCommentButton = (TextView) popupView
				.findViewById(R.id.attention_comment_button);
		attentionCommentButton.setOnClickListener(clickListener);

		attentionDeleteButton = (TextView) popupView
				.findViewById(R.id.attention_delete_button);
		attentionDeleteView = popupView.findViewById(R.id.attention_delete_view);
		attentionDeleteButton.setOnClickListener(clickListener);

		// A fresh Paint with only the text size copied measures one full-width character. If that
		// yields 0, the 15dp dimension is used for the icon size instead.
		Paint p = new Paint();
		p.setTextSize(attentionLikeButton.getPaint().getTextSize());
		litterIconW = (int) p.measureText("测");

		Drawable drawable = context.getResources().getDrawable(
				R.drawable.icon_item_like);
		if (litterIconW == 0) {
			litterIconW = context.getResources().getDimensionPixelOffset(
					R.dimen.margin_or_pad_15dp);
		}
		drawable.setBounds(0, 0, litterIconW, litterIconW);
		attentionLikeButton.setCompoundDrawables(drawable, null, null, null);

		Drawable drawable_share = context.getResources().getDrawable(
				R.drawable.icon_item_share);
		drawable_share.setBounds(0, 0, litterIconW, litterIconW);
		attentionShareButton.setCompoundDrawables(drawable_share, null, null,
				null);

		Drawable drawable_talk = context.getResources().getDrawable(
				R.drawable.icon_item_talk);
		drawable_talk.setBounds(0, 0, litterIconW, litterIconW);
		attentionCommentButton.setCompoundDrawables(drawable_talk, null, null,
				null);

		Drawable drawable_del = context.getResources().getDrawable(
				R.drawable.icon_item_del);
		drawable_del.setBounds(0, 0, litterIconW, litterIconW);
		attentionDeleteButton.setCompoundDrawables(drawable_del, null, null,
				null);

		// The window is created with a wrap-content size and is not focusable. A fully transparent
		// ColorDrawable is set as its background.
		popWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	// 显示或取消共享

	public void setShareView(boolean isShow) {
		// Acts only on a real change of visibility. measure(0, 0) re-measures with an unspecified
		// size, so the panel's width matches the new set of buttons before the next show.
		if (isShow) {
			if (attentionShareButton.getVisibility() == View.GONE) {
				attentionShareButton.setVisibility(View.VISIBLE);
				popupView.measure(0, 0);
			}
		} else {
			if (attentionShareButton.getVisibility() == View.VISIBLE) {
				attentionShareButton.setVisibility(View.GONE);
				popupView.measure(0, 0);
			}
		}
	}

	// 显示或取消评论

	public void setCommentView(boolean isShow) {
		if (isShow) {
			if (attentionCommentButton.getVisibility() == View.GONE) {
				attentionCommentButton.setVisibility(View.VISIBLE);
				popupView.measure(0, 0);
			}
		} else {
			if (attentionCommentButton.getVisibility() == View.VISIBLE) {
				attentionCommentButton.setVisibility(View.GONE);
				popupView.measure(0, 0);
			}
		}
	}

	// 显示或取消删除

	public void setDeleteView(boolean isShow) {
		// The separator view's visibility decides whether anything changes. The separator and the
		// delete button are always switched together.
		if (isShow) {
			if (attentionDeleteView.getVisibility() == View.GONE) {
				attentionDeleteView.setVisibility(View.VISIBLE);
				attentionDeleteButton.setVisibility(View.VISIBLE);
				popupView.measure(0, 0);
			}
		} else {
			if (attentionDeleteView.getVisibility() == View.VISIBLE) {
				attentionDeleteView.setVisibility(View.GONE);
				attentionDeleteButton.setVisibility(View.GONE);
				popupView.measure(0, 0);
			}
		}
	}

	public void setDiaryItemBtnListener(
			DiaryItemBtnListener diaryItemBtnListener) {
		this.diaryItemBtnListener = diaryItemBtnListener;
	}

	/**
	 * Reapplies the same like icon at litterIconW and only changes the label. cancleLikedState
	 * differs from this method only in the text it sets.
	 */
	public void setLikedState() {
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.icon_item_like);
		if (litterIconW == 0) {
			litterIconW = context.getResources().getDimensionPixelOffset(
					R.dimen.margin_or_pad_15dp);
		}
		drawable.setBounds(0, 0, litterIconW, litterIconW);
		attentionLikeButton.setCompoundDrawables(drawable, null, null, null);

		attentionLikeButton.setText("取消");
	}

	public void cancleLikedState() {
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.icon_item_like);
		if (litterIconW == 0) {
			litterIconW = context.getResources().getDimensionPixelOffset(
					R.dimen.margin_or_pad_15dp);
		}
		drawable.setBounds(0, 0, litterIconW, litterIconW);
		attentionLikeButton.setCompoundDrawables(drawable, null, null, null);

		attentionLikeButton.setText("奖励");
	}

	@Override
	public void showPopupWindow(View parent, int gravity, int x, int y) {
		// Does nothing while the window is already showing. A new anchor is stored, the scale-in
		// animation is queued, and then the window is shown at the given gravity and offset.
		if (!popWindow.isShowing()) {
			// a second request from the same anchor view is ignored once
			if (view2 != parent) {
				view2 = parent;
				animPopupWindow();
				popWindow.showAtLocation(parent, gravity, x, y);
				popWindow.update();
			} else {
				// Clearing the stored anchor means the next request from that same anchor will
				// show the popup again.
				view2 = null;
			}

		}
	}

	private void animPopupWindow() {
		// The animation waits for the next pre-draw pass, by which point the popup has been laid
		// out after showAtLocation. The listener removes itself, so it runs once per show.
		popupView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						popupView.clearAnimation();
						popupView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// Setting the pivot at the view's width anchors the scale at the right
						// edge. The panel grows out from that edge, and hidePopupWindowAnim
						// shrinks it back to the same edge.
						ViewHelper.setPivotX(popupView, getPopupViewWith());
						ObjectAnimator
								.ofFloat(popupView, "scaleX", new float[] {
										0.0f, 1.0f }).setDuration(100).start();
						// Returning false cancels this drawing pass, so the first frame the user
						// sees already starts from a scaleX of 0.
						return false;
					}
				});
	}

	/**
	 * The window is dismissed in onAnimationEnd, after the 100 ms scale down to zero width, so the
	 * shrink is visible before the popup disappears.
	 */
	public void hidePopupWindowAnim() {
		ViewHelper.setPivotX(popupView, getPopupViewWith());
		ObjectAnimator animator = ObjectAnimator
				.ofFloat(popupView, "scaleX", new float[] { 1.0f, 0.0f })
				.setDuration(100);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				hidePopupWindow();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator.start();
	}

	/**
	 * Callbacks for the four buttons. Each is invoked from the click listener on the UI thread.
	 */
	public interface DiaryItemBtnListener {
		public void likeEvent();

		public void shareEvent();

		public void commentEvent();

		public void deleteEvent();
	}

}
