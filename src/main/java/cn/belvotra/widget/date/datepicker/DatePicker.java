/*
 * Builds a date picker from three inflated NumberPicker wheels for day, month and year, and keeps
 * the chosen date in mCurrentDate between mMinDate and mMaxDate. A wheel change is applied as a
 * Calendar delta to a copy of the current date in mTempDate, clamped through setDate, pushed back
 * to all three wheels by updateSpinners, and then reported to the listener with the weekday from
 * TimeUtilz. mTempDate is shared scratch for the constructor, the range setters and the wheel
 * listener. The wheels are looked up before the range is set, because setMinDate and setMaxDate
 * redraw them.
 */
package cn.belvotra.widget.date.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.belvotra.util.TimeUtilz;
import cn.belvotra.widget.R;
import cn.belvotra.widget.date.numberpicker.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮的日期选择器，用法同android.widget.DatePicker。
 * 用户改变日期时通知监听者，并带上星期
 */
public class DatePicker extends FrameLayout {

	private static final String LOG_TAG = DatePicker.class.getSimpleName();

	/**
	 * Pattern for the dp_minDate and dp_maxDate attributes, parsed with the US locale, for example
	 * "01/31/1990".
	 */
	private static final String DATE_FORMAT = "MM/dd/yyyy";
	/**
	 * Year bounds used when no valid min or max date attribute is given: the range becomes Jan 1
	 * of the start year to Dec 31 of the end year.
	 */
	private static final int DEFAULT_START_YEAR = 1900;
	private static final int DEFAULT_END_YEAR = 2100;

	private final LinearLayout mSpinners;
	private final NumberPicker mDaySpinner;
	private final NumberPicker mMonthSpinner;
	private final NumberPicker mYearSpinner;

	private final java.text.DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	private OnDateChangedListener mOnDateChangedListener;

	/** 月份显示的文字：1月..12月 */
	private String[] mShortMonths;
	/**
	 * Month count taken from the calendar; it sizes mShortMonths and the month wheel, and is 12
	 * for the Gregorian calendar.
	 */
	private int mNumberOfMonths;
	/**
	 * Scratch calendar reused by the constructor, setMinDate, setMaxDate and the wheel listener;
	 * its value is not kept between calls.
	 */
	private Calendar mTempDate;
	private Calendar mMinDate;
	private Calendar mMaxDate;
	/**
	 * The selected date; setDate and the range setters move it back inside the range when it falls
	 * outside.
	 */
	private Calendar mCurrentDate;

