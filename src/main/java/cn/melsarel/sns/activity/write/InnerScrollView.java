/*
 * Lets a ScrollView scroll inside an outer one by toggling the outer view's
 * requestDisallowInterceptTouchEvent. A touch starts with the outer view blocked, control returns
 * to it once the inner content is at its end in the finger's direction, and lifting the finger
 * unblocks it. parentScrollView must be set, or nothing is toggled.
 */
package cn.melsarel.sns.activity.write;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌套在外层ScrollView中的ScrollView：手指在里面时，外层不拦截触摸事件，
 * 里面滑到顶或底后再交给外层
 */
public class InnerScrollView extends ScrollView {

	/** 外层的ScrollView */
	public ScrollView parentScrollView;

	private float lastY;

	public InnerScrollView(Context context) {
		super(context);
	}

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			setParentScrollAble(false);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			setParentScrollAble(false);
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// A positive dy means the finger moves down, pulling content toward its top.
			float dy = y - lastY;
			lastY = y;
			// The outer view takes over once the inner one cannot scroll further that way.
			if (dy > 0 && getScrollY() <= 0) {
				setParentScrollAble(true);
			} else if (dy < 0 && isScrolledToBottom()) {
				setParentScrollAble(true);
			} else {
				setParentScrollAble(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setParentScrollAble(true);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isScrolledToBottom() {
		if (getChildCount() == 0) {
			return true;
		}
		// With height 400, child height 1000 and scrollY 600, 600 + 400 >= 1000 means the bottom
		// is reached.
		return getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight();
	}

	/**
	 * 是否让外层ScrollView拦截触摸事件
	 */
	private void setParentScrollAble(boolean flag) {
		if (parentScrollView != null) {
			parentScrollView.requestDisallowInterceptTouchEvent(!flag);
		}
	}
}
