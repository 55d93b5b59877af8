/*
 * A ViewPager that catches IllegalArgumentException thrown while deciding whether to intercept a
 * touch and answers false, so a multi-touch gesture on a zoomable page stays with the child.
 */
package cn.melsarel.sns.module.imagesbrowserz.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大的图片在ViewPager中双指缩放时，ViewPager会抛出IllegalArgumentException
 * （pointerIndex out of range），这里吞掉它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// false leaves the event with the child page.
			return false;
		}
	}
}
