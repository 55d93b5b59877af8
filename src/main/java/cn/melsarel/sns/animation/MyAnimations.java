package cn.melsarel.sns.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the path-style logo menu: the small icons sit in a wrapper, each placed by its
 * left/bottom margins away from the corner where the centre button is; closing flies them back
 * into that corner.
 */
public class MyAnimations {

	/**
	 * Distance in pixels from the wrapper's bottom-left corner to where the icons gather.
	 */
	private static int xOffset = 15;
	private static int yOffset = -13;

	private MyAnimations() {
	}

	/**
	 * Scales the gathering point to the screen density (designed on a 1.5 density screen).
	 */
	public static void initOffset(Activity context) {
		float density = context.getResources().getDisplayMetrics().density;
		xOffset = (int) (10.667 * density);
		yOffset = -(int) (8.667 * density);
	}

	/**
	 * Rotation about the view's centre from fromDegrees to toDegrees, kept at the end.
	 */
	public static Animation getRotateAnimation(int fromDegrees, int toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * The clicked icon: grows to four times its size while fading out.
	 */
	public static Animation getMaxAnimation(int durationMillis, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1.0f, 0f));
		set.setDuration(durationMillis);
		set.setFillAfter(true);
		set.setAnimationListener(listener);
		return set;
	}

	/**
	 * The other icons: shrink to nothing while fading out.
	 */
	public static Animation getMiniAnimation(int durationMillis) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1.0f, 0f));
		set.setDuration(durationMillis);
		set.setFillAfter(true);
		return set;
	}

	/**
	 * Flies every child of the wrapper back to the gathering point, spinning, the last child
	 * first; each child is hidden (GONE) when its animation ends.
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		int count = viewgroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = viewgroup.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE)
				continue;
			int left = 0, bottom = 0;
			if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
				left = mlp.leftMargin;
				bottom = mlp.bottomMargin;
			}
			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new AnticipateInterpolator(2f));
			set.addAnimation(new RotateAnimation(0, 270,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new TranslateAnimation(0, -left + xOffset, 0, bottom + yOffset));
			set.setDuration(durationMillis);
			set.setStartOffset((count - 1 - i) * 100 / Math.max(1, count - 1));
			set.setFillAfter(true);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					child.clearAnimation();
					child.setVisibility(View.GONE);
				}
			});
			child.startAnimation(set);
		}
	}
}
