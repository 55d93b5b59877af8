/*
 * Wraps a ListView in the pull-to-refresh base and adds loading at the end of the list. Once
 * scroll loading is enabled, a FooterLoadingLayout is appended to the list. When scrolling goes
 * idle or flings with the last row in view, and that footer is in neither a no-more-data nor a
 * no-data state, startLoading runs and the footer shows its refreshing state. The view listens to
 * the list's scroll events itself and forwards each one to an outside listener set through
 * setOnScrollListener. Callers end a load with onPullUpRefreshComplete, which resets the footer,
 * and then report the end of the data with setHasMoreData. The bottom-message methods act on
 * whichever footer getFooterLoadingLayout returns.
 */
package cn.melsarel.sns.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

import cn.melsarel.sns.view.pullrefresh.ILoadingLayout.State;

/**
 * 下拉刷新的ListView，滑到底部时自动加载更多，底部可显示提示信息
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		OnScrollListener {

	/** ListView */
	private ListView mListView;
	/** 滑到底部自动加载时，列表最后的底部布局 */
	private FooterLoadingLayout mLoadMoreFooterLayout;
	/** 外部设置的滑动监听 */
	private OnScrollListener mScrollListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Pull-up loading from the base class starts off; loading at the list end is turned on
		// separately through setScrollLoadEnabled.
		setPullLoadEnabled(false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Kept so the footer, the visibility checks and the scroll handling can reach the list;
		// every method that reads mListView needs this method to have run first.
		mListView = listView;
		// The view itself listens so onScrollStateChanged can start loading; outside listeners are
		// chained through setOnScrollListener instead of replacing this one.
		listView.setOnScrollListener(this);
		return listView;
	}

	/**
	 * 设置是否还有更多数据；没有时底部显示“没有更多数据”
	 */
	public void setHasMoreData(boolean hasMoreData) {
		// Both the list-end footer and the base footer get the state, since either may be the one
		// shown depending on isScrollLoadEnabled; false also stops onScrollStateChanged from
		// starting more loads, because hasMoreData reads the list-end footer's state.
		State state = hasMoreData ? State.RESET : State.NO_MORE_DATA;
		if (null != mLoadMoreFooterLayout) {
			mLoadMoreFooterLayout.setState(state);
		}
		LoadingLayout footerLoadingLayout = super.getFooterLoadingLayout();
		if (null != footerLoadingLayout) {
			footerLoadingLayout.setState(state);
		}
	}

	/**
	 * 设置滑动的监听，ListView的滑动事件会转发给它
	 */
	public void setOnScrollListener(OnScrollListener l) {
		// Only one outside listener is held; a new call replaces it and null stops forwarding.
		mScrollListener = l;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible();
	}

	@Override
	protected void startLoading() {
		super.startLoading();

		if (null != mLoadMoreFooterLayout) {
			// Runs after the base class has started loading, so the list-end footer shows the load
			// in progress.
			mLoadMoreFooterLayout.setState(State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();

		// A finished load re-arms loading at the end of the list; callers that reached the last page
		// call setHasMoreData(false) after this.
		if (null != mLoadMoreFooterLayout) {
			mLoadMoreFooterLayout.setState(State.RESET);
		}
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		// Returning early keeps repeated calls with the same value from reaching the base class or
		// re-showing the footer again.
		if (isScrollLoadEnabled() == scrollLoadEnabled) {
			return;
		}

		super.setScrollLoadEnabled(scrollLoadEnabled);

		if (scrollLoadEnabled) {
			// The footer is added to the list once and only shown or hidden afterwards.
			if (null == mLoadMoreFooterLayout) {
				mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
				// Passing false for isSelectable keeps the footer row from being clicked or
				// selected as a list item; the row still counts in the item total the list's
				// adapter reports.
				mListView.addFooterView(mLoadMoreFooterLayout, null, false);
			}
			mLoadMoreFooterLayout.show(true);
		} else {
			if (null != mLoadMoreFooterLayout) {
				mLoadMoreFooterLayout.show(false);
			}
		}
	}

	@Override
	public LoadingLayout getFooterLoadingLayout() {
		if (isScrollLoadEnabled()) {
			// With scroll loading on, the list-end footer stands in for the base footer, so the
			// bottom-message methods act on the row inside the list.
			return mLoadMoreFooterLayout;
		}
		return super.getFooterLoadingLayout();
	}

	/**
	 * 底部显示提示文字
	 */
	public void setOnBottomMsg(String msg) {
		setOnBottomMsg(msg, null);
	}

	/**
	 * 底部显示提示文字，点击时回调；listener为null时不可点击
	 */
	public void setOnBottomMsg(String msg, View.OnClickListener listener) {
		FooterLoadingLayout footer = getBottomMsgLayout();
		if (null == footer) {
			return;
		}
		footer.setVisibility(View.VISIBLE);
		footer.show(true);
		footer.getHintView().setVisibility(View.VISIBLE);
		footer.setHintText(msg);
		footer.getHintView().setOnClickListener(listener);
		if (null == listener) {
			// Setting a non-null listener makes the hint clickable and setting null does not undo
			// that, so clickability is cleared explicitly.
			footer.getHintView().setClickable(false);
		}
	}

	/**
	 * 隐藏底部提示
	 */
	public void setHideBottomMsg() {
		FooterLoadingLayout footer = getBottomMsgLayout();
		if (null != footer) {
			// Clearing the listener and clickability before hiding keeps a hidden hint from
			// answering taps left from setOnBottomMsg.
			footer.getHintView().setOnClickListener(null);
			footer.getHintView().setClickable(false);
			footer.show(false);
		}
	}

	/**
	 * 没有更多数据时，只有列表内容超过一屏（能滑动）才在底部显示提示，否则隐藏底部
	 */
	public void showFooterForNoMoreDataWhenHasScrollY() {
		FooterLoadingLayout footer = getBottomMsgLayout();
		if (null == footer) {
			return;
		}
		// A short list that fits on screen hides the footer instead of showing a no-more-data note
		// right under a few rows.
		if (canScrollList()) {
			footer.setVisibility(View.VISIBLE);
			footer.show(true);
			footer.setState(State.NO_MORE_DATA);
		} else {
			footer.show(false);
		}
	}

	private FooterLoadingLayout getBottomMsgLayout() {
		LoadingLayout footer = getFooterLoadingLayout();
		// instanceof is also false for null, so callers need only the single null check.
		if (footer instanceof FooterLoadingLayout) {
			return (FooterLoadingLayout) footer;
		}
		return null;
	}

	/**
	 * 列表内容是否超出ListView的高度
	 */
	private boolean canScrollList() {
		final Adapter adapter = mListView.getAdapter();
		// No adapter, no items or no laid-out children means nothing can scroll.
		if (null == adapter || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return false;
		}
		if (mListView.getFirstVisiblePosition() > 0) {
			return true;
		}
		// Rows hidden above or below the screen mean the content is taller than the list: with 20
		// items and positions 0 to 7 on screen, 7 < 19 returns true.
		if (mListView.getLastVisiblePosition() < adapter.getCount() - 1) {
			return true;
		}
		// Everything is on screen: the list scrolls only if the last row is cut off.
		View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
		// The limit is the inner bottom edge: on a 600-pixel list with 10 pixels of bottom
		// padding, a last row ending at 595 gives 595 > 590 and counts as scrollable.
		return lastChild.getBottom() > mListView.getHeight() - mListView.getPaddingBottom();
	}

	private boolean hasMoreData() {
		// NO_DATA blocks loading just as NO_MORE_DATA does; before the list-end footer exists,
		// more data is assumed.
		if ((null != mLoadMoreFooterLayout)
				&& (mLoadMoreFooterLayout.getState() == State.NO_MORE_DATA
				|| mLoadMoreFooterLayout.getState() == State.NO_DATA)) {
			return false;
		}
		return true;
	}

	private boolean isFirstItemVisible() {
		final Adapter adapter = mListView.getAdapter();

		// A missing or empty adapter counts as being at the top, so pulling down to refresh stays
		// possible.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}

		// Only the first attached child's top is checked: 0 or more means it is not scrolled above
		// the list's top edge, and with no children the list counts as at the top.
		int mostTop = (mListView.getChildCount() > 0) ? mListView.getChildAt(0).getTop() : 0;
		if (mostTop >= 0) {
			return true;
		}

		return false;
	}

	private boolean isLastItemVisible() {
		final Adapter adapter = mListView.getAdapter();

		// Empty lists also count as being at the end, so isReadyForPullUp holds for them.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}

		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = mListView.getLastVisiblePosition();

		// The last item counts as visible only when its bottom is inside the list.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			// The last or next-to-last position may be the last visible one: with 10 items, 8 and
			// 9 both pass. The child index is that position minus the first visible one, capped at
			// the last child, so positions 4 to 9 on screen give index 5.
			final int childIndex = lastVisiblePosition - mListView.getFirstVisiblePosition();
			final int childCount = mListView.getChildCount();
			final int index = Math.min(childIndex, childCount - 1);
			final View lastVisibleChild = mListView.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= mListView.getBottom();
			}
		}

		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling has gone idle or is flinging, scroll loading is on,
		// the footer has not reported the end of the data and the end of the list is in view.
		if (isScrollLoadEnabled() && hasMoreData()) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				if (isReadyForPullUp()) {
					startLoading();
				}
			}
		}

		// Outside listeners see every state change, whether or not loading started.
		if (null != mScrollListener) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (null != mScrollListener) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
