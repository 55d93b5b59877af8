/*
 * Draws a three-row number wheel on its own canvas, with a hidden EditText that only supplies the
 * current text, the text style and the middle row's baseline. A vertical drag, fling or tap moves
 * mCurrentScrollOffset through scrollBy. Each time the offset passes half a row from
 * mInitialScrollOffset, mSelectorIndices shift by one and setValueInternal updates mValue and
 * calls the listener. Flings and snap-back animations run on two Scrollers that computeScroll
 * steps each frame, and a finished fling is followed by an adjust scroll that realigns the rows.
 * Row height and offsets come from onLayout, so scrolling has no effect before the first layout.
 */
package cn.belvotra.widget.date.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.belvotra.widget.R;

/**
 * 滚轮式的数字选择器（与android.widget.NumberPicker用法相同）：上下拖动、快速滑动选择，
 * 可以设置显示的文字、是否循环，值改变时通知监听者
 */
public class NumberPicker extends LinearLayout {

	/** 滚轮上同时显示的项数 */
	private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;
	/** 中间项的下标 */
	private static final int SELECTOR_MIDDLE_ITEM_INDEX = SELECTOR_WHEEL_ITEM_COUNT / 2;
	/** 回到对齐位置的动画时长 */
	private static final int SELECTOR_ADJUSTMENT_DURATION_MILLIS = 800;
	/** 快速滑动时速度的缩小倍数 */
	private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 8;
	/**
	 * Divider thickness in dp, scaled to pixels in the constructor; 2dp is 4px at density 2.
	 */
	private static final int UNSCALED_DEFAULT_SELECTION_DIVIDER_HEIGHT = 2;
	/**
	 * Gap between the two dividers in dp; the middle row sits inside this band.
	 */
	private static final int UNSCALED_DEFAULT_SELECTION_DIVIDERS_DISTANCE = 48;
	/**
	 * Marks a size attribute as unset; makeMeasureSpec then leaves the parent's spec untouched.
	 */
	private static final int SIZE_UNSPECIFIED = -1;

	/**
	 * 值改变的回调
	 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * Hidden but still laid out; it holds the text of mValue, and its baseline sets where the
	 * middle row is drawn.
	 */
	private final EditText mInputText;
	private final int mMinHeight;
	private final int mMaxHeight;
	private final int mMinWidth;
	private int mMaxWidth;
	/**
	 * Text size in pixels taken from the input; it sets row height and the minimum measured
	 * height.
	 */
	private final int mTextSize;
	private final Paint mSelectorWheelPaint;
	private final Drawable mSelectionDivider;
	private final int mSelectionDividerHeight;
	private final int mSelectionDividersDistance;
	private final Drawable mSelectionItemMiddleBg;
	/**
	 * Background fill color; 0 means no fill is drawn.
	 */
	private final int mSolidColor;
	private final Scroller mFlingScroller;
	private final Scroller mAdjustScroller;
	private final int mTouchSlop;
	private final int mMinimumFlingVelocity;
	/**
	 * Fling speed cap, one eighth of the system maximum.
	 */
	private final int mMaximumFlingVelocity;

