/*
 * A pull-to-refresh container around a MyWebView that allows a pull down at scroll offset 0 and a
 * pull up once the scaled page bottom is reached.
 */
package cn.melsarel.sns.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;

import cn.melsarel.sns.view.webview.MyWebView;

public class PullToRefreshWebView2 extends PullToRefreshBase<MyWebView> {

	public PullToRefreshWebView2(Context context) {
		this(context, null);

	}

	public PullToRefreshWebView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public PullToRefreshWebView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected MyWebView createRefreshableView(Context context,
			AttributeSet attrs) {
		return new MyWebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// The content height is multiplied by the scale and floored. For example, content 1000 at
		// scale 1.5 gives 1500, so with an 800-pixel view pull-up is ready from scrollY 700.
		float f = mRefreshableView.getContentHeight();
		float exactContentHeight = FloatMath.floor(f
				* mRefreshableView.getScale());
		return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView
				.getHeight());
	}

}
