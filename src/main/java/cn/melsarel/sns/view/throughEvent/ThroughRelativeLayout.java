/*
 * A RelativeLayout that never intercepts or consumes touch events. Both handlers only log and
 * return false, so events still reach children, and any a child leaves unconsumed go back to the
 * parent.
 */
package cn.melsarel.sns.view.throughEvent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.melsarel.sns.util.L;

public class ThroughRelativeLayout extends RelativeLayout
{

	public ThroughRelativeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ThroughRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ThroughRelativeLayout(Context context)
	{
		super(context);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev)
	{
		L.d("dsfasd1111", "dsfasdf===>不消费");
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		L.d("dsfasd2222", "dsfasdf===>不消费");
		return false;
	}

}