	/**
	 * Labels indexed by value minus mMinValue; when null the numbers themselves are drawn.
	 */
	private String[] mDisplayedValues;
	private int mMinValue;
	private int mMaxValue;
	private int mValue;
	private OnValueChangeListener mOnValueChangeListener;
	/**
	 * Values shown from top to bottom, with the selected value at index 1; without wrapping an
	 * entry can fall outside the range and is then drawn as empty text.
	 */
	private final int[] mSelectorIndices = new int[SELECTOR_WHEEL_ITEM_COUNT];
	/**
	 * Height of one row in pixels; it stays 0 until the first layout, and scrollBy and
	 * moveToFinalScrollerPosition do nothing while it is 0.
	 */
	private int mSelectorElementHeight;
	/**
	 * Baseline y of the top row when the rows are aligned, so that the middle row sits on the
	 * input's baseline.
	 */
	private int mInitialScrollOffset = Integer.MIN_VALUE;
	/**
	 * Current baseline y of the top row; dragging and scrollers move it, and scrollBy keeps it
	 * within half a row of mInitialScrollOffset.
	 */
	private int mCurrentScrollOffset;
	/**
	 * Scroller Y read in the last frame; 0 tells computeScroll to start from the scroller's start
	 * Y.
	 */
	private int mPreviousScrollerY;
	private VelocityTracker mVelocityTracker;
	/**
	 * Y of the last down event, used to detect when a move passes the touch slop.
	 */
	private float mLastDownEventY;
	/**
	 * Y of the last down or move event, used as the base for each drag delta.
	 */
	private float mLastDownOrMoveEventY;
	private boolean mWrapSelectorWheel;
	/**
	 * Set once a move passes the touch slop; until then a lifted finger counts as a tap.
	 */
	private boolean mIsDragging;
	/**
	 * Divider bounds computed in onLayout; taps and the middle background use them too.
	 */
	private int mTopSelectionDividerTop;
	private int mBottomSelectionDividerBottom;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberPickerStyle);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		TypedArray attributesArray = context.obtainStyledAttributes(attrs,
				R.styleable.NumberPicker, defStyle, 0);
		final int layoutResId = attributesArray.getResourceId(
				R.styleable.NumberPicker_internalLayout,
				R.layout.number_picker_with_selector_wheel);

		// A missing solidColor attribute gives 0, so no fill is drawn.
		mSolidColor = attributesArray.getColor(R.styleable.NumberPicker_solidColor, 0);
		Drawable middleBg = attributesArray.getDrawable(R.styleable.NumberPicker_selectionItemMiddleBg);
		mSelectionItemMiddleBg = middleBg;

		Drawable divider = attributesArray.getDrawable(R.styleable.NumberPicker_selectionDivider);
		// Falls back to a light gray strip when no divider drawable is given.
		mSelectionDivider = divider != null ? divider : new ColorDrawable(Color.LTGRAY);

		// Converts the dp default to pixels for this display's density.
		final int defSelectionDividerHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, UNSCALED_DEFAULT_SELECTION_DIVIDER_HEIGHT,
				getResources().getDisplayMetrics());
		mSelectionDividerHeight = attributesArray.getDimensionPixelSize(
				R.styleable.NumberPicker_selectionDividerHeight, defSelectionDividerHeight);

		final int defSelectionDividerDistance = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, UNSCALED_DEFAULT_SELECTION_DIVIDERS_DISTANCE,
				getResources().getDisplayMetrics());
		mSelectionDividersDistance = attributesArray.getDimensionPixelSize(
				R.styleable.NumberPicker_selectionDividersDistance, defSelectionDividerDistance);

		// Both height bounds default to -1; the constructor throws only when both are set and the
		// minimum exceeds the maximum.
		mMinHeight = attributesArray.getDimensionPixelSize(
				R.styleable.NumberPicker_internalMinHeight, SIZE_UNSPECIFIED);
		mMaxHeight = attributesArray.getDimensionPixelSize(
				R.styleable.NumberPicker_internalMaxHeight, SIZE_UNSPECIFIED);
		if (mMinHeight != SIZE_UNSPECIFIED && mMaxHeight != SIZE_UNSPECIFIED
				&& mMinHeight > mMaxHeight) {
			throw new IllegalArgumentException("minHeight > maxHeight");
		}
		mMinWidth = attributesArray.getDimensionPixelSize(
				R.styleable.NumberPicker_internalMinWidth, SIZE_UNSPECIFIED);
		mMaxWidth = attributesArray.getDimensionPixelSize(
				R.styleable.NumberPicker_internalMaxWidth, SIZE_UNSPECIFIED);
		if (mMinWidth != SIZE_UNSPECIFIED && mMaxWidth != SIZE_UNSPECIFIED
				&& mMinWidth > mMaxWidth) {
			throw new IllegalArgumentException("minWidth > maxWidth");
		}
		attributesArray.recycle();

		// The wheel is drawn by this view.
		setWillNotDraw(false);
		setOrientation(VERTICAL);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must contain an EditText with the np__numberpicker_input id, which
		// is looked up next.
		inflater.inflate(layoutResId, this, true);

		// The input only holds the current value and lends its text style to the wheel.
		mInputText = (EditText) findViewById(R.id.np__numberpicker_input);
		// INVISIBLE rather than GONE keeps the input measured and laid out, so its baseline and
		// position still place the wheel.
		mInputText.setVisibility(View.INVISIBLE);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// For example, a system maximum of 8000 px/s becomes a cap of 1000.
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
				/ SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;
		mTextSize = (int) mInputText.getTextSize();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(mTextSize);
		paint.setTypeface(mInputText.getTypeface());
		// Draws in the input's enabled text color, with black when no color is given for that
		// state.
		paint.setColor(mInputText.getTextColors().getColorForState(ENABLED_STATE_SET, Color.BLACK));
		mSelectorWheelPaint = paint;

		// Flywheel is on, so a new fling in the same direction builds on the remaining speed.
		mFlingScroller = new Scroller(getContext(), null, true);
		// Adjust scrolls slow down toward their end, as a snap into place.
		mAdjustScroller = new Scroller(getContext(),
				new android.view.animation.DecelerateInterpolator(2.5f));

		// Shows the initial value, 0, in the input.
		updateInputTextView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int msrdWdth = getMeasuredWidth();
		final int msrdHght = getMeasuredHeight();

		// The input sits in the middle.
		final int inptTxtMsrdWdth = mInputText.getMeasuredWidth();
		final int inptTxtMsrdHght = mInputText.getMeasuredHeight();
		// Centers the input so that its baseline lines up the middle row.
		final int inptTxtLeft = (msrdWdth - inptTxtMsrdWdth) / 2;
		final int inptTxtTop = (msrdHght - inptTxtMsrdHght) / 2;
		mInputText.layout(inptTxtLeft, inptTxtTop, inptTxtLeft + inptTxtMsrdWdth,
				inptTxtTop + inptTxtMsrdHght);

		// Row metrics depend on the view's size and the input's position, so they are recomputed
		// only when the bounds change.
		if (changed) {
			initializeSelectorWheel();
			// With height 288, a 96px gap and 4px dividers, the top divider starts at (288 − 96) /
			// 2 − 4 = 92 and the bottom one ends at 92 + 8 + 96 = 196.
			mTopSelectionDividerTop = (getHeight() - mSelectionDividersDistance) / 2
					- mSelectionDividerHeight;
			mBottomSelectionDividerBottom = mTopSelectionDividerTop + 2 * mSelectionDividerHeight
					+ mSelectionDividersDistance;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Caps the parent's spec by the max attribute before the children are measured.
		final int newWidthMeasureSpec = makeMeasureSpec(widthMeasureSpec, mMaxWidth);
		final int newHeightMeasureSpec = makeMeasureSpec(heightMeasureSpec, mMaxHeight);
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);

		// Width is at least the widest label plus input padding, but resolveSize still respects
		// the parent's spec.
		final int widthSize = resolveSizeRespectingMinSize(
				Math.max(mMinWidth, computeMaxTextWidth()), getMeasuredWidth(), widthMeasureSpec);
		// Height is at least two text heights per row; 16px text gives 96px for three rows.
		final int heightSize = resolveSizeRespectingMinSize(
				Math.max(mMinHeight, mTextSize * 2 * SELECTOR_WHEEL_ITEM_COUNT),
				getMeasuredHeight(), heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Estimates the widest text to draw: for plain numbers, the widest digit times the digit count
	 * of mMaxValue; for labels, the widest non-null label.
	 */
	private int computeMaxTextWidth() {
		int maxTextWidth = 0;
		if (mDisplayedValues == null) {
			float maxDigitWidth = 0;
			for (int i = 0; i <= 9; i++) {
				final float digitWidth = mSelectorWheelPaint.measureText(String.valueOf(i));
				if (digitWidth > maxDigitWidth) {
					maxDigitWidth = digitWidth;
				}
			}
			int numberOfDigits = 0;
			// Counts the digits of mMaxValue, so 2100 gives 4; a maximum of 0 gives no digits and
			// the minimum of 2 is used.
			int current = mMaxValue;
			while (current > 0) {
				numberOfDigits++;
				current = current / 10;
			}
			maxTextWidth = (int) (Math.max(numberOfDigits, 2) * maxDigitWidth);
		} else {
			for (String value : mDisplayedValues) {
				if (value == null) {
					continue;
				}
				final float textWidth = mSelectorWheelPaint.measureText(value);
				if (textWidth > maxTextWidth) {
					maxTextWidth = (int) textWidth;
				}
			}
		}
		// Adds the input's horizontal padding so the wheel is as wide as the input would need.
		return maxTextWidth + mInputText.getPaddingLeft() + mInputText.getPaddingRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A disabled picker lets the touch pass to its children and parents.
		if (!isEnabled()) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastDownOrMoveEventY = mLastDownEventY = event.getY();
			mIsDragging = false;
			// A touch stops any running scroll.
			if (!mFlingScroller.isFinished()) {
				mFlingScroller.forceFinished(true);
				mAdjustScroller.forceFinished(true);
			} else if (!mAdjustScroller.isFinished()) {
				mFlingScroller.forceFinished(true);
				mAdjustScroller.forceFinished(true);
			}
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Intercepting the down event routes it and the rest of the gesture to onTouchEvent of
			// this view.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Tracker obtained lazily and recycled on ACTION_UP, so each gesture starts with fresh
		// velocity data.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastDownOrMoveEventY = mLastDownEventY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float currentMoveY = event.getY();
			if (!mIsDragging) {
				int deltaDownY = (int) Math.abs(currentMoveY - mLastDownEventY);
				// Small moves under the system touch slop are ignored so that a tap does not
				// scroll.
				if (deltaDownY > mTouchSlop) {
					mIsDragging = true;
				}
			}
			if (mIsDragging) {
				// Each move scrolls by the distance since the last event, truncated to whole
				// pixels.
				int deltaMoveY = (int) (currentMoveY - mLastDownOrMoveEventY);
				scrollBy(0, deltaMoveY);
				invalidate();
			}
			// Updated even before dragging starts, so the first drag delta is measured from the
			// last event rather than from the down.
			mLastDownOrMoveEventY = currentMoveY;
		}
			break;
		case MotionEvent.ACTION_UP: {
			VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity in pixels per second, capped at mMaximumFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			int initialVelocity = (int) velocityTracker.getYVelocity();
			// A fast release flings whether or not a drag had started.
			if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
				fling(initialVelocity);
			} else if (!mIsDragging) {
				// A tap above or below the middle moves one step that way.
				int eventY = (int) event.getY();
				if (eventY <= mTopSelectionDividerTop) {
					// Above the band, the rows scroll down one row and the previous value comes to
					// the middle.
					changeValueByOne(false);
				} else if (eventY >= mBottomSelectionDividerBottom) {
					changeValueByOne(true);
				} else {
					// A tap inside the band only realigns the rows.
					ensureScrollWheelAdjusted();
				}
			} else {
				ensureScrollWheelAdjusted();
			}
			mIsDragging = false;
			// Recycled here, so the next event obtains a new tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
			break;
		case MotionEvent.ACTION_CANCEL:
			// On cancel the rows snap back to alignment without a fling.
			ensureScrollWheelAdjusted();
			mIsDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// The fling scroller takes priority; the adjust scroller runs only when no fling is
		// active.
		Scroller scroller = mFlingScroller;
		if (scroller.isFinished()) {
			scroller = mAdjustScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		int currentScrollerY = scroller.getCurrY();
		// A freshly started scroller is measured from its start Y, which matters for upward flings
		// that start at Integer.MAX_VALUE.
		if (mPreviousScrollerY == 0) {
			mPreviousScrollerY = scroller.getStartY();
		}
		// Only the change since the last frame is applied, so the scroller's absolute Y does not
		// matter.
		scrollBy(0, currentScrollerY - mPreviousScrollerY);
		mPreviousScrollerY = currentScrollerY;
		if (scroller.isFinished()) {
			// When a fling ends, the rows are snapped to alignment; a finished adjust scroll needs
			// nothing more.
			onScrollerFinished(scroller);
		} else {
			// Requests another frame, which calls computeScroll again.
			invalidate();
		}
	}

	/**
	 * Overrides View.scrollBy to move the wheel's rows instead of the view's content; only y is
	 * used.
	 */
	@Override
	public void scrollBy(int x, int y) {
		int[] selectorIndices = mSelectorIndices;
		// Nothing to scroll before the first layout.
		if (mSelectorElementHeight == 0) {
			return;
		}
		// Without wrapping the wheel stops at both ends.
		if (!mWrapSelectorWheel && y > 0
				&& selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] <= mMinValue) {
			// Without wrapping, scrolling down at mMinValue is refused and the rows are held
			// aligned.
			mCurrentScrollOffset = mInitialScrollOffset;
			return;
		}
		if (!mWrapSelectorWheel && y < 0
				&& selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] >= mMaxValue) {
			mCurrentScrollOffset = mInitialScrollOffset;
			return;
		}
		// Every row crossed below updates the value; a drag of several rows calls the listener
		// once per row.
		mCurrentScrollOffset += y;
		int halfElement = mSelectorElementHeight / 2;
		// With rows 96px high (half is 48), an offset 60px below alignment loses one row and ends
		// 36px above it, the previous value moves to the middle, and the listener is called.
		while (mCurrentScrollOffset - mInitialScrollOffset > halfElement) {
			mCurrentScrollOffset -= mSelectorElementHeight;
			decrementSelectorIndices(selectorIndices);
			setValueInternal(selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX], true);
			// At the lower end without wrapping, the offset is pinned so that no row past
			// mMinValue can come into view.
			if (!mWrapSelectorWheel && selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] <= mMinValue) {
				mCurrentScrollOffset = mInitialScrollOffset;
			}
		}
		// Mirror of the loop above for upward scrolling, which moves toward larger values.
		while (mCurrentScrollOffset - mInitialScrollOffset < -halfElement) {
			mCurrentScrollOffset += mSelectorElementHeight;
			incrementSelectorIndices(selectorIndices);
			setValueInternal(selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX], true);
			if (!mWrapSelectorWheel && selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] >= mMaxValue) {
				mCurrentScrollOffset = mInitialScrollOffset;
			}
		}
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
		mOnValueChangeListener = onValueChangedListener;
	}

	/**
	 * 设置当前值（不通知监听者），超出范围时取边界值，循环时绕回
	 */
	public void setValue(int value) {
		// DatePicker relies on this to set wheel values from updateSpinners without re-entering
		// its own value listener.
		setValueInternal(value, false);
	}

	public int getValue() {
		return mValue;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public void setMinValue(int minValue) {
		if (mMinValue == minValue) {
			return;
		}
		// Negative bounds are rejected.
		if (minValue < 0) {
			throw new IllegalArgumentException("minValue must be >= 0");
		}
		mMinValue = minValue;
		// The value is raised to the new minimum without calling the listener.
		if (mMinValue > mValue) {
			mValue = mMinValue;
		}
		// Turns wrapping on only when the range spans more than the three rows, so 0..11 wraps and
		// 0..3 does not.
		boolean wrapSelectorWheel = mMaxValue - mMinValue > mSelectorIndices.length;
		setWrapSelectorWheel(wrapSelectorWheel);
		initializeSelectorWheelIndices();
		updateInputTextView();
		invalidate();
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	public void setMaxValue(int maxValue) {
		if (mMaxValue == maxValue) {
			return;
		}
		if (maxValue < 0) {
			throw new IllegalArgumentException("maxValue must be >= 0");
		}
		mMaxValue = maxValue;
		// The value is lowered to the new maximum without calling the listener.
		if (mMaxValue < mValue) {
			mValue = mMaxValue;
		}
		boolean wrapSelectorWheel = mMaxValue - mMinValue > mSelectorIndices.length;
		setWrapSelectorWheel(wrapSelectorWheel);
		initializeSelectorWheelIndices();
		updateInputTextView();
		invalidate();
		// Layout is requested here because the measured width depends on the digit count of
		// mMaxValue.
		requestLayout();
	}

	public boolean getWrapSelectorWheel() {
		return mWrapSelectorWheel;
	}

	/**
	 * 是否循环滚动；可选的值不比滚轮上显示的项多时不能循环
	 */
	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		// Wrapping needs a range of at least three steps; 28..31 may wrap, 30..31 may not. Turning
		// wrapping off is always allowed.
		final boolean wrappingAllowed = (mMaxValue - mMinValue) >= mSelectorIndices.length;
		if ((!wrapSelectorWheel || wrappingAllowed) && wrapSelectorWheel != mWrapSelectorWheel) {
			mWrapSelectorWheel = wrapSelectorWheel;
		}
		// Indices are rebuilt even when the flag is unchanged, so that the rows match the current
		// range.
		initializeSelectorWheelIndices();
		invalidate();
	}

	public String[] getDisplayedValues() {
		return mDisplayedValues;
	}

	/**
	 * 设置显示的文字，下标0对应minValue
	 */
	public void setDisplayedValues(String[] displayedValues) {
		// Compares by reference, so a different array with the same contents still refreshes and
		// relayouts.
		if (mDisplayedValues == displayedValues) {
			return;
		}
		mDisplayedValues = displayedValues;
		updateInputTextView();
		initializeSelectorWheelIndices();
		invalidate();
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSolidColor != 0) {
			canvas.drawColor(mSolidColor);
		}
		// Text is drawn centered horizontally, since the paint is center aligned.
		float x = (getRight() - getLeft()) / 2;
		// The first row's baseline starts at the current scroll offset; each later row is one row
		// height lower.
		float y = mCurrentScrollOffset;

		if (mSelectionItemMiddleBg != null) {
			// The middle background fills the band between the outer edges of the two dividers.
			mSelectionItemMiddleBg.setBounds(0, mTopSelectionDividerTop, getRight() - getLeft(),
					mBottomSelectionDividerBottom);
			mSelectionItemMiddleBg.draw(canvas);
		}

		// The middle item is drawn solid, the others faded.
		int[] selectorIndices = mSelectorIndices;
		for (int i = 0; i < selectorIndices.length; i++) {
			String scrollSelectorValue = formatNumber(selectorIndices[i]);
			// The middle row is opaque and the others are at alpha 120.
			mSelectorWheelPaint.setAlpha(i == SELECTOR_MIDDLE_ITEM_INDEX ? 255 : 120);
			canvas.drawText(scrollSelectorValue, x, y, mSelectorWheelPaint);
			y += mSelectorElementHeight;
		}
		// Resets alpha so the paint is opaque again for the next draw.
		mSelectorWheelPaint.setAlpha(255);

		int topOfTopDivider = mTopSelectionDividerTop;
		int bottomOfTopDivider = topOfTopDivider + mSelectionDividerHeight;
		// The top divider and the bottom divider are the same drawable with different bounds.
		mSelectionDivider.setBounds(0, topOfTopDivider, getRight() - getLeft(), bottomOfTopDivider);
		mSelectionDivider.draw(canvas);

		int bottomOfBottomDivider = mBottomSelectionDividerBottom;
		int topOfBottomDivider = bottomOfBottomDivider - mSelectionDividerHeight;
		mSelectionDivider.setBounds(0, topOfBottomDivider, getRight() - getLeft(), bottomOfBottomDivider);
		mSelectionDivider.draw(canvas);
	}

	/**
	 * EXACTLY specs are kept; AT_MOST becomes EXACTLY at the smaller of the offered size and the
	 * max; UNSPECIFIED becomes EXACTLY at the max.
	 */
	private int makeMeasureSpec(int measureSpec, int maxSize) {
		if (maxSize == SIZE_UNSPECIFIED) {
			return measureSpec;
		}
		final int size = MeasureSpec.getSize(measureSpec);
		final int mode = MeasureSpec.getMode(measureSpec);
		switch (mode) {
		case MeasureSpec.EXACTLY:
			return measureSpec;
		case MeasureSpec.AT_MOST:
			return MeasureSpec.makeMeasureSpec(Math.min(size, maxSize), MeasureSpec.EXACTLY);
		default:
			return MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
		}
	}

	/**
	 * Takes the larger of the minimum and the measured size, then lets resolveSize fit it to the
	 * parent's spec.
	 */
	private int resolveSizeRespectingMinSize(int minSize, int measuredSize, int measureSpec) {
		if (minSize != SIZE_UNSPECIFIED) {
			final int desiredWidth = Math.max(minSize, measuredSize);
			return resolveSize(desiredWidth, measureSpec);
		}
		return measuredSize;
	}

	private void initializeSelectorWheelIndices() {
		int[] selectorIndices = mSelectorIndices;
		int current = getValue();
		for (int i = 0; i < mSelectorIndices.length; i++) {
			// For value 0 in 0..11 this gives 11, 0, 1 with wrapping, and −1, 0, 1 without it; −1
			// is then drawn as empty text.
			int selectorIndex = current + (i - SELECTOR_MIDDLE_ITEM_INDEX);
			if (mWrapSelectorWheel) {
				selectorIndex = getWrappedSelectorIndex(selectorIndex);
			}
			selectorIndices[i] = selectorIndex;
		}
	}

	/**
	 * 设置值，notifyChange为true时通知监听者
	 */
	private void setValueInternal(int current, boolean notifyChange) {
		// An equal value returns before clamping, so neither the listener nor a redraw runs.
		if (mValue == current) {
			return;
		}
		// Out-of-range values wrap round when wrapping is on; otherwise they are clamped, for
		// example 13 in 0..11 becomes 11.
		if (mWrapSelectorWheel) {
			current = getWrappedSelectorIndex(current);
		} else {
			current = Math.max(current, mMinValue);
			current = Math.min(current, mMaxValue);
		}
		int previous = mValue;
		mValue = current;
		updateInputTextView();
		if (notifyChange) {
			// The listener runs before the rows are rebuilt, so it sees the new mValue but old
			// indices.
			notifyChange(previous, current);
		}
		initializeSelectorWheelIndices();
		invalidate();
	}

	private void changeValueByOne(boolean increment) {
		// Any running scroll is first jumped to its aligned end, so the new step starts from a
		// settled wheel.
		if (!moveToFinalScrollerPosition(mFlingScroller)) {
			moveToFinalScrollerPosition(mAdjustScroller);
		}
		mPreviousScrollerY = 0;
		if (increment) {
			// Scrolls one row up over 300ms; scrollBy then brings the next value to the middle,
			// and the fling-end handling realigns the rows.
			mFlingScroller.startScroll(0, 0, 0, -mSelectorElementHeight, 300);
		} else {
			mFlingScroller.startScroll(0, 0, 0, mSelectorElementHeight, 300);
		}
		invalidate();
	}

	private void initializeSelectorWheel() {
		// Example: a height of 288 and 32px text leave 192px of gaps, so each row is 32 + 64 =
		// 96px high.
		initializeSelectorWheelIndices();
		int totalTextHeight = mSelectorIndices.length * mTextSize;
		float totalTextGapHeight = (getBottom() - getTop()) - totalTextHeight;
		float textGapCount = mSelectorIndices.length;
		int selectorTextGapHeight = (int) (totalTextGapHeight / textGapCount + 0.5f);
		mSelectorElementHeight = mTextSize + selectorTextGapHeight;
		// The middle text's baseline lines up with the input's baseline.
		int editTextTextPosition = mInputText.getBaseline() + mInputText.getTop();
		// If the input's baseline is at y 150, the top row is drawn at 54, the middle row at 150
		// and the bottom row at 246.
		mInitialScrollOffset = editTextTextPosition
				- (mSelectorElementHeight * SELECTOR_MIDDLE_ITEM_INDEX);
		mCurrentScrollOffset = mInitialScrollOffset;
	}

	private void onScrollerFinished(Scroller scroller) {
		// Only fling ends trigger realignment; adjust scrolls already end aligned.
		if (scroller == mFlingScroller) {
			ensureScrollWheelAdjusted();
		}
	}

	private boolean moveToFinalScrollerPosition(Scroller scroller) {
		// Stops the scroller where it is, then scrolls the rest of its distance at once.
		scroller.forceFinished(true);
		if (mSelectorElementHeight == 0) {
			return false;
		}
		int amountToScroll = scroller.getFinalY() - scroller.getCurrY();
		// Predicts where the rows would stop; the difference to mInitialScrollOffset is added so
		// that they end aligned, and a difference of more than half a row is taken the other way,
		// onto the neighboring row.
		int futureScrollOffset = (mCurrentScrollOffset + amountToScroll) % mSelectorElementHeight;
		int overshootAdjustment = mInitialScrollOffset - futureScrollOffset;
		if (overshootAdjustment != 0) {
			if (Math.abs(overshootAdjustment) > mSelectorElementHeight / 2) {
				if (overshootAdjustment > 0) {
					overshootAdjustment -= mSelectorElementHeight;
				} else {
					overshootAdjustment += mSelectorElementHeight;
				}
			}
			amountToScroll += overshootAdjustment;
			scrollBy(0, amountToScroll);
			// Returns true only when a correction was needed and scrolled.
			return true;
		}
		return false;
	}

	private void fling(int velocityY) {
		mPreviousScrollerY = 0;
		if (velocityY > 0) {
			// A downward fling runs from Y 0 toward Integer.MAX_VALUE.
			mFlingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		} else {
			// A negative velocity lowers Y, so the fling starts at Integer.MAX_VALUE to stay
			// within its 0..MAX_VALUE bounds; computeScroll only applies differences between
			// frames.
			mFlingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		}
		invalidate();
	}

	/**
	 * With range 0..11, index 12 becomes 0 + 1 % 11 − 1 = 0 and index −1 becomes 11 − 1 % 11 + 1 =
	 * 11.
	 */
	private int getWrappedSelectorIndex(int selectorIndex) {
		if (selectorIndex > mMaxValue) {
			return mMinValue + (selectorIndex - mMaxValue) % (mMaxValue - mMinValue) - 1;
		} else if (selectorIndex < mMinValue) {
			return mMaxValue - (mMinValue - selectorIndex) % (mMaxValue - mMinValue) + 1;
		}
		return selectorIndex;
	}

	private void incrementSelectorIndices(int[] selectorIndices) {
		for (int i = 0; i < selectorIndices.length - 1; i++) {
			selectorIndices[i] = selectorIndices[i + 1];
		}
		// After the shift, the new bottom index is the old bottom one plus one; with wrapping it
		// becomes mMinValue past mMaxValue.
		int nextScrollSelectorIndex = selectorIndices[selectorIndices.length - 2] + 1;
		if (mWrapSelectorWheel && nextScrollSelectorIndex > mMaxValue) {
			nextScrollSelectorIndex = mMinValue;
		}
		selectorIndices[selectorIndices.length - 1] = nextScrollSelectorIndex;
	}

	private void decrementSelectorIndices(int[] selectorIndices) {
		for (int i = selectorIndices.length - 1; i > 0; i--) {
			selectorIndices[i] = selectorIndices[i - 1];
		}
		// After the shift, the new top index is the old top one minus one; with wrapping it
		// becomes mMaxValue below mMinValue.
		int nextScrollSelectorIndex = selectorIndices[1] - 1;
		if (mWrapSelectorWheel && nextScrollSelectorIndex < mMinValue) {
			nextScrollSelectorIndex = mMaxValue;
		}
		selectorIndices[0] = nextScrollSelectorIndex;
	}

	/**
	 * 下标对应的文字；超出范围的位置显示为空
	 */
	private String formatNumber(int value) {
		// Values outside the range, which only appear in rows when wrapping is off, draw as empty
		// text.
		if (value < mMinValue || value > mMaxValue) {
			return "";
		}
		if (mDisplayedValues != null) {
			int index = value - mMinValue;
			// A label array shorter than the range gives empty text for values that have no label.
			return index < mDisplayedValues.length ? mDisplayedValues[index] : "";
		}
		return String.valueOf(value);
	}

	private void updateInputTextView() {
		if (mInputText != null) {
			// Keeps the hidden input's text equal to the label of mValue.
			mInputText.setText(formatNumber(mValue));
		}
	}

	private void notifyChange(int previous, int current) {
		if (mOnValueChangeListener != null) {
			// Passes mValue, which setValueInternal has already set to current.
			mOnValueChangeListener.onValueChange(this, previous, mValue);
		}
	}

	private void ensureScrollWheelAdjusted() {
		// Distance from the current offset back to alignment; for example, 30px below gives −30.
		int deltaY = mInitialScrollOffset - mCurrentScrollOffset;
		if (deltaY != 0) {
			mPreviousScrollerY = 0;
			// When more than half a row off, the rows snap to the neighboring aligned position,
			// which is less than half a row away.
			if (Math.abs(deltaY) > mSelectorElementHeight / 2) {
				deltaY += (deltaY > 0) ? -mSelectorElementHeight : mSelectorElementHeight;
			}
			// The adjust scroller animates the correction over 800ms, and computeScroll feeds it
			// to scrollBy.
			mAdjustScroller.startScroll(0, 0, 0, deltaY, SELECTOR_ADJUSTMENT_DURATION_MILLIS);
			invalidate();
		}
	}
}
