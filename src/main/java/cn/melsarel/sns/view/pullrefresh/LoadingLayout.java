/*
 * Base for the pull header and footer: the constructor adds the content view given by the
 * subclass's createLoadingView, and setState records the current and previous State and dispatches
 * through onStateChanged to one empty hook per state that subclasses override. Because
 * createLoadingView runs inside the base constructor, before the subclass constructor body,
 * implementations cannot rely on their own fields and find their views only after super returns.
 */
package cn.melsarel.sns.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新头部、上拉加载底部布局的基类，按状态切换显示
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/** 容器布局 */
	private View mContainer;
	/** 当前的状态 */
	private State mCurState = State.NONE;
	/** 前一个状态 */
	private State mPreState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The content is the only child; show, the subclasses' findViewById calls and content-size
		// lookups all act on it.
		mContainer = createLoadingView(context, attrs);
		addView(mContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示或隐藏这个布局（隐藏时高度为0）
	 */
	public void show(boolean show) {
		// Nothing to do when the container already has the wanted visibility.
		if (show == (mContainer.getVisibility() == View.VISIBLE)) {
			return;
		}
		ViewGroup.LayoutParams params = mContainer.getLayoutParams();
		if (null != params) {
			// The height goes to 0 as well as the visibility, so a hidden container takes no space
			// in layout.
			params.height = show ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		}
		mContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
	}

	/**
	 * 设置最后更新的时间文本
	 */
	public void setLastUpdatedLabel(CharSequence label) {
	}

	/**
	 * 设置最后更新时间前面的标题文本
	 */
	public void setLastUpdatedTitle(CharSequence title) {
	}

	@Override
	public void setState(State state) {
		// Setting the same state again is ignored, so the hooks run only on real transitions and
		// getPreState then always differs from the current state.
		if (mCurState != state) {
			mPreState = mCurState;
			mCurState = state;
			onStateChanged(state, mPreState);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	/**
	 * Called with the pulled distance divided by the content height; ignored by default.
	 */
	@Override
	public void onPull(float scale) {
	}

	/**
	 * 得到前一个状态
	 */
	protected State getPreState() {
		return mPreState;
	}

	/**
	 * 状态改变时调用，分发到各个状态的处理方法
	 */
	protected void onStateChanged(State curState, State oldState) {
		// NONE has no hook and falls to default.
		switch (curState) {
		case RESET:
			onReset();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		case NO_DATA:
			onNoData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}

	protected void onNoData() {
	}

	@Override
	public abstract int getContentSize();

	/**
	 * 创建加载的布局
	 */
	protected abstract View createLoadingView(Context context, AttributeSet attrs);
}
