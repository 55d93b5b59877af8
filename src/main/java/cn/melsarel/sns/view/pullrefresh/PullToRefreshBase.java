/*
 * Vertical LinearLayout of header, a wrapper holding the refreshable view, and footer, with
 * negative top and bottom padding that hides header and footer just outside the visible area. A
 * pull scrolls this whole layout: negative scrollY shows the header, positive shows the footer.
 * onInterceptTouchEvent decides when a drag becomes a pull, onTouchEvent moves it with damping and
 * keeps mPullDownState and mPullUpState up to date, and on release either starts a refresh or
 * load, parking the header or footer in view and calling the listener after the scroll duration,
 * or scrolls back to 0. The caller ends a refresh with onPullDownRefreshComplete or
 * onPullUpRefreshComplete; subclasses supply the view and the at-top and at-bottom checks.
 */
package cn.melsarel.sns.view.pullrefresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.melsarel.sns.view.pullrefresh.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载的基类：头部 + 可刷新的View + 底部，竖直排列。
 * 子类提供可刷新的View并判断是否到顶/到底。
 * 
 * @param <T> 可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新的回调
	 */
	public interface OnRefreshListener<V extends View> {
		/**
		 * 下拉松手后刷新
		 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 上拉松手后加载更多
		 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 回滚的时间 */
	private static final int SCROLL_DURATION = 150;
	/** 阻尼系数 */
	private static final float OFFSET_RADIO = 2.5f;

	/**
	 * Y of the last handled event, moved forward on each move so deltas are per event rather than
	 * from the gesture start.
	 */
	private float mLastMotionY = -1;
	private OnRefreshListener<T> mRefreshListener;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Header content size: the pull distance that switches to RELEASE_TO_REFRESH and the offset
	 * the header parks at while refreshing.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Turned off while the header or footer slides away after completion, so no new pull starts
	 * mid-animation.
	 */
	private boolean mInterceptEventEnable = true;
	/**
	 * True once the current gesture has been claimed as a pull; shared by onInterceptTouchEvent
	 * and onTouchEvent and cleared on up or cancel.
	 */
	private boolean mIsHandledTouchEvent = false;
	private int mTouchSlop;
	/**
	 * REFRESHING here is what isPullRefreshing tests; mPullUpState plays the same role for the
	 * footer.
	 */
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;

	/** 可以下拉刷新的View */
	protected T mRefreshableView;
	/** 包装可刷新View的布局，也是覆盖在内容上的顶层布局 */
	private RelativeLayout mRefreshableViewWrapper;
	/**
	 * Kept so a new scroll can stop the running one before starting.
	 */
	private SmoothScrollRunnable mSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Header and footer are created before the content; addRefreshableView then adds the
		// wrapper and addHeaderAndFooter inserts the header at index 0 and appends the footer,
		// giving header, wrapper, footer.
		mHeaderLayout = createHeaderLoadingLayout(context, attrs);
		mFooterLayout = createFooterLoadingLayout(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);

		addRefreshableView(context, mRefreshableView);
		addHeaderAndFooter(context);

		// The header and footer sizes are only known after the first layout.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						refreshLoadingViewsSize();
						// Removed after its first call so this runs once; later size changes go
						// through onSizeChanged.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * 头部和底部的高度变化后，用负的上下内边距把它们藏到可见区域之外
	 */
	private void refreshLoadingViewsSize() {
		// Content sizes are 0 before layout and negatives are clamped, so both heights stay at
		// least 0.
		int headerHeight = (null != mHeaderLayout) ? mHeaderLayout.getContentSize() : 0;
		int footerHeight = (null != mFooterLayout) ? mFooterLayout.getContentSize() : 0;

		if (headerHeight < 0) {
			headerHeight = 0;
		}
		if (footerHeight < 0) {
			footerHeight = 0;
		}

		mHeaderHeight = headerHeight;
		mFooterHeight = footerHeight;

		// The padding uses each loading layout's full measured height, not the content size; a
		// header measured at 150 px gives a top padding of -150, placing it just above the visible
		// area.
		headerHeight = (null != mHeaderLayout) ? mHeaderLayout.getMeasuredHeight() : 0;
		footerHeight = (null != mFooterLayout) ? mFooterLayout.getMeasuredHeight() : 0;
		// A footer not measured yet falls back to its content size.
		if (0 == footerHeight) {
			footerHeight = mFooterHeight;
		}

		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		refreshLoadingViewsSize();

		// The refreshable view always takes the whole height of this layout.
		refreshRefreshableViewSize(w, h);

		// The new height only applies after the next layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	@Override
	public void setOrientation(int orientation) {
		// Only vertical pulling is supported.
		if (LinearLayout.VERTICAL != orientation) {
			throw new IllegalArgumentException("This class only supports VERTICAL orientation.");
		}
		super.setOrientation(orientation);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Off only for the scroll-back period after a refresh or load completes.
		if (!isInterceptTouchEventEnabled()) {
			return false;
		}

		if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
			return false;
		}

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}

		// Once a gesture is claimed, every later event of it is taken from the child.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;

		case MotionEvent.ACTION_MOVE:
			final float deltaY = event.getY() - mLastMotionY;
			final float absDiff = Math.abs(deltaY);
			// Past the touch slop, or while the header/footer is already showing, the move
			// becomes a pull when the content is at its top (down) or bottom (up).
			if (absDiff > mTouchSlop || isPullRefreshing() || isPullLoading()) {
				mLastMotionY = event.getY();
				if (isPullRefreshEnabled() && isReadyForPullDown()) {
					// When the header is already partly showing, any move past the slop is claimed
					// so it can be pushed back; otherwise only a downward move of over 0.5 px
					// starts the pull.
					mIsHandledTouchEvent = (Math.abs(getScrollYValue()) > 0 || deltaY > 0.5f);
				} else if (isPullLoadEnabled() && isReadyForPullUp()) {
					// Mirror of the pull-down case, with an upward move opening the footer.
					mIsHandledTouchEvent = (Math.abs(getScrollYValue()) > 0 || deltaY < -0.5f);
				}
			}
			break;

		default:
			break;
		}

		return mIsHandledTouchEvent;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;

		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (isPullRefreshEnabled() && isReadyForPullDown()) {
				// Damping: a 100 px finger move scrolls the layout by 40 px.
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else if (isPullLoadEnabled() && isReadyForPullUp()) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else {
				// The content has left its edge, so the claim is dropped and the next intercept
				// check starts fresh.
				mIsHandledTouchEvent = false;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Only claimed gestures end in a refresh or a scroll-back.
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				if (isReadyForPullDown()) {
					// Released far enough: refresh.
					if (mPullRefreshEnabled && (mPullDownState == State.RELEASE_TO_REFRESH)) {
						startRefreshing();
						handled = true;
					}
					// After startRefreshing this parks the header at its height; otherwise the
					// header scrolls back to 0.
					resetHeaderLayout();
				} else if (isReadyForPullUp()) {
					if (isPullLoadEnabled() && (mPullUpState == State.RELEASE_TO_REFRESH)) {
						startLoading();
						handled = true;
					}
					// As for the header: parks the footer while loading, otherwise scrolls it
					// away.
					resetFooterLayout();
				}
			}
			break;

		default:
			break;
		}

		return handled;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 滚动到底部时自动加载更多
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isPullRefreshEnabled() {
		// Pulling also needs a header to exist.
		return mPullRefreshEnabled && (null != mHeaderLayout);
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled && (null != mFooterLayout);
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 下拉刷新结束，收起头部
	 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a refresh is in progress.
		if (isPullRefreshing()) {
			// Leaving REFRESHING first makes resetHeaderLayout below scroll the header back to 0.
			mPullDownState = State.RESET;
			onStateChanged(State.RESET, true);

			// Touches are held back until the header has scrolled away.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setInterceptTouchEventEnabled(true);
					// The header's own state is reset only after the scroll-back, so it keeps
					// showing its loading view while sliding away.
					mHeaderLayout.setState(State.RESET);
				}
			}, getSmoothScrollDuration());

			resetHeaderLayout();
			// Interception stays off for the scroll duration and is turned back on by the delayed
			// runnable above.
			setInterceptTouchEventEnabled(false);
		}
	}

	/**
	 * 上拉加载结束，收起底部
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			// Same order as for the header: leaving REFRESHING first makes resetFooterLayout
			// scroll the footer back to 0.
			mPullUpState = State.RESET;
			onStateChanged(State.RESET, false);

			postDelayed(new Runnable() {
				@Override
				public void run() {
					setInterceptTouchEventEnabled(true);
					mFooterLayout.setState(State.RESET);
				}
			}, getSmoothScrollDuration());

			resetFooterLayout();
			setInterceptTouchEventEnabled(false);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * 覆盖在可刷新View上的布局，可在上面加提示
	 */
	public RelativeLayout getTopView() {
		return mRefreshableViewWrapper;
	}

	public LoadingLayout getHeaderLoadingLayout() {
		return mHeaderLayout;
	}

	public LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	/**
	 * 设置头部最后更新的时间
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		if (null != mHeaderLayout) {
			// LoadingLayout's own setLastUpdatedLabel does nothing, and FooterLoadingLayout does
			// not override it, so the default footer ignores the label.
			mHeaderLayout.setLastUpdatedLabel(label);
		}
		if (null != mFooterLayout) {
			mFooterLayout.setLastUpdatedLabel(label);
		}
	}

	/**
	 * 设置头部时间前的标题（也用来显示刷新失败的提示）
	 */
	public void setLastUpdatedTitle(String title) {
		if (null != mHeaderLayout) {
			mHeaderLayout.setLastUpdatedTitle(title);
		}
	}

	/**
	 * 创建可以刷新的View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 是否可以下拉刷新（内容已在顶部）
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 是否可以上拉加载（内容已在底部）
	 */
	protected abstract boolean isReadyForPullUp();

	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		// The default header ignores attrs.
		return new HeaderLoadingLayout(context);
	}

	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new FooterLoadingLayout(context);
	}

	/**
	 * The same duration times the scroll animations and the delayed listener and reset callbacks,
	 * so overriding it changes all of them.
	 */
	protected long getSmoothScrollDuration() {
		return SCROLL_DURATION;
	}

	protected void refreshRefreshableViewSize(int width, int height) {
		if (null != mRefreshableViewWrapper) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
			// Setting the height only when it changes keeps this from requesting a layout on every
			// size change.
			if (lp.height != height) {
				lp.height = height;
				mRefreshableViewWrapper.requestLayout();
			}
		}
	}

	protected void addRefreshableView(Context context, T refreshableView) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;

		// The wrapper gets its real height in onSizeChanged.
		mRefreshableViewWrapper = new RelativeLayout(context);
		mRefreshableViewWrapper.addView(refreshableView, width, height);

		height = 10;
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(width, height));
	}

	protected void addHeaderAndFooter(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final LoadingLayout headerLayout = mHeaderLayout;
		final LoadingLayout footerLayout = mFooterLayout;

		if (null != headerLayout) {
			// A view can have only one parent, so a header already added here is removed before it
			// is inserted again.
			if (this == headerLayout.getParent()) {
				removeView(headerLayout);
			}
			addView(headerLayout, 0, params);
		}

		if (null != footerLayout) {
			if (this == footerLayout.getParent()) {
				removeView(footerLayout);
			}
			// Index -1 appends the footer after the wrapper.
			addView(footerLayout, -1, params);
		}
	}

	/**
	 * 拉动头部
	 */
	protected void pullHeaderLayout(float delta) {
		int oldScrollY = getScrollYValue();
		// Pushing back up past the start closes the header.
		if (delta < 0 && (oldScrollY - delta) >= 0) {
			// With scrollY -20 and delta -30, -20 + 30 = 10 is at least 0, so the scroll snaps to
			// 0 instead of passing into the footer side.
			setScrollTo(0, 0);
			return;
		}

		// A downward finger move gives a positive delta and a more negative scrollY; the int cast
		// drops fractions, so damped moves under 1 px do not scroll.
		setScrollBy(0, -(int) delta);

		if (null != mHeaderLayout && 0 != mHeaderHeight) {
			// A pull of 90 px with a 60 px header gives a scale of 1.5.
			float scale = Math.abs(getScrollYValue()) / (float) mHeaderHeight;
			mHeaderLayout.onPull(scale);
		}

		int scrollY = Math.abs(getScrollYValue());
		// While a refresh is running, dragging the header does not change its state.
		if (isPullRefreshEnabled() && !isPullRefreshing()) {
			if (scrollY > mHeaderHeight) {
				mPullDownState = State.RELEASE_TO_REFRESH;
			} else {
				mPullDownState = State.PULL_TO_REFRESH;
			}
			mHeaderLayout.setState(mPullDownState);
			// Subclasses are told of every pull step, even when the state is unchanged.
			onStateChanged(mPullDownState, true);
		}
	}

	/**
	 * 拉动底部
	 */
	protected void pullFooterLayout(float delta) {
		int oldScrollY = getScrollYValue();
		// Mirror of the header check: the footer shows at positive scrollY, so a downward move
		// that would cross 0 snaps to 0.
		if (delta > 0 && (oldScrollY - delta) <= 0) {
			setScrollTo(0, 0);
			return;
		}

		setScrollBy(0, -(int) delta);

		if (null != mFooterLayout && 0 != mFooterHeight) {
			float scale = Math.abs(getScrollYValue()) / (float) mFooterHeight;
			mFooterLayout.onPull(scale);
		}

		int scrollY = Math.abs(getScrollYValue());
		if (isPullLoadEnabled() && !isPullLoading()) {
			if (scrollY > mFooterHeight) {
				mPullUpState = State.RELEASE_TO_REFRESH;
			} else {
				mPullUpState = State.PULL_TO_REFRESH;
			}
			mFooterLayout.setState(mPullUpState);
			onStateChanged(mPullUpState, false);
		}
	}

	/**
	 * 头部回到原位（刷新中停在头部高度）
	 */
	protected void resetHeaderLayout() {
		final int scrollY = Math.abs(getScrollYValue());
		final boolean refreshing = isPullRefreshing();

		// While refreshing the header parks fully shown at -mHeaderHeight; otherwise it scrolls
		// back to 0.
		if (refreshing && scrollY <= mHeaderHeight) {
			smoothScrollTo(-mHeaderHeight);
			return;
		}

		if (refreshing) {
			smoothScrollTo(-mHeaderHeight);
		} else {
			smoothScrollTo(0);
		}
	}

	/**
	 * 底部回到原位（加载中停在底部高度）
	 */
	protected void resetFooterLayout() {
		final boolean pullLoading = isPullLoading();

		if (pullLoading) {
			// While loading the footer parks fully shown at +mFooterHeight.
			smoothScrollTo(mFooterHeight);
		} else {
			smoothScrollTo(0);
		}
	}

	protected boolean isPullRefreshing() {
		return (mPullDownState == State.REFRESHING);
	}

	protected boolean isPullLoading() {
		return (mPullUpState == State.REFRESHING);
	}

	/**
	 * 开始刷新，通知监听者
	 */
	protected void startRefreshing() {
		// Repeated calls during a refresh are ignored, so the listener is called once per refresh.
		if (isPullRefreshing()) {
			return;
		}

		// The state is set before onTouchEvent calls resetHeaderLayout, which is what makes the
		// header park instead of closing.
		mPullDownState = State.REFRESHING;
		onStateChanged(State.REFRESHING, true);

		if (null != mHeaderLayout) {
			mHeaderLayout.setState(State.REFRESHING);
		}

		if (null != mRefreshListener) {
			// The listener is called once the header has scrolled into place.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}, getSmoothScrollDuration());
		}
	}

	/**
	 * 开始加载更多，通知监听者
	 */
	protected void startLoading() {
		if (isPullLoading()) {
			return;
		}

		mPullUpState = State.REFRESHING;
		onStateChanged(State.REFRESHING, false);

		if (null != mFooterLayout) {
			mFooterLayout.setState(State.REFRESHING);
		}

		if (null != mRefreshListener) {
			// As for refresh, the listener is called after the footer has scrolled into place.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}, getSmoothScrollDuration());
		}
	}

	/**
	 * 状态改变时调用，子类可以处理
	 * 
	 * @param isPullDown 是下拉还是上拉
	 */
	protected void onStateChanged(State state, boolean isPullDown) {
	}

	private void setScrollTo(int x, int y) {
		scrollTo(x, y);
	}

	private void setScrollBy(int x, int y) {
		scrollBy(x, y);
	}

	private int getScrollYValue() {
		return getScrollY();
	}

	private void smoothScrollTo(int newScrollValue) {
		smoothScrollTo(newScrollValue, getSmoothScrollDuration(), 0);
	}

	private void smoothScrollTo(int newScrollValue, long duration, long delayMillis) {
		if (null != mSmoothScrollRunnable) {
			// Stopping the old animation keeps two runnables from fighting over scrollY.
			mSmoothScrollRunnable.stop();
		}

		int oldScrollValue = getScrollYValue();
		// No animation is posted when the layout is already at the target.
		boolean post = (oldScrollValue != newScrollValue);
		if (post) {
			mSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
		}

		if (post) {
			if (delayMillis > 0) {
				postDelayed(mSmoothScrollRunnable, delayMillis);
			} else {
				post(mSmoothScrollRunnable);
			}
		}
	}

	private void setInterceptTouchEventEnabled(boolean enabled) {
		mInterceptEventEnable = enabled;
	}

	private boolean isInterceptTouchEventEnabled() {
		return mInterceptEventEnable;
	}

	/**
	 * 平滑滚动到目标位置
	 */
	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mDuration = duration;
			mInterpolator = new DecelerateInterpolator();
		}

		@Override
		public void run() {
			// A zero or negative duration jumps straight to the target.
			if (mDuration <= 0) {
				setScrollTo(0, mScrollToY);
				return;
			}

			if (mStartTime == -1) {
				// The first run only records the start time; movement begins on the next frame.
				mStartTime = SystemClock.uptimeMillis();
			} else {
				// Progress in 1/1000 of the duration, clamped to 0..1000.
				final long oneSecond = 1000;
				// With duration 150 and 75 ms elapsed this is 500; scrolling -60 to 0, the
				// decelerate curve gives 0.75 at 0.5, deltaY = round(-60 * 0.75) = -45, so
				// mCurrentY = -60 + 45 = -15.
				long normalizedTime = (oneSecond * (SystemClock.uptimeMillis() - mStartTime)) / mDuration;
				normalizedTime = Math.max(Math.min(normalizedTime, oneSecond), 0);

				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / (float) oneSecond));
				mCurrentY = mScrollFromY - deltaY;

				setScrollTo(0, mCurrentY);
			}

			// Reposts about every 16 ms until stopped; at full progress the curve gives 1, so
			// mCurrentY equals the target exactly and the loop ends.
			if (mContinueRunning && mScrollToY != mCurrentY) {
				PullToRefreshBase.this.postDelayed(this, 16);
			}
		}

		public void stop() {
			mContinueRunning = false;
			// Also removes a pending post, so a stopped runnable does not run again.
			removeCallbacks(this);
		}
	}
}
