/*
 * A ScrollView that passes each scroll position change to one optional listener. The setter
 * replaces the previous listener, and null removes it.
 */
package cn.melsarel.sns.view.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知监听者的ScrollView
 */
public class ScrollListenerScrollView extends ScrollView {

	private OnScrollChangedListener onScrollChangedListener;

	public interface OnScrollChangedListener {
		void onScrollChange(int l, int t, int oldl, int oldt);
	}

	public ScrollListenerScrollView(Context context) {
		super(context);
	}

	public ScrollListenerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The scroll position is updated by super first, so the listener sees the new state.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChange(l, t, oldl, oldt);
		}
	}
}
