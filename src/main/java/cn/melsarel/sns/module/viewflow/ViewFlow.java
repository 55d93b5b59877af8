/*
 * A horizontal paging AdapterView that lays its children side by side, each as wide as itself, and
 * scrolls between them. Only a window of views is kept: the selected item plus up to mSideBuffer
 * items on each side, so mCurrentBufferIndex (its place in mLoadedViews and in the child list)
 * differs from mCurrentAdapterIndex. A drag scrolls the content; on release snapToScreen starts a
 * Scroller animation, computeScroll advances it and at the end calls postViewSwitched, which
 * shifts the window by one item, recycling the view that falls out, and notifies the indicator and
 * the listener. setSelection rebuilds the whole window and is used by setAdapter, data changes and
 * orientation changes.
 */
package cn.melsarel.sns.module.viewflow;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import cn.melsarel.sns.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 横向滑动切换的AdapterView（轮播图用）。只保留当前项两侧各sideBuffer个View，
 * 切换时通知ViewSwitchListener和FlowIndicator
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in pixels per second above which the release moves one screen whatever the
	 * position.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Kept in the same left-to-right order as the children; mRecycledViews holds views removed
	 * from the layout, handed to the adapter as convertView.
	 */
	private LinkedList<View> mLoadedViews;
	private LinkedList<View> mRecycledViews;
	private int mCurrentBufferIndex;
	private int mCurrentAdapterIndex;
	/**
	 * Every constructor overwrites this, with 3 unless a value is given.
	 */
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * mCurrentScreen is the shown child's index in the buffer; mNextScreen is the target of a
	 * running snap, INVALID_SCREEN when there is none.
	 */
	private int mCurrentScreen;
	private int mNextScreen = INVALID_SCREEN;
	private boolean mFirstLayout = true;
	private ViewSwitchListener mViewSwitchListener;
	private Adapter mAdapter;
	/**
	 * whichScreen minus mCurrentScreen at the last snap; only its sign is used, and 0 means no
	 * switch.
	 */
	private int mLastScrollDirection;
	private AdapterDataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;
	private int mLastOrientation = -1;

	/**
	 * One-shot listener: it removes itself, then reselects the same item after the new layout so
	 * the scroll offset matches the new width.
	 */
	private OnGlobalLayoutListener orientationChangeListener = new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			getViewTreeObserver().removeGlobalOnLayoutListener(orientationChangeListener);
			setSelection(mCurrentAdapterIndex);
		}
	};

	/**
	 * 切换到新的一项时回调
	 */
	public static interface ViewSwitchListener {
		/**
		 * @param view 当前显示的View
		 * @param position 它在adapter中的位置
		 */
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		mSideBuffer = 3;
		init();
	}

	public ViewFlow(Context context, int sideBuffer) {
		super(context);
		mSideBuffer = sideBuffer;
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = styledAttrs.getInt(R.styleable.ViewFlow_sidebuffer, 3);
		styledAttrs.recycle();
		init();
	}

	private void init() {
		mLoadedViews = new LinkedList<View>();
		mRecycledViews = new LinkedList<View>();
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != mLastOrientation) {
			mLastOrientation = newConfig.orientation;
			getViewTreeObserver().addOnGlobalLayoutListener(orientationChangeListener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is forced to this view's width, so screen i starts at i times the width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					heightMeasureSpec);
		}

		// On first measure the Scroller is set to the current screen with zero duration, so the
		// next computeScroll jumps there: screen 2 at width 1080 gives 2160.
		if (mFirstLayout) {
			mScroller.startScroll(0, 0, mCurrentScreen * width, 0, 0);
			mFirstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				// GONE children take no space, so later children move left.
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once trackTouch reports a drag, true here takes the rest of the gesture away from the
		// children.
		return getChildCount() != 0 && trackTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		// Always true, so the following events of the gesture keep coming here.
		trackTouch(ev);
		return true;
	}

	/**
	 * Follows a touch: a drag past the touch slop scrolls the views, the release snaps to one.
	 * Returns true while the touch is dragging the views.
	 */
	private boolean trackTouch(MotionEvent ev) {
		// One tracker per gesture; snapAfterTouch recycles it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a scroll stops it and takes over.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			// Before scrolling starts, mLastMotionX is still the down point, so the slop is
			// measured from there; the first scroll step then covers the whole distance.
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Positive when the finger moves left, which raises scrollX and shows the next
				// view.
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				scrollByDelta(deltaX);
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// Only a real drag snaps; a tap leaves the position as it is.
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapAfterTouch();
			}
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			mTouchState = TOUCH_STATE_REST;
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * 拖动，不能拖出第一个和最后一个View
	 */
	private void scrollByDelta(int deltaX) {
		final int scrollX = getScrollX();
		// Scrolling stops at both ends: at scrollX 30, deltaX -50 scrolls only -30; to the right
		// the limit is the right edge of the last child.
		if (deltaX < 0) {
			if (scrollX > 0) {
				scrollBy(Math.max(-scrollX, deltaX), 0);
			}
		} else if (deltaX > 0) {
			final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
			if (availableToScroll > 0) {
				scrollBy(Math.min(availableToScroll, deltaX), 0);
			}
		}
	}

	/**
	 * 松手后按速度或位置决定停在哪一屏
	 */
	private void snapAfterTouch() {
		final VelocityTracker velocityTracker = mVelocityTracker;
		// Velocity in pixels per second, capped at the system maximum; positive means the finger
		// moved right, which goes to the previous screen.
		velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
		int velocityX = (int) velocityTracker.getXVelocity();

		if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
			snapToScreen(mCurrentScreen - 1);
		} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
			snapToScreen(mCurrentScreen + 1);
		} else {
			snapToDestination();
		}

		// Released here so the next down obtains a fresh tracker.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// The indicator gets the offset as if all items were laid out side by side.
			int hPerceived = h + (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			mIndicator.onScrolled(hPerceived, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth == 0) {
			return;
		}
		// Rounds to the nearest screen: width 1080 and scrollX 1700 give (1700 + 540) / 1080 = 2.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	private void snapToScreen(int whichScreen) {
		// The direction is recorded before clamping and even when a running scroll makes this call
		// return early.
		mLastScrollDirection = whichScreen - mCurrentScreen;
		if (!mScroller.isFinished()) {
			return;
		}

		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		mNextScreen = whichScreen;

		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// Duration is 2 ms per pixel, so 540 pixels take 1080 ms; a zero delta still sets
		// mNextScreen, and postViewSwitched then does nothing for direction 0.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// After the animation ends the target becomes current and the window shifts by one
			// item in the recorded direction.
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(mLastScrollDirection);
		}
	}

	/**
	 * 直接跳到某一屏，不动画
	 */
	private void setVisibleView(int indexInBuffer, boolean uiThread) {
		// A zero-duration scroll that computeScroll applies on the next draw; with dx 0 the scroll
		// would not change, so onScrollChanged is called by hand to keep the indicator updated.
		mCurrentScreen = Math.max(0, Math.min(indexInBuffer, getChildCount() - 1));
		int dx = (mCurrentScreen * getWidth()) - mScroller.getCurrX();
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), dx, 0, 0);
		if (dx == 0) {
			onScrollChanged(mScroller.getCurrX() + dx, mScroller.getCurrY(),
					mScroller.getCurrX() + dx, mScroller.getCurrY());
		}
		// postInvalidate may be called from any thread, invalidate only from the UI thread.
		if (uiThread) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * 设置切换的监听
	 */
	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		// The old adapter is unregistered so its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		mAdapter = adapter;

		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// A null or empty adapter returns before any view is built.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		// null when no views are loaded.
		return (mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * 设置指示器
	 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// A null indicator throws a NullPointerException here.
		mIndicator.setViewFlow(this);
	}

	@Override
	public void setSelection(int position) {
		// Cancels a pending snap so computeScroll does not call postViewSwitched afterwards.
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		// Clamped into range: with 5 items, position 9 becomes 4.
		position = Math.max(position, 0);
		position = Math.min(position, mAdapter.getCount() - 1);

		// Rebuilds the buffer around the new position; old views go to the recycler.
		ArrayList<View> recycleViews = new ArrayList<View>();
		View recycleView;
		while (!mLoadedViews.isEmpty()) {
			recycleViews.add(recycleView = mLoadedViews.remove());
			detachViewFromParent(recycleView);
		}

		// The current view goes in first, then neighbours alternately on the left (prepended) and
		// right, offsets 1 to mSideBuffer: with sideBuffer 2, position 0 and 5 items the window
		// holds items 0, 1 and 2.
		View currentView = makeAndAddView(position, true,
				(recycleViews.isEmpty() ? null : recycleViews.remove(0)));
		mLoadedViews.addLast(currentView);

		for (int offset = 1; mSideBuffer - offset >= 0; offset++) {
			int leftIndex = position - offset;
			int rightIndex = position + offset;
			if (leftIndex >= 0) {
				mLoadedViews.addFirst(makeAndAddView(leftIndex, false,
						(recycleViews.isEmpty() ? null : recycleViews.remove(0))));
			}
			if (rightIndex < mAdapter.getCount()) {
				mLoadedViews.addLast(makeAndAddView(rightIndex, true,
						(recycleViews.isEmpty() ? null : recycleViews.remove(0))));
			}
		}

		// Found after building, since the left views were prepended in front of it.
		mCurrentBufferIndex = mLoadedViews.indexOf(currentView);
		mCurrentAdapterIndex = position;

		// Old views not handed back to the adapter leave the layout and are pooled.
		for (View view : recycleViews) {
			removeDetachedView(view, false);
			mRecycledViews.add(view);
		}
		requestLayout();
		setVisibleView(mCurrentBufferIndex, false);
		if (mIndicator != null) {
			mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
	}

	private void resetFocus() {
		View selected = getSelectedView();
		if (selected != null) {
			selected.requestFocus();
		}
	}

	private void postViewSwitched(int direction) {
		if (direction == 0) {
			return;
		}

		// Example with sideBuffer 2 and 10 items, moving from item 2 (window 0 to 4, buffer index
		// 2) to 3: since 3 > 2 item 0 is dropped, the buffer index returns to 2, and item 5 is
		// appended reusing the dropped view.
		if (direction > 0) { // to the right
			mCurrentAdapterIndex++;
			mCurrentBufferIndex++;

			View recycleView = null;

			// The leftmost view leaves the buffer once more than sideBuffer are on the left.
			if (mCurrentAdapterIndex > mSideBuffer) {
				recycleView = mLoadedViews.removeFirst();
				detachViewFromParent(recycleView);
				mCurrentBufferIndex--;
			}

			int newBufferIndex = mCurrentAdapterIndex + mSideBuffer;
			if (newBufferIndex < mAdapter.getCount()) {
				mLoadedViews.addLast(makeAndAddView(newBufferIndex, true, recycleView));
			} else if (recycleView != null) {
				removeDetachedView(recycleView, false);
				mRecycledViews.add(recycleView);
			}
		} else { // to the left
			mCurrentAdapterIndex--;
			mCurrentBufferIndex--;
			View recycleView = null;

			// Moving left, the last view is dropped only while more than sideBuffer items follow:
			// with 10 items, going from 7 to 6 gives 10 - 1 - 6 = 3 > 2, so item 9 goes and item 4
			// is prepended.
			if (mAdapter.getCount() - 1 - mCurrentAdapterIndex > mSideBuffer) {
				recycleView = mLoadedViews.removeLast();
				detachViewFromParent(recycleView);
			}

			int newBufferIndex = mCurrentAdapterIndex - mSideBuffer;
			if (newBufferIndex > -1) {
				mLoadedViews.addFirst(makeAndAddView(newBufferIndex, false, recycleView));
				// Prepending a view moves the current one right by one place in the buffer.
				mCurrentBufferIndex++;
			} else if (recycleView != null) {
				removeDetachedView(recycleView, false);
				mRecycledViews.add(recycleView);
			}
		}

		requestLayout();
		setVisibleView(mCurrentBufferIndex, true);
		if (mIndicator != null) {
			mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
	}

	private View setupChild(View child, boolean addToEnd, boolean recycle) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Views without params get full width and content height.
		if (p == null) {
			p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		}
		if (recycle) {
			// A detached view is put back in place with attachViewToParent; a new one is added
			// with addViewInLayout without requesting a layout. Index -1 appends, 0 prepends.
			attachViewToParent(child, (addToEnd ? -1 : 0), p);
		} else {
			addViewInLayout(child, (addToEnd ? -1 : 0), p, true);
		}
		return child;
	}

	private View makeAndAddView(int position, boolean addToEnd, View convertView) {
		boolean detached = convertView != null;
		// With no detached view given, a pooled one is tried; pooled views are already out of the
		// layout, so they count as new.
		if (convertView == null && !mRecycledViews.isEmpty()) {
			convertView = mRecycledViews.remove();
		}
		View view = mAdapter.getView(position, convertView, this);
		// When the adapter returned a different view, the detached one is removed from the layout
		// for good and pooled.
		if (detached && view != convertView) {
			removeDetachedView(convertView, false);
			mRecycledViews.add(convertView);
		}
		// Only a reused detached view goes back in place; any other view is new to this layout.
		return setupChild(view, addToEnd, detached && view == convertView);
	}

	/**
	 * adapter数据改变时，重新加载当前位置附近的View
	 */
	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// The items around the current position are built again from the adapter.
			resetFocus();
			// Rebuilds the window at the current item; if the count shrank, setSelection clamps it
			// to the last item.
			setSelection(mCurrentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
		}
	}
}
