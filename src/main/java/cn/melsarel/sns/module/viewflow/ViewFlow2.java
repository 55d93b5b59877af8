/*
 * Keeps mostly horizontal drags inside this flow when it sits in a parent ViewPager on
 * MainActivityTab. While the finger stays within 50 px vertically of where it went down, the pager
 * is told not to intercept. Larger vertical travel, lifting the finger or a cancel hands
 * interception back. In other contexts, or with no pager set, it behaves like ViewFlow.
 */
package cn.melsarel.sns.module.viewflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.melsarel.sns.activity.tab.MainActivityTab;

/**
 * 遇到外层有pageradapter时候的处理 主要重写的onInterceptTouchEvent方法
 */
public class ViewFlow2 extends ViewFlow {
	
	private ViewPager parentViewPager;
	
	/**
	 * Screen Y of the last ACTION_DOWN, recorded only in a MainActivityTab context.
	 */
	private float startY;

	public ViewFlow2(Context context) {
		super(context);
	}

	public ViewFlow2(Context context, int sidebuffer) {
		super(context, sidebuffer);
	}

	public ViewFlow2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setParentViewPager(ViewPager parentViewPager) {
		this.parentViewPager = parentViewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(getContext() instanceof MainActivityTab)
				startY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if(getContext() instanceof MainActivityTab && parentViewPager!=null)
				parentViewPager.requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if(getContext() instanceof MainActivityTab && parentViewPager!=null){
				if(Math.abs(startY - ev.getRawY()) < 50){
					parentViewPager.requestDisallowInterceptTouchEvent(true);
				} else {
					parentViewPager.requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if(getContext() instanceof MainActivityTab && parentViewPager!=null)
				parentViewPager.requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		// The flow still makes its own intercept decision after adjusting the parent.
		return super.onInterceptTouchEvent(ev);
	}
}
