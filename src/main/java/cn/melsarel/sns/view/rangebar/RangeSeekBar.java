/*
 * Draws a horizontal range selector on an ImageView: a grey track, the selected span in lineColor,
 * a round thumb at each end of the span and the current values as text above the thumbs. Thumb
 * positions are kept as fractions from 0 to 1. normalizedToScreen and screenToNormalized map these
 * fractions to pixels across the width minus one thumb radius on each side. normalizedToValue maps
 * them into the absolute range, in the number type of the minimum value. Touch handling picks the
 * thumb under the finger on press, moves it on each later event and reports the selected values to
 * the listener on moves and on release; in single-thumb mode only the upper thumb is drawn and
 * moved.
 */
package cn.melsarel.sns.view.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.melsarel.sns.R;

import java.math.BigDecimal;

/**
 * 两个滑块的范围选择条，选择absoluteMin..absoluteMax之间的一段数值
 * 
 * @param <T> 数值类型：Integer、Long、Double、Float、Short、Byte、BigDecimal
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	/** 默认的最小、最大值 */
	private static final Integer DEFAULT_MINIMUM = 0;
	private static final Integer DEFAULT_MAXIMUM = 100;
	/** 线的高度 dp */
	private static final int LINE_HEIGHT_IN_DP = 2;
	/** 滑块半径 dp */
	private static final int THUMB_RADIUS_IN_DP = 12;
	/** 滑块上方数值文字的大小 dp */
	private static final int TEXT_SIZE_IN_DP = 14;
	/** 文字与滑块的间距 dp */
	private static final int TEXT_LATERAL_PADDING_IN_DP = 3;
	private static final int INACTIVE_COLOR = Color.GRAY;

	/**
	 * One paint serves all drawing and is recoloured before each shape.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float thumbRadius;
	/**
	 * Padding equals the thumb radius, so a thumb centred at either end of the track stays inside
	 * the view.
	 */
	private float padding;
	private float lineHeight;
	private int textSize;
	private int distanceToTop;
	/**
	 * Track rectangle: top and bottom are fixed in init, while left and right are rewritten for
	 * each span drawn in onDraw.
	 */
	private RectF rect;

	private T absoluteMinValue, absoluteMaxValue;
	/**
	 * Taken from the minimum value's class and used to convert every reported value; the maximum's
	 * class is not consulted.
	 */
	private NumberType numberType;
	/**
	 * double copies of the bounds so the interpolation needs no generic arithmetic.
	 */
	private double absoluteMinValuePrim, absoluteMaxValuePrim;
	/** 两个滑块的位置，0..1 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/**
	 * The thumb being dragged, or null when no gesture holds a thumb.
	 */
	private Thumb pressedThumb = null;
	/**
	 * When set, normalizedMinValue stays where it is (0 after setRangeValues), because
	 * trackTouchEvent never moves it.
	 */
	private boolean singleThumb;
	private int lineColor = Color.rgb(51, 181, 229);

	private OnRangeSeekBarChangeListener<T> listener;

	/**
	 * 数值改变的回调
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static enum Thumb {
		MIN, MAX
	}

	public RangeSeekBar(Context context) {
		super(context);
		init(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressWarnings("unchecked")
	private void init(Context context, AttributeSet attrs) {
		if (attrs == null) {
			setRangeToDefaultValues();
		} else {
			// Attributes missing from XML fall back to 0 and 100; a float-typed attribute yields a
			// Float and anything else an Integer, so the reported values follow the minimum
			// attribute's type.
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);
			setRangeValues(
					(T) extractNumericValueFromAttributes(a, R.styleable.RangeSeekBar_absoluteMinValue, DEFAULT_MINIMUM),
					(T) extractNumericValueFromAttributes(a, R.styleable.RangeSeekBar_absoluteMaxValue, DEFAULT_MAXIMUM));
			singleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
			// The TypedArray is recycled after the last read and must not be used afterwards.
			a.recycle();
		}

		thumbRadius = dpToPx(context, THUMB_RADIUS_IN_DP);
		padding = thumbRadius;
		lineHeight = dpToPx(context, LINE_HEIGHT_IN_DP);
		textSize = (int) dpToPx(context, TEXT_SIZE_IN_DP);
		distanceToTop = (int) dpToPx(context, 8);
		// The line sits below the text, gap and top offset, centred on the thumb centre: at
		// density 1 this gives 14 + 3 + 8 + 12 - 1 = 36, so the line runs from 36 to 38 and the
		// thumb centre is at 37.
		float top = textSize + dpToPx(context, TEXT_LATERAL_PADDING_IN_DP) + distanceToTop
				+ thumbRadius - lineHeight / 2;
		rect = new RectF(padding, top, 0, top + lineHeight);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@SuppressWarnings("unchecked")
	private void setRangeToDefaultValues() {
		// The unchecked casts make the defaults Integer, whatever T is declared as.
		this.absoluteMinValue = (T) DEFAULT_MINIMUM;
		this.absoluteMaxValue = (T) DEFAULT_MAXIMUM;
		setValuePrimAndNumberType();
	}

	private void setValuePrimAndNumberType() {
		// Both bounds must be non-null; doubleValue on a null one throws NullPointerException.
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		numberType = NumberType.fromNumber(absoluteMinValue);
	}

	/**
	 * 设置可选的最小值和最大值，两个滑块回到两端
	 */
	public void setRangeValues(T minValue, T maxValue) {
		this.absoluteMinValue = minValue;
		this.absoluteMaxValue = maxValue;
		setValuePrimAndNumberType();
		// Resetting to 0 and 1 selects the whole new range.
		normalizedMinValue = 0d;
		normalizedMaxValue = 1d;
		invalidate();
	}

	/**
	 * 设置选中段线的颜色
	 */
	public void setLineColor(int color) {
		lineColor = color;
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	public T getSelectedMinValue() {
		// Computed from the thumb fraction on each call, so it always follows the current bounds
		// and number type.
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = evalPressedThumb(event.getX());
			// A touch away from both thumbs is ignored.
			if (pressedThumb == null) {
				// If super does not claim this press, the rest of the gesture is not delivered to
				// this view.
				return super.onTouchEvent(event);
			}
			setPressed(true);
			invalidate();
			trackTouchEvent(event);
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops a scrolling parent from taking over the gesture while a thumb is dragged.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackTouchEvent(event);
				// The listener hears each move of a thumb and the final position on release, but
				// nothing on press or cancel.
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedThumb != null) {
				trackTouchEvent(event);
				setPressed(false);
				pressedThumb = null;
				invalidate();
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel drops the pressed state without notifying, and the thumb keeps the position
			// from the last move.
			setPressed(false);
			pressedThumb = null;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	private void trackTouchEvent(MotionEvent event) {
		final float x = event.getX();
		// In single-thumb mode a press resolved to MIN moves nothing, since the lower thumb is
		// fixed.
		if (Thumb.MIN.equals(pressedThumb) && !singleThumb) {
			setNormalizedMinValue(screenToNormalized(x));
		} else if (Thumb.MAX.equals(pressedThumb)) {
			setNormalizedMaxValue(screenToNormalized(x));
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint the bar takes 200 pixels; otherwise it takes the full offered
		// width, even in AT_MOST mode.
		int width = 200;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// Height covers the thumb diameter, the text, the text gap and the top offset twice: at
		// density 1, 24 + 14 + 3 + 16 = 57, capped by any height the parent sets.
		int height = (int) (thumbRadius * 2) + textSize
				+ (int) dpToPx(getContext(), TEXT_LATERAL_PADDING_IN_DP) + distanceToTop * 2;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);

		// The whole line in grey.
		rect.left = padding;
		rect.right = getWidth() - padding;
		paint.setColor(INACTIVE_COLOR);
		canvas.drawRect(rect, paint);

		// The selected part in the line colour.
		rect.left = normalizedToScreen(normalizedMinValue);
		rect.right = normalizedToScreen(normalizedMaxValue);
		paint.setColor(lineColor);
		canvas.drawRect(rect, paint);

		if (!singleThumb) {
			// Thumbs are drawn after the line so they cover its ends.
			drawThumb(normalizedToScreen(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas);
		}
		drawThumb(normalizedToScreen(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas);

		// The values above the thumbs.
		paint.setColor(Color.DKGRAY);
		String minText = String.valueOf(getSelectedMinValue());
		String maxText = String.valueOf(getSelectedMaxValue());
		// textY is the text baseline, one text size below the top offset.
		float textY = distanceToTop + textSize;
		if (!singleThumb) {
			float minTextWidth = paint.measureText(minText);
			// Half the measured width is subtracted to centre the text on the thumb: a 30-pixel
			// label over a thumb at 150 starts at 135.
			canvas.drawText(minText, normalizedToScreen(normalizedMinValue) - minTextWidth * 0.5f, textY, paint);
		}
		float maxTextWidth = paint.measureText(maxText);
		canvas.drawText(maxText, normalizedToScreen(normalizedMaxValue) - maxTextWidth * 0.5f, textY, paint);
	}

	private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		float cy = rect.centerY();
		// A pressed thumb takes the line colour for its ring.
		paint.setColor(pressed ? lineColor : Color.LTGRAY);
		canvas.drawCircle(screenCoord, cy, thumbRadius, paint);
		paint.setColor(Color.WHITE);
		// The white disc, 2 dp smaller, leaves a 2 dp coloured ring.
		canvas.drawCircle(screenCoord, cy, thumbRadius - dpToPx(getContext(), 2), paint);
	}

	private Thumb evalPressedThumb(float touchX) {
		Thumb result = null;
		boolean minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
		boolean maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue);
		if (minThumbPressed && maxThumbPressed) {
			// Both thumbs overlap: the one with room to move is taken.
			result = (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
		} else if (minThumbPressed) {
			result = Thumb.MIN;
		} else if (maxThumbPressed) {
			result = Thumb.MAX;
		}
		return result;
	}

	private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
		// A touch counts if it is within one and a half radii of a thumb centre: 18 pixels either
		// side at density 1.
		return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbRadius * 1.5f;
	}

	private void setNormalizedMinValue(double value) {
		// Clamped into 0..1 and never above the upper thumb, so the thumbs can meet but not cross:
		// a request of 0.7 with the upper thumb at 0.4 gives 0.4.
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		// Kept in 0..1 and never below the lower thumb: a request of 0.1 with the lower thumb at
		// 0.3 gives 0.3.
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Linear interpolation: with bounds 10 and 50, a fraction of 0.25 gives 20. The value is
		// then rounded to two decimals, so a third of a Float range 0..1 is reported as 0.33.
		double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
		// Whole-number types round to the nearest step, e.g. 0.52 of 0..16 is 8.
		return (T) numberType.toNumber(Math.round(v * 100) / 100d);
	}

	private float normalizedToScreen(double normalizedCoord) {
		// With a width of 300 and padding of 12 the usable track is 276 pixels, so 0.5 maps to 12
		// + 138 = 150.
		return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
	}

	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// Before layout, or when the view is no wider than both paddings, there is no track to
		// divide by, so 0 is returned.
		if (width <= 2 * padding) {
			return 0d;
		}
		double result = (screenCoord - padding) / (width - 2 * padding);
		// Touches past either end clamp to 0 or 1; x = 150 in the 300-pixel example gives 0.5.
		return Math.min(1d, Math.max(0d, result));
	}

	private static Number extractNumericValueFromAttributes(TypedArray a, int attribute, int defaultValue) {
		TypedValue tv = a.peekValue(attribute);
		// peekValue returns null when the attribute is not set.
		if (tv == null) {
			return Integer.valueOf(defaultValue);
		}
		int type = tv.type;
		if (type == TypedValue.TYPE_FLOAT) {
			return Float.valueOf(a.getFloat(attribute, defaultValue));
		} else {
			return Integer.valueOf(a.getInteger(attribute, defaultValue));
		}
	}

	private static float dpToPx(Context context, float dp) {
		// Scales by the display density: 12 dp is 24 pixels at density 2.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 泛型数值与double之间的转换
	 */
	private static enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
			// Checked in this fixed order; any other Number subclass ends in
			// IllegalArgumentException.
			if (value instanceof Long) {
				return LONG;
			}
			if (value instanceof Double) {
				return DOUBLE;
			}
			if (value instanceof Integer) {
				return INTEGER;
			}
			if (value instanceof Float) {
				return FLOAT;
			}
			if (value instanceof Short) {
				return SHORT;
			}
			if (value instanceof Byte) {
				return BYTE;
			}
			if (value instanceof BigDecimal) {
				return BIG_DECIMAL;
			}
			throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
		}

		public Number toNumber(double value) {
			switch (this) {
			case LONG:
				// Whole-number types round half up with Math.round; Short and Byte are then cast,
				// so out-of-range values wrap, e.g. 200 becomes -56 as a Byte.
				return Long.valueOf(Math.round(value));
			case DOUBLE:
				return value;
			case INTEGER:
				return Integer.valueOf((int) Math.round(value));
			case FLOAT:
				return Float.valueOf((float) value);
			case SHORT:
				return Short.valueOf((short) Math.round(value));
			case BYTE:
				return Byte.valueOf((byte) Math.round(value));
			case BIG_DECIMAL:
				return BigDecimal.valueOf(value);
			}
			// Every constant has a case above, but Java still requires the method to end in a
			// return or a throw.
			throw new InstantiationError("can't convert " + this + " to a Number object");
		}
	}
}
