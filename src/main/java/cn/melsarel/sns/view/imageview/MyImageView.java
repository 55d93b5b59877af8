/*
 * Catches any exception thrown by the normal ImageView draw and logs it instead of letting it
 * propagate, and records in isRecycled whether the last draw failed.
 */
package cn.melsarel.sns.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.melsarel.sns.util.L;

public class MyImageView extends ImageView {
	final String TAG = "MyImageView";
	/**
	 * Set true when a draw throws, and reset to false after the next draw that succeeds.
	 */
	public boolean isRecycled =false;
	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			isRecycled = false;
		} catch (Exception e) {
			isRecycled = true;
			L.e(TAG, "trying to use a recycled bitmap");
		}
	}
}
