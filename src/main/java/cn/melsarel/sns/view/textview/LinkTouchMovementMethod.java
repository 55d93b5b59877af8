/*
 * Turns touches on a TextView's text into click and long-press calls on the TouchableSpan under
 * the finger. A down on a span selects its text and posts a LongPressRunnable after the system
 * long-press timeout. Moving off the span cancels the press. A release before the runnable fires
 * calls onClick. mPressedSpan and mLongPressed are shared between onTouchEvent and the runnable,
 * which runs later on the view's thread. Touches that involve no span go to LinkMovementMethod.
 */
package cn.melsarel.sns.view.textview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 处理TouchableSpan的点击和长按：按下时选中span，按住超过长按时间调用onTouch（长按），
 * 否则抬起时调用onClick
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

	/** 当前按下的span */
	private TouchableSpan mPressedSpan;
	/** 长按是否已经触发 */
	private boolean mLongPressed;
	/** 长按的检测 */
	private LongPressRunnable mLongPressRunnable;

	@Override
	public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			mPressedSpan = getPressedSpan(textView, spannable, event);
			// Each gesture starts with no long press recorded, so a release can click again.
			mLongPressed = false;
			if (mPressedSpan != null) {
				Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan),
						spannable.getSpanEnd(mPressedSpan));
				// The system reuses a MotionEvent after dispatch, so onTouch is given a copy made
				// with obtain.
				mLongPressRunnable = new LongPressRunnable(textView, mPressedSpan, MotionEvent.obtain(event));
				textView.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
				// Returning true marks the down as handled, so LinkMovementMethod does not also
				// act on it.
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			TouchableSpan touchedSpan = getPressedSpan(textView, spannable, event);
			// Moving off the pressed span cancels both the click and the long press.
			if (mPressedSpan != null && touchedSpan != mPressedSpan) {
				cancelLongPress(textView);
				mPressedSpan = null;
				Selection.removeSelection(spannable);
			}
			if (mPressedSpan != null) {
				return true;
			}
		} else {
			// This branch covers up, cancel and any other action. All of them end the press, but
			// only an up can click.
			if (mPressedSpan != null) {
				cancelLongPress(textView);
				// After the long press has fired, the release only clears the press.
				if (action == MotionEvent.ACTION_UP && !mLongPressed) {
					mPressedSpan.onClick(textView, event);
				}
				mPressedSpan = null;
				Selection.removeSelection(spannable);
				return true;
			}
		}
		return super.onTouchEvent(textView, spannable, event);
	}

	/**
	 * Removing the pending callback stops a long press from firing after the press has ended.
	 * Nulling the field makes a second call do nothing.
	 */
	private void cancelLongPress(TextView textView) {
		if (mLongPressRunnable != null) {
			textView.removeCallbacks(mLongPressRunnable);
			mLongPressRunnable = null;
		}
	}

	/**
	 * 找到触摸位置上的TouchableSpan
	 */
	private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Map view coordinates to layout coordinates by removing padding and adding scroll. For
		// example, x 120 with a left padding of 16 and scrollX 0 becomes 104.
		x -= textView.getTotalPaddingLeft();
		y -= textView.getTotalPaddingTop();

		x += textView.getScrollX();
		y += textView.getScrollY();

		Layout layout = textView.getLayout();
		if (layout == null) {
			return null;
		}
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);

		// When several spans cover the offset, only the first one returned is used.
		TouchableSpan[] link = spannable.getSpans(off, off, TouchableSpan.class);
		TouchableSpan touchedSpan = null;
		if (link.length > 0) {
			touchedSpan = link[0];
		}
		return touchedSpan;
	}

	private class LongPressRunnable implements Runnable {
		private final TextView textView;
		private final TouchableSpan span;
		private final MotionEvent event;

		LongPressRunnable(TextView textView, TouchableSpan span, MotionEvent event) {
			this.textView = textView;
			this.span = span;
			this.event = event;
		}

		@Override
		public void run() {
			// A press that has ended or moved elsewhere has changed mPressedSpan, so a stale
			// runnable does nothing.
			if (mPressedSpan == span) {
				mLongPressed = true;
				span.onTouch(textView, event);
			}
		}
	}
}
