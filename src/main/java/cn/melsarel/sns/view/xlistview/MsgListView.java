/*
 * A ListView with a stretchable header at the top and a padded footer at the bottom. onTouchEvent
 * tracks the finger's raw Y. When the list is at its top or bottom, it grows the header's height
 * or the footer's bottom padding by the move distance divided by 1.8. On release, a header taller
 * than its full height starts onRefresh, and footer padding above 50 px starts onLoadMore. A
 * Scroller then animates the view back, frame by frame, from computeScroll. The caller ends each
 * load with stopRefresh or stopLoadMore. The footer is added only when setAdapter is called.
 */
package cn.melsarel.sns.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.melsarel.sns.R;

/**
 * 聊天消息列表：下拉头部加载更早的消息（onRefresh），可选上拉加载（onLoadMore）
 */
public class MsgListView extends ListView {

	/** 回滚时长 */
	private static final int SCROLL_DURATION = 400;
	/** 拉动的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离松手即加载 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * mScrollBack takes one of these values to tell computeScroll whether the animation drives the
	 * header or the footer.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 means no position is tracked, and the next event's raw Y becomes the start.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	/** 头部 */
	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from the release that starts onRefresh until stopRefresh is called. While true, pulling
	 * leaves the header hint alone and a reset stops at full height.
	 */
	private boolean mPullRefreshing = false;

	/** 底部 */
	private LinearLayout mFooterView;
	private View mFooterViewContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public MsgListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// The header starts with a visible height of 0.
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.message_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.msg_header_content);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setHeaderVisibleHeight(0);
		// The header row is added as not selectable.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);

		// The header's full height: its content is 50dp high (message_header).
		mHeaderViewHeight = (int) (getResources().getDisplayMetrics().density * 50);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// The footer is added once, before the adapter, so it is always the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可以上拉加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling hides the content and removes the tap handler. Enabling clears mPullLoading,
		// so a load still running is no longer tracked.
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// The flag is cleared before resetHeaderHeight, so the header collapses to 0 instead of
		// stopping at full height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	/**
	 * 加载结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 滚动到最后一条
	 */
	public void gotoBottom() {
		// The jump runs later on the UI thread. getCount includes the header and footer rows, so
		// the last position is the footer once it has been added.
		post(new Runnable() {
			@Override
			public void run() {
				if (getCount() > 0) {
					setSelection(getCount() - 1);
				}
			}
		});
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderViewContent.getLayoutParams();
		// The content's params normally come from the inflated layout. The fallback assumes a
		// LinearLayout parent.
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderViewContent.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		ViewGroup.LayoutParams lp = mHeaderViewContent.getLayoutParams();
		// WRAP_CONTENT (-2) and MATCH_PARENT (-1) heights are reported as 0.
		return lp == null ? 0 : Math.max(0, lp.height);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			break;
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		if (state == STATE_READY) {
			mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
		} else {
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta can be negative. A header at 60 px with a finger move of 18 px up gets delta -10
		// and shrinks to 50. With a full height of 100 px (50dp at density 2), it shows READY only
		// above 100.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeping the list at position 0 makes the growing header push the rows down instead of
		// scrolling them.
		setSelection(0);
	}

	/**
	 * 头部回到隐藏（刷新中则停在完整高度）
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing the header is not hidden if it is only partly shown.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		// While refreshing, a header at 150 px with a full height of 100 px animates by -50 to
		// 100. Otherwise the target is 0.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller only computes values. invalidate leads to computeScroll, which applies
		// them.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The footer stretches through its bottom padding, not its height. PULL_LOAD_MORE_DELTA is
		// compared in raw pixels.
		int height = mFooterView.getPaddingBottom() + (int) delta;
		if (height < 0) {
			height = 0;
		}
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		mFooterView.setPadding(0, 0, 0, height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getPaddingBottom();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// A second load cannot start until stopLoadMore is called.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when no down was seen, so the first move's delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// When both ends are visible, as in a short list, the header branch wins.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// At the top: pulling down opens the header.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// The delta is negated, so moving the finger up grows the footer.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any action other than down and move, cancel included, ends the pull and may start a
		// load.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					// The flag is set before resetHeaderHeight, so the header settles at full
					// height while refreshing.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && mFooterView.getPaddingBottom() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs. postInvalidate asks for the next
		// frame, which calls this method again.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setPadding(0, 0, 0, mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
