/*
 * Footer shown below the list for pull-up loading: it inflates pull_to_load_footer as its content
 * and maps each state to a progress bar visibility and a hint text. onStateChanged first hides
 * both views, then the base class dispatches to the hook for the new state, which turns back on
 * what that state needs.
 */
package cn.melsarel.sns.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsarel.sns.R;

/**
 * 上拉加载更多的底部：进度条和提示文字
 */
public class FooterLoadingLayout extends LoadingLayout {

	private ProgressBar mProgressBar;
	private TextView mHintView;

	public FooterLoadingLayout(Context context) {
		this(context, null);
	}

	public FooterLoadingLayout(Context context, AttributeSet attrs) {
		// The views are looked up after super, because the base constructor is what adds the
		// inflated layout.
		super(context, attrs);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		// Switching from NONE to RESET runs onReset, so the hint has its text from the start while
		// staying invisible.
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, null);
	}

	@Override
	public int getContentSize() {
		// Before layout the content height is 0; without the content view the fallback is 40 dp,
		// e.g. 80 px at density 2.
		View view = findViewById(R.id.pull_to_load_footer_content);
		if (null != view) {
			return view.getHeight();
		}
		return (int) (getResources().getDisplayMetrics().density * 40);
	}

	/**
	 * 设置底部显示的提示文字
	 */
	public void setHintText(CharSequence text) {
		mHintView.setText(text);
	}

	/**
	 * 底部提示文字控件，可设置点击
	 */
	public TextView getHintView() {
		// Exposed so callers can, for example, attach a click listener to the hint.
		return mHintView;
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		// Hiding has to come before super, because the per-state hooks called from super show only
		// what their state needs.
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.INVISIBLE);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		// The reset text is set while the hint is hidden, so it is ready for the next time the
		// hint becomes visible.
		mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	protected void onPullToRefresh() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_normal2);
	}

	@Override
	protected void onReleaseToRefresh() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	protected void onNoMoreData() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_no_more_data);
	}

	@Override
	protected void onNoData() {
		// Nothing to show below an empty list.
		mHintView.setVisibility(View.INVISIBLE);
	}
}
