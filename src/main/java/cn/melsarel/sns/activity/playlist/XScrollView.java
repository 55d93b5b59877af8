/*
 * A ScrollView that forwards each new vertical offset to an optional scroll listener. After every
 * scroll change it also checks whether the view is near the bottom or at the top and tells an
 * optional border listener.
 */
package cn.melsarel.sns.activity.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.melsarel.sns.util.L;

public class XScrollView extends ScrollView {

	private final String TAG = "XScrollView";
	public OnScrollChangedListener waterfallScrollChanged;
	
	public XScrollView(Context context) {
		super(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The scroll listener gets only the new vertical offset t. The horizontal and old offsets
		// are dropped.
		if(waterfallScrollChanged!=null)
		waterfallScrollChanged.onScrollChanged(t);
		doOnBorderListener();
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener sc) {
		waterfallScrollChanged=sc;
	}
	
	public OnBorderListener onBorderListener;

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener=onBorderListener;
		// The content child is captured once, from index 0, when a non-null listener is first set.
		// If no child is attached yet, contentView stays null and onBottom can never fire.
		if(onBorderListener!=null && contentView==null){
			contentView = getChildAt(0);
		}
	}
	
	private View contentView;
	private void doOnBorderListener() {
		if (onBorderListener!=null) {
			// onBottom fires when the content is taller than the view and at most one more view
			// height of content remains. Example: height 800 and content 3000 means it fires for
			// any scrollY of 1400 or more. It repeats on each scroll change in that zone. onTop is
			// checked only when the bottom test fails.
			if (contentView!=null && contentView.getMeasuredHeight() > getHeight() && (contentView.getMeasuredHeight() <= getScrollY() + getHeight()+getHeight())) { 
				L.d(TAG, "contentView.getMeasuredHeight():"+contentView.getMeasuredHeight());
				onBorderListener.onBottom();
			} else if (getScrollY() == 0) {
				onBorderListener.onTop();
			}
		}
	}
	
	public interface OnScrollChangedListener {
		public void onScrollChanged(int scrollView);
	}
	
	public interface OnBorderListener {
		public void onTop();

		public void onBottom();
	}
	
}
