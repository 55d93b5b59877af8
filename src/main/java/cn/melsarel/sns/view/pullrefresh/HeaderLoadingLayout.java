/*
 * Header shown above the list for pull-down refresh: an arrow that flips with rotate animations, a
 * progress bar, a hint text and a last-updated time with its title. It inflates
 * pull_to_refresh_header as its content. onStateChanged restores the arrow and hides the progress
 * bar, then the base class dispatches to the hook for the new state. The arrow points up during
 * RELEASE_TO_REFRESH and turns back down when the user pulls back under the threshold.
 */
package cn.melsarel.sns.view.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;

/**
 * 下拉刷新的头部：箭头、进度条、提示文字和最后更新时间
 */
public class HeaderLoadingLayout extends LoadingLayout {

	/** 旋转动画时间 */
	private static final int ROTATE_ANIM_DURATION = 150;
	/**
	 * Its height is the content size that PullToRefreshBase uses as the pull threshold.
	 */
	private RelativeLayout mHeaderContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mHeaderTimeView;
	private TextView mHeaderTimeViewTitle;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public HeaderLoadingLayout(Context context) {
		this(context, null);
	}

	public HeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init runs after super, because the base constructor is what inflates and adds these
		// views.
		init(context);
	}

	private void init(Context context) {
		mHeaderContainer = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		mHeaderTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		mHeaderTimeViewTitle = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);

		// Both rotations pivot on the arrow's centre; the up animation turns 0 to -180 degrees and
		// the down animation reverses it.
		float pivotValue = 0.5f;
		float toDegree = -180f;
		mRotateUpAnim = new RotateAnimation(0.0f, toDegree,
				Animation.RELATIVE_TO_SELF, pivotValue,
				Animation.RELATIVE_TO_SELF, pivotValue);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// Fill-after keeps the arrow at its final angle after the animation ends, so it stays
		// flipped while the state lasts.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(toDegree, 0.0f,
				Animation.RELATIVE_TO_SELF, pivotValue,
				Animation.RELATIVE_TO_SELF, pivotValue);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// An empty label hides the title together with the time.
		mHeaderTimeViewTitle.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
		mHeaderTimeView.setText(label);
	}

	@Override
	public void setLastUpdatedTitle(CharSequence title) {
		// Giving a title always shows it, even when the time label is empty.
		mHeaderTimeViewTitle.setVisibility(View.VISIBLE);
		mHeaderTimeViewTitle.setText(title);
	}

	@Override
	public int getContentSize() {
		// Before the first layout this height is 0; without the container the fallback is 60 dp,
		// e.g. 180 px at density 3.
		if (null != mHeaderContainer) {
			return mHeaderContainer.getHeight();
		}
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		// Restored on every change so that only onRefreshing ends up hiding the arrow and showing
		// the progress bar.
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		// Clearing the animation drops its kept angle, so the arrow returns to its unrotated
		// position.
		mArrowImageView.clearAnimation();
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onPullToRefresh() {
		// The arrow turns back down only when coming from the release state.
		if (State.RELEASE_TO_REFRESH == getPreState()) {
			// From RESET the arrow already points down, so it is animated only when it was flipped
			// up before.
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateDownAnim);
		}
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		// Clearing first keeps a running animation from continuing before the new rotation starts.
		mArrowImageView.clearAnimation();
		mArrowImageView.startAnimation(mRotateUpAnim);
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		// The flipped arrow is cleared before it is hidden, so it shows unrotated the next time it
		// appears.
		mArrowImageView.clearAnimation();
		mArrowImageView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
	}
}
