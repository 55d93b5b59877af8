/*
 * ScrollView for the post detail screen that, on every touch event it checks for interception,
 * hides the soft keyboard and sets its own parent view to GONE, yet never takes the touch from its
 * children; scroll changes are only logged.
 */
package cn.melsarel.sns.activity.playdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import cn.melsarel.sns.util.L;

/**
 * 帖子详情的自定义ScrollView
 */
public class CommentScrollView extends ScrollView {
	final String TAG = "CommentScrollView";
	/**
	 * Kept from the constructor so onInterceptTouchEvent can fetch the input method service.
	 */
	Context context;

	public CommentScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public CommentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CommentScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 拦截触摸事件：隐藏软键盘并隐藏父视图，不拦截事件
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs for each event of a gesture that has not been intercepted, not only the first
		// touch.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		((View) getParent()).setVisibility(View.GONE);

		// Returning false leaves the gesture with the children, so taps and scrolling still work
		// after the side effects above.
		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		L.d(TAG, "CommentScrollView滚动了");
	}
}
