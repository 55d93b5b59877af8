/*
 * Draws a CheckBox as a rounded track with a round thumb, and keeps the base class's checked state
 * as the source of truth. onDraw eases mThumbPos toward 0 or 1 to match isChecked, redrawing every
 * 16 ms until it arrives, and blends the track colour between the off and on colours by the same
 * fraction. A gesture is treated either as a tap, which goes through performClick, or, once the
 * finger passes the touch slop, as a drag. A drag moves the thumb directly and on release sets the
 * state to the nearer side.
 */
package cn.melsarel.sns.view.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

/**
 * 开关按钮（iOS风格）：点击切换，也可以拖动滑块
 */
public class SwitchButton extends CheckBox {

	/** 打开时的底色 */
	private static final int COLOR_ON = Color.parseColor("#4cd864");
	/** 关闭时的底色 */
	private static final int COLOR_OFF = Color.parseColor("#e5e5e5");
	/** 滑块的颜色 */
	private static final int COLOR_THUMB = Color.WHITE;
	/** 滑块的描边 */
	private static final int COLOR_THUMB_BORDER = Color.parseColor("#d0d0d0");
	/** 动画每帧的位移比例 */
	private static final float ANIM_STEP = 0.2f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrackRect = new RectF();

	private float mDensity;
	/** 滑块位置，0是关闭（左），1是打开（右） */
	private float mThumbPos;
	/**
	 * mFirstDownX decides when a drag starts; mLastX gives the movement between events.
	 */
	private float mFirstDownX;
	private float mLastX;
	private boolean mDragging;
	private int mTouchSlop;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Only the switch itself is drawn: no check mark, no background, no text.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setText(null);
		setClickable(true);
		// Starting at the current state means the thumb does not slide when the view first
		// appears.
		mThumbPos = isChecked() ? 1 : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is 51 by 31 dp; resolveSize yields to exact or smaller sizes from the
		// parent.
		int w = resolveSize((int) (51 * mDensity), widthMeasureSpec);
		int h = resolveSize((int) (31 * mDensity), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Calls from code (and from the super constructor) move the thumb without dragging.
		if (!mDragging) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstDownX = x;
			mLastX = x;
			mDragging = false;
			setPressed(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement past the touch slop from the first down point turns the gesture into a
			// drag; shorter movements still end as a tap.
			if (!mDragging && Math.abs(x - mFirstDownX) > mTouchSlop) {
				mDragging = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				float range = getThumbRange();
				// A zero or negative range, as when the view is not wider than it is tall, leaves
				// the thumb where it is.
				if (range > 0) {
					// Each pixel moves the thumb by 1/range: with a range of 20, a 10-pixel move
					// shifts it by 0.5.
					mThumbPos += (x - mLastX) / range;
					mThumbPos = Math.max(0, Math.min(1, mThumbPos));
				}
				invalidate();
			}
			// Updated on every move, even before a drag starts, so the first drag step counts only
			// from the previous event.
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mDragging) {
				mDragging = false;
				// A drag ends on the nearer side.
				boolean checked = mThumbPos > 0.5f;
				// A cancelled drag, or one ending on the current side, leaves the state alone;
				// invalidate lets onDraw slide the thumb back to that side.
				if (event.getAction() == MotionEvent.ACTION_UP && checked != isChecked()) {
					setChecked(checked);
				} else {
					invalidate();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// performClick on a CompoundButton toggles the checked state and runs the click
				// listeners.
				performClick();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private float getThumbRange() {
		// The thumb's diameter equals the height, so its centre travels the width minus the
		// height: 51 - 31 = 20 at density 1.
		return getWidth() - getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float target = isChecked() ? 1 : 0;

		// Slides the thumb towards its side a step per frame.
		if (!mDragging && mThumbPos != target) {
			// With steps of 0.2, a full slide takes five frames, about 80 ms; the last step snaps
			// to the target so it never overshoots.
			if (Math.abs(target - mThumbPos) <= ANIM_STEP) {
				mThumbPos = target;
			} else {
				mThumbPos += (target > mThumbPos) ? ANIM_STEP : -ANIM_STEP;
			}
			postInvalidateDelayed(16);
		}

		float radius = h / 2f;
		mTrackRect.set(0, 0, w, h);
		mPaint.setStyle(Paint.Style.FILL);
		// The track colour follows the thumb, so it shifts during a drag as well.
		mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mThumbPos));
		canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

		float border = mDensity * 1.5f;
		// At 0 the thumb centre is one radius from the left edge, and at 1 it is one radius from
		// the right edge.
		float cx = radius + getThumbRange() * mThumbPos;
		mPaint.setColor(COLOR_THUMB_BORDER);
		// Two circles form the thumb: a border-coloured one inset by 1.5 dp and a white one inset
		// by twice that, leaving a 1.5 dp ring.
		canvas.drawCircle(cx, radius, radius - border, mPaint);
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, radius, radius - border * 2, mPaint);
	}

	private static int blend(int from, int to, float ratio) {
		// Each channel is mixed linearly and truncated: from 200 to 100 at ratio 0.25 gives 175;
		// alpha is dropped and the result is opaque.
		float inverse = 1 - ratio;
		int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
		int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
		int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
		return Color.rgb(r, g, b);
	}
}
