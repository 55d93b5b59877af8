/*
 * Swipe paging is off until setIsCanScroll(true). While it is off, both touch hooks return false,
 * so the pager takes no touches from its pages and consumes no swipes itself. Only setCurrentItem
 * changes the page then.
 */
package cn.melsarel.sns.activity.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动翻页的ViewPager（默认不能滑动，只能用setCurrentItem切换）
 */
public class NoScrollViewPager extends ViewPager {

	private boolean isCanScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以滑动翻页
	 */
	public void setIsCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (isCanScroll) {
			return super.onTouchEvent(arg0);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (isCanScroll) {
			return super.onInterceptTouchEvent(arg0);
		}
		return false;
	}
}