	/**
	 * 日期改变的回调
	 */
	public interface OnDateChangedListener {
		/**
		 * @param monthOfYear 从0开始的月份
		 * @param week 星期，如“周一”
		 */
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth, String week);
	}

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.datePickerStyle);
	}

	public DatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mTempDate = Calendar.getInstance();
		mMinDate = Calendar.getInstance();
		mMaxDate = Calendar.getInstance();
		mCurrentDate = Calendar.getInstance();

		// Attributes fall back to the theme style passed as defStyle, then to the constants above.
		TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.DatePicker,
				defStyle, 0);
		int startYear = attributesArray.getInt(R.styleable.DatePicker_dp_startYear, DEFAULT_START_YEAR);
		int endYear = attributesArray.getInt(R.styleable.DatePicker_dp_endYear, DEFAULT_END_YEAR);
		String minDate = attributesArray.getString(R.styleable.DatePicker_dp_minDate);
		String maxDate = attributesArray.getString(R.styleable.DatePicker_dp_maxDate);
		boolean spinnersShown = attributesArray.getBoolean(R.styleable.DatePicker_dp_spinnersShown, true);
		int layoutResourceId = attributesArray.getResourceId(R.styleable.DatePicker_dp_internalLayout,
				R.layout.date_picker_layout);
		attributesArray.recycle();

		// With 12 months the labels run "1月" to "12月", and label i belongs to zero-based month i.
		mNumberOfMonths = mTempDate.getActualMaximum(Calendar.MONTH) + 1;
		mShortMonths = new String[mNumberOfMonths];
		for (int i = 0; i < mNumberOfMonths; i++) {
			mShortMonths[i] = (i + 1) + "月";
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view (attachToRoot true), so the findViewById calls below find the
		// wheels and their container.
		inflater.inflate(layoutResourceId, this, true);

		NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Starts from the committed date so that each wheel move is applied as a delta to
				// the whole date, letting Calendar carry into the other fields.
				mTempDate.setTimeInMillis(mCurrentDate.getTimeInMillis());
				// Wrapping past the end of the day or month spinner moves the next field too.
				if (picker == mDaySpinner) {
					int maxDayOfMonth = mTempDate.getActualMaximum(Calendar.DAY_OF_MONTH);
					// The day wheel wraps, so 31 to 1 in a 31-day month counts as one step
					// forward: Jan 31 becomes Feb 1, not Jan 1.
					if (oldVal == maxDayOfMonth && newVal == 1) {
						mTempDate.add(Calendar.DAY_OF_MONTH, 1);
					} else if (oldVal == 1 && newVal == maxDayOfMonth) {
						// 1 to the last day counts as one step back, so Mar 1 becomes the last day
						// of February.
						mTempDate.add(Calendar.DAY_OF_MONTH, -1);
					} else {
						// Any other move adds the difference, so 10 to 12 adds two days.
						mTempDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
					}
				} else if (picker == mMonthSpinner) {
					// December (11) to January (0) moves into January of the next year; the
					// reverse branch moves into December of the previous year.
					if (oldVal == 11 && newVal == 0) {
						mTempDate.add(Calendar.MONTH, 1);
					} else if (oldVal == 0 && newVal == 11) {
						mTempDate.add(Calendar.MONTH, -1);
					} else {
						mTempDate.add(Calendar.MONTH, newVal - oldVal);
					}
				} else if (picker == mYearSpinner) {
					// Only the year is replaced; month and day stay as they were.
					mTempDate.set(Calendar.YEAR, newVal);
				} else {
					// Only the three wheels register this listener, so any other picker is
					// rejected.
					throw new IllegalArgumentException();
				}
				// Re-clamps the result, so a step past mMaxDate lands on mMaxDate itself.
				setDate(mTempDate.get(Calendar.YEAR), mTempDate.get(Calendar.MONTH),
						mTempDate.get(Calendar.DAY_OF_MONTH));
				// Wheel ranges depend on the new date, so they are rebuilt before the listener is
				// told.
				updateSpinners();
				notifyDateChanged();
			}
		};

		// Container that setSpinnersShown hides or shows as a whole.
		mSpinners = (LinearLayout) findViewById(R.id.pickers);

		// day
		mDaySpinner = (NumberPicker) findViewById(R.id.day);
		mDaySpinner.setOnValueChangedListener(onChangeListener);
		setInputUnfocusable(mDaySpinner);

		// month
		mMonthSpinner = (NumberPicker) findViewById(R.id.month);
		mMonthSpinner.setMinValue(0);
		// Month wheel values are zero-based Calendar months, shown through the labels in
		// mShortMonths.
		mMonthSpinner.setMaxValue(mNumberOfMonths - 1);
		mMonthSpinner.setDisplayedValues(mShortMonths);
		mMonthSpinner.setOnValueChangedListener(onChangeListener);
		setInputUnfocusable(mMonthSpinner);

		// year
		mYearSpinner = (NumberPicker) findViewById(R.id.year);
		mYearSpinner.setOnValueChangedListener(onChangeListener);
		setInputUnfocusable(mYearSpinner);

		setSpinnersShown(spinnersShown);

		// The range comes from the min/max date attributes, else from the start/end years.
		mTempDate.clear();
		// clear() leaves every other field unset, so the fallback is midnight Jan 1 of startYear;
		// a string that fails to parse logs a warning and falls back the same way.
		if (TextUtils.isEmpty(minDate) || !parseDate(minDate, mTempDate)) {
			mTempDate.set(startYear, 0, 1);
		}
		setMinDate(mTempDate.getTimeInMillis());

		// Cleared again so fields of the parsed minimum do not carry over; the fallback is
		// midnight Dec 31 of endYear.
		mTempDate.clear();
		if (TextUtils.isEmpty(maxDate) || !parseDate(maxDate, mTempDate)) {
			mTempDate.set(endYear, 11, 31);
		}
		setMaxDate(mTempDate.getTimeInMillis());

		// Starts at today, without telling a listener.
		mCurrentDate.setTimeInMillis(System.currentTimeMillis());
		// init clamps today into the range through setDate and passes a null listener.
		init(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
				mCurrentDate.get(Calendar.DAY_OF_MONTH), null);
	}

	/**
	 * 值只能滚动选择，不能输入
	 */
	private void setInputUnfocusable(NumberPicker spinner) {
		// Looks up the input child by the same id NumberPicker uses for its own hidden input.
		EditText input = (EditText) spinner.findViewById(R.id.np__numberpicker_input);
		input.setFocusable(false);
	}

	public long getMinDate() {
		return mMinDate.getTimeInMillis();
	}

	public void setMinDate(long minDate) {
		// mTempDate is used as scratch so that the check compares calendar days rather than exact
		// instants.
		mTempDate.setTimeInMillis(minDate);
		// The same day again changes nothing.
		if (mTempDate.get(Calendar.YEAR) == mMinDate.get(Calendar.YEAR)
				&& mTempDate.get(Calendar.DAY_OF_YEAR) == mMinDate.get(Calendar.DAY_OF_YEAR)) {
			return;
		}
		mMinDate.setTimeInMillis(minDate);
		// Only the lower side is checked here; a date before the new minimum is raised to that
		// exact instant.
		if (mCurrentDate.before(mMinDate)) {
			mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
		}
		// Redraws the wheels but does not call the date listener.
		updateSpinners();
	}

	public long getMaxDate() {
		return mMaxDate.getTimeInMillis();
	}

	public void setMaxDate(long maxDate) {
		mTempDate.setTimeInMillis(maxDate);
		// The same day again changes nothing.
		if (mTempDate.get(Calendar.YEAR) == mMaxDate.get(Calendar.YEAR)
				&& mTempDate.get(Calendar.DAY_OF_YEAR) == mMaxDate.get(Calendar.DAY_OF_YEAR)) {
			return;
		}
		mMaxDate.setTimeInMillis(maxDate);
		// Mirror of setMinDate: a date after the new maximum is lowered to that exact instant, and
		// no listener is called.
		if (mCurrentDate.after(mMaxDate)) {
			mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
		}
		updateSpinners();
	}

	public boolean getSpinnersShown() {
		// isShown also requires every ancestor to be visible, so this can be false right after
		// setSpinnersShown(true).
		return mSpinners.isShown();
	}

	public void setSpinnersShown(boolean shown) {
		// GONE also removes the wheels from layout, not just from view.
		mSpinners.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置日期和监听者；不会回调监听者
	 * 
	 * @param monthOfYear 从0开始的月份
	 */
	public void init(int year, int monthOfYear, int dayOfMonth,
			OnDateChangedListener onDateChangedListener) {
		// Date and wheels are set before the listener is stored, so the listener is not called for
		// this change.
		setDate(year, monthOfYear, dayOfMonth);
		updateSpinners();
		mOnDateChangedListener = onDateChangedListener;
	}

	/**
	 * 更新日期，通知监听者
	 */
	public void updateDate(int year, int month, int dayOfMonth) {
		// Compares the requested fields with the current ones before clamping; an identical date
		// neither redraws nor notifies.
		if (!isNewDate(year, month, dayOfMonth)) {
			return;
		}
		setDate(year, month, dayOfMonth);
		updateSpinners();
		notifyDateChanged();
	}

	public int getYear() {
		return mCurrentDate.get(Calendar.YEAR);
	}

	/**
	 * @return 从0开始的月份
	 */
	public int getMonth() {
		return mCurrentDate.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return mCurrentDate.get(Calendar.DAY_OF_MONTH);
	}

	private boolean parseDate(String date, Calendar outDate) {
		try {
			// Only ParseException is caught, and outDate changes only when parsing succeeds.
			outDate.setTime(mDateFormat.parse(date));
			return true;
		} catch (ParseException e) {
			Log.w(LOG_TAG, "Date: " + date + " not in format: " + DATE_FORMAT);
			return false;
		}
	}

	private boolean isNewDate(int year, int month, int dayOfMonth) {
		// Compares only year, month and day; time of day is ignored.
		return (mCurrentDate.get(Calendar.YEAR) != year
				|| mCurrentDate.get(Calendar.MONTH) != month
				|| mCurrentDate.get(Calendar.DAY_OF_MONTH) != dayOfMonth);
	}

	/**
	 * 设置日期，限制在最小、最大日期之间
	 */
	private void setDate(int year, int month, int dayOfMonth) {
		// set keeps the time of day already in mCurrentDate, and Calendar is lenient by default,
		// so day 32 rolls into the next month before the range check. The check compares full
		// instants: with the default maximum at midnight Dec 31 2100, that day at 10:00 is after
		// it and is clamped to midnight.
		mCurrentDate.set(year, month, dayOfMonth);
		if (mCurrentDate.before(mMinDate)) {
			mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
		} else if (mCurrentDate.after(mMaxDate)) {
			mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
		}
	}

	/**
	 * 按当前日期和范围更新三个滚轮：在最小/最大日期所在的年、月时，月、日的范围相应缩小
	 */
	private void updateSpinners() {
		// Returns early while the day wheel has not yet been assigned during construction.
		if (mDaySpinner == null) {
			return;
		}
		// Calendar.equals needs the exact same instant, as after a clamp to the bound. For any
		// other date the day and month wheels get full, wrapping ranges.
		if (mCurrentDate.equals(mMinDate)) {
			// With a minimum of Apr 10, days run 10 to 30 and months April to December, with no
			// wrapping.
			mDaySpinner.setMinValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
			mDaySpinner.setMaxValue(mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
			mDaySpinner.setWrapSelectorWheel(false);
			// Labels are dropped while the range changes and rebuilt after the branches from the
			// final range.
			mMonthSpinner.setDisplayedValues(null);
			mMonthSpinner.setMinValue(mCurrentDate.get(Calendar.MONTH));
			mMonthSpinner.setMaxValue(mCurrentDate.getActualMaximum(Calendar.MONTH));
			mMonthSpinner.setWrapSelectorWheel(false);
		} else if (mCurrentDate.equals(mMaxDate)) {
			// At the maximum, for example Dec 31, days and months run from the first up to the
			// current one.
			mDaySpinner.setMinValue(mCurrentDate.getActualMinimum(Calendar.DAY_OF_MONTH));
			mDaySpinner.setMaxValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
			mDaySpinner.setWrapSelectorWheel(false);
			mMonthSpinner.setDisplayedValues(null);
			mMonthSpinner.setMinValue(mCurrentDate.getActualMinimum(Calendar.MONTH));
			mMonthSpinner.setMaxValue(mCurrentDate.get(Calendar.MONTH));
			mMonthSpinner.setWrapSelectorWheel(false);
		} else {
			mDaySpinner.setMinValue(1);
			mDaySpinner.setMaxValue(mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
			mDaySpinner.setWrapSelectorWheel(true);
			mMonthSpinner.setDisplayedValues(null);
			mMonthSpinner.setMinValue(0);
			mMonthSpinner.setMaxValue(11);
			mMonthSpinner.setWrapSelectorWheel(true);
		}

		// The month labels follow the month spinner's current range.
		String[] displayedValues = new String[mMonthSpinner.getMaxValue() - mMonthSpinner.getMinValue() + 1];
		// For a month range 3..11 this copies mShortMonths[3..11], "4月" to "12月", so label 0
		// matches value 3, because NumberPicker indexes labels by value minus its minimum.
		System.arraycopy(mShortMonths, mMonthSpinner.getMinValue(), displayedValues, 0, displayedValues.length);
		mMonthSpinner.setDisplayedValues(displayedValues);

		// The year wheel always spans the full range and never wraps.
		mYearSpinner.setMinValue(mMinDate.get(Calendar.YEAR));
		mYearSpinner.setMaxValue(mMaxDate.get(Calendar.YEAR));
		mYearSpinner.setWrapSelectorWheel(false);

		// Values are set after the ranges so that setValue clamps against the new ones; setValue
		// does not call the value listener, so this cannot re-enter the wheel listener.
		mYearSpinner.setValue(mCurrentDate.get(Calendar.YEAR));
		mMonthSpinner.setValue(mCurrentDate.get(Calendar.MONTH));
		mDaySpinner.setValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
	}

	private void notifyDateChanged() {
		// The accessibility event is sent whether or not a listener is set.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		if (mOnDateChangedListener != null) {
			// The month passed on is zero-based, and the week label comes from the current date's
			// weekday.
			mOnDateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth(),
					TimeUtilz.getWeek(mCurrentDate));
		}
	}
}
