/*
 * Extends ViewPager so that on the first or last page a quick horizontal move drags the whole view
 * by half the finger offset instead of paging. onInterceptTouchEvent records the down position,
 * and onTouchEvent tracks each move. whetherConditionIsRight records the starting bounds and
 * switches off default handling. On release, recoveryPosition either restores the bounds with an
 * animation or hands control to the ReachEdgeListener. currentItem and pagerCount must be kept
 * current by the caller through the setters.
 */
package cn.melsarel.sns.view.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.melsarel.sns.util.L;

public class ViewPagerForGuide extends ViewPager {

	private final String TAG = "MyViewPager";
		
	/**
	 * Static, so each constructor overwrites one value shared by all instances; with a touch slop
	 * of 16 the integer math gives 16 * 2 / 3 = 10.
	 */
	private static float SCROLL_WIDTH = 50;

	private Rect mRect = new Rect();
	private int pagerCount = 3;
	private int currentItem = 0;
	/**
	 * True while ViewPager handles moves normally; false once this view is being dragged past an
	 * edge.
	 */
	private boolean handleDefault = true;
	private float preX = 0;
	public ViewPagerForGuide(Context context) {
		super(context);

		SCROLL_WIDTH = ViewConfiguration.get(context).getScaledTouchSlop() * 2 / 3;
		
	}

	public ViewPagerForGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		SCROLL_WIDTH = ViewConfiguration.get(context).getScaledTouchSlop() * 2 / 3;
	}

	public void setpagerCount(int count) {
		pagerCount = count;
	}

	public void setCurrentIndex(int count) {
		currentItem = count;
	}

	private static final float RATIO = 0.5f;
	private ReachEdgeListener reachEdgeListener;

	/**
	 * 设置滑动到边缘的回调接口
	 * 
	 * @param listener
	 */
	public void setReachEdgeListener(ReachEdgeListener listener) {
		reachEdgeListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here because ACTION_DOWN may go to a child and never reach onTouchEvent.
			preX = event.getX();
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * 通过事件被ViewPager捕获 移动整个View <br/>
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Middle pages restore default handling and fall through to ViewPager.
			if ((currentItem == 0) || (currentItem == pagerCount - 1)) {
			} else {
				handleDefault = true;
				break;
			}
			float nowX = event.getX();
			// The offset is per move event, not from the gesture start, since preX is updated each
			// time.
			float offset = nowX - preX;
			preX = nowX;
			if (currentItem == 0) {
				L.d("左边");
				// A single step larger than SCROLL_WIDTH starts the edge drag; smaller steps move
				// the view only after the drag has begun.
				if (offset > SCROLL_WIDTH) {
					L.d("左边1");
					whetherConditionIsRight(offset);
				} else if (!handleDefault) {
					L.d("左边2");
					// The view may move back toward its recorded left but not past it: with
					// mRect.left 0 and left 20, an offset of -50 gives 20 - 25 = -5, so the move
					// is skipped.
					if ((getLeft() + (int) (RATIO * offset)) >= mRect.left) {
						layout(getLeft() + (int) (RATIO * offset), getTop(),
								getRight() + (int) (RATIO * offset),
								getBottom());
					}
				}
			} else {
				L.d("右边");
				
				if (offset < -SCROLL_WIDTH) {
					L.d("右边1");
					whetherConditionIsRight(offset);
				} else if (!handleDefault) {
					L.d("右边2");
					if ((getRight() + (int) (RATIO * offset)) <= mRect.right) {
						layout(getLeft() + (int) (RATIO * offset), getTop(),
								getRight() + (int) (RATIO * offset),
								getBottom());
					}
				}
			}
			// Consuming the move stops ViewPager from scrolling pages during the edge drag.
			if (!handleDefault) {
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchActionUp();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 系统默认事件能否被执行
	 *
	 * @param offset
	 */
	private void whetherConditionIsRight(float offset) {

		if (mRect.isEmpty()) {
			// 记录下View初始的位置
			mRect.set(getLeft(), getTop(), getRight(), getBottom());
		}
		handleDefault = false;
		// Shifts the whole view by half the finger offset; for example, 40 px of finger travel
		// moves it 20 px.
		layout(getLeft() + (int) (RATIO * offset), getTop(),
				getRight() + (int) (RATIO * offset), getBottom());
	}

	/**
	 * 松手即需要將View重新放置到原始位置
	 *
	 */
	private void onTouchActionUp() {
		// An empty mRect means no edge drag took place, so there is nothing to restore.
		if (!mRect.isEmpty()) {
			recoveryPosition();
		}
	}

	/**
	 * 恢复到原生状态
	 *
	 */
	private void recoveryPosition() {
		L.d("MyViewPager:" + pagerCount);
		if (reachEdgeListener != null) {
			if ((currentItem == 0)
					&& reachEdgeListener.enableLeftEdgeListener()) {
				// Returns before restoring the layout, clearing mRect or resetting handleDefault.
				reachEdgeListener.reachEdge(false);
				return;
			} else if ((currentItem == pagerCount - 1)
					&& reachEdgeListener.enableRightEdgeListener()) {
				// Slides by the recorded width and keeps the final frame, then reports the right
				// edge once the animation ends.
				TranslateAnimation ta = new TranslateAnimation(getLeft(),
						getLeft() - (mRect.right - mRect.left), 0, 0);
				ta.setFillAfter(true);
				ta.setDuration(350);
				ta.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						reachEdgeListener.reachEdge(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				startAnimation(ta);
				return;
			}
		}
		// Animates toward the recorded left, then snaps the layout back and clears mRect so the
		// next drag records fresh bounds.
		TranslateAnimation ta = new TranslateAnimation(getLeft(), mRect.left, 0, 0);
		ta.setDuration(300);
		startAnimation(ta);
		layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
		mRect.setEmpty();
		handleDefault = true;
	}

	public interface ReachEdgeListener {
		/**
		 * Interface fields are implicitly public static final; edge handling is decided by the two
		 * enable methods.
		 */
		boolean _enableLeftEdge = false;
		boolean _enableRightEdge = false;

		boolean enableLeftEdgeListener();

		boolean enableRightEdgeListener();

		// true 为右边缘 false 为左边缘
		void reachEdge(boolean isRight);
	}

}
