/*
 * Combines three NumberPickers into a date-and-time selector accurate to the minute, backed by a
 * single Calendar, mCurrentDate. The day wheel lists 90 consecutive days, the hour wheel runs 0 to
 * 23 and the minute wheel 0 to 59. init sets the Calendar, and updateSpinners rebuilds the day
 * list starting from that date and positions the wheels. notifyDateChanged then reports the full
 * value, with a week string, to the registered listener. Turning a wheel edits the matching
 * Calendar fields through one shared listener and notifies again, while the day list stays
 * anchored at the date of the last init.
 */
package cn.belvotra.widget.date.datepicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.belvotra.util.TimeUtilz;
import cn.belvotra.widget.R;
import cn.belvotra.widget.date.numberpicker.NumberPicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 此类用于设置日期、时间的功能，带动画组件。精确到分钟
 * 
 */

@TargetApi(16)
public class DateAndTimePicker extends FrameLayout {

	private static final boolean DEFAULT_ENABLED_STATE = true;

	private final LinearLayout mSpinners;
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;
	private final NumberPicker mYearSpinner;

	/**
	 * Parses the yyyy年MM月dd日 prefix of a dataArrays entry back into year, month and day; each
	 * picker has its own formatter and calendar.
	 */
	private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT,
			Locale.getDefault());
	private static final String DATE_FORMAT = "yyyy年MM月dd日";
	/**
	 * Holds the selected value; every getter reads it and every wheel change writes it.
	 */
	private Calendar mCurrentDate;

	private boolean mIsEnabled = DEFAULT_ENABLED_STATE;

	private OnDateChangedListener mOnDateChangedListener;

	private static final String LOG_TAG = DateAndTimePicker.class
			.getSimpleName();

	public interface OnDateChangedListener {
		public void onDateChanged(DateAndTimePicker view, int year,
				int monthOfYear, int dayOfMonth, int hour, int minute,
				String week);
	}

	public DateAndTimePicker(Context context) {
		this(context, null);
	}

	public DateAndTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.datePickerStyle);
	}

	public DateAndTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mCurrentDate = Calendar.getInstance();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_and_time_picker_layout, this, true);

		// One listener serves all three wheels and tells them apart by identity; any other picker
		// throws IllegalArgumentException.
		NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker == mMinuteSpinner) {
					mCurrentDate.set(Calendar.MINUTE, newVal);
				} else if (picker == mHourSpinner) {
					mCurrentDate.set(Calendar.HOUR_OF_DAY, newVal);
				} else if (picker == mYearSpinner) {
					try {
						// parse reads from the start of the string and stops after the day marker,
						// so the week suffix is ignored. The parsed fields land in the formatter's
						// own calendar, which is read back below, and hour and minute are left
						// untouched.
						mDateFormat.parse(dataArrays[newVal]);
						Calendar c = mDateFormat.getCalendar();
						mCurrentDate.set(Calendar.YEAR, c.get(Calendar.YEAR));
						mCurrentDate.set(Calendar.MONTH,
								c.get(Calendar.MONTH));
						mCurrentDate.set(Calendar.DAY_OF_MONTH,
								c.get(Calendar.DAY_OF_MONTH));
					} catch (ParseException e) {
						// If parsing fails the date stays unchanged, but the listener is still
						// notified.
						e.printStackTrace();
					}

				} else {
					throw new IllegalArgumentException();
				}
				notifyDateChanged();
			}

		};

		// minute, placed in the layout's day slot
		mMinuteSpinner = (NumberPicker) findViewById(R.id.day);

		EditText input = (EditText) mMinuteSpinner
				.findViewById(R.id.np__numberpicker_input);
		// The text field is made non-focusable so the minute changes only by scrolling, not by
		// typing.
		input.setFocusable(false);

		mMinuteSpinner.setOnValueChangedListener(onChangeListener);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);

		// hour, placed in the layout's month slot
		mHourSpinner = (NumberPicker) findViewById(R.id.month);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setMaxValue(23);
		mHourSpinner.setOnValueChangedListener(onChangeListener);
		mHourSpinner.findViewById(R.id.np__numberpicker_input)
				.setFocusable(false);

		// date (90 days from the current one), placed in the layout's year slot
		mYearSpinner = (NumberPicker) findViewById(R.id.year);
		// Indices up to 89 map onto the 90 entries of dataArrays and dataArrays_show.
		mYearSpinner.setMaxValue(89);
		mYearSpinner.setOnValueChangedListener(onChangeListener);
		mYearSpinner.findViewById(R.id.np__numberpicker_input)
				.setFocusable(false);
		mSpinners = (LinearLayout) findViewById(R.id.pickers);

		// initialize to current date
		mCurrentDate.setTimeInMillis(System.currentTimeMillis());
		// No listener is registered yet, so this fills the wheels and sends only the accessibility
		// event.
		init(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
				mCurrentDate.get(Calendar.DAY_OF_MONTH),
				mCurrentDate.get(Calendar.HOUR_OF_DAY),
				mCurrentDate.get(Calendar.MINUTE), null);

		// Only raises the AUTO default and leaves an explicit accessibility setting untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}

	public void setWidth(int width) {
		// Edits the existing params in place without requesting a layout, so the width applies on
		// the next layout pass.
		mSpinners.getLayoutParams().width = width;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Returns early on a repeated value, so the three wheels are touched only when the state
		// really changes.
		if (mIsEnabled == enabled) {
			return;
		}
		super.setEnabled(enabled);
		mHourSpinner.setEnabled(enabled);
		mMinuteSpinner.setEnabled(enabled);
		mYearSpinner.setEnabled(enabled);
		mIsEnabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Gets whether the spinners are shown.
	 * 
	 * @return True if the spinners are shown.
	 */
	public boolean getSpinnersShown() {
		return mSpinners.isShown();
	}

	/**
	 * Sets whether the spinners are shown.
	 * 
	 * @param shown
	 *            Whether to show the spinners.
	 */
	public void setSpinnersShown(boolean shown) {
		mSpinners.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * Initialize the state. If the provided values designate an inconsistent
	 * date the values are normalized before updating the spinners.
	 * 
	 * @param year
	 *            The initial year.
	 * @param monthOfYear
	 *            The initial month <strong>starting from zero</strong>.
	 * @param dayOfMonth
	 *            The initial day of the month.
	 * @param hour
	 *            The initial hour
	 * @param minute
	 *            The initial minute
	 * @param onDateChangedListener
	 *            How user is notified date is changed by user, can be null.
	 */

	public void init(int year, int monthOfYear, int dayOfMonth, int hour,
			int minute, OnDateChangedListener onDateChangedListener) {
		// Seconds are zeroed but milliseconds keep their old value. A lenient Calendar rolls
		// overflow forward, so day 32 of January becomes 1 February.
		mCurrentDate.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
		updateSpinners();
		// A null listener keeps the one already registered rather than clearing it.
		if (null != onDateChangedListener) {
			mOnDateChangedListener = onDateChangedListener;
		}
		// Notifies even when nothing changed, which is how a listener gets its first value.
		notifyDateChanged();
	}

	private void updateSpinners() {

		// Rebuilds both arrays from mCurrentDate, so index 0 is always the date just set, and the
		// wheel is reset to it.
		getDataArrays(mCurrentDate);
		mYearSpinner.setDisplayedValues(dataArrays_show);
		mYearSpinner.setValue(0);
		// With wrapping off, the wheel stops at the first and at the 90th day.
		mYearSpinner.setWrapSelectorWheel(false);

		mHourSpinner.setValue(mCurrentDate.get(Calendar.HOUR_OF_DAY));
		mMinuteSpinner.setValue(mCurrentDate.get(Calendar.MINUTE));

	}

	public int getYear() {
		return mCurrentDate.get(Calendar.YEAR);
	}

	/**
	 * @return The selected month.
	 */
	public int getMonth() {
		return mCurrentDate.get(Calendar.MONTH);
	}

	/**
	 * @return The selected day of month.
	 */
	public int getDayOfMonth() {
		return mCurrentDate.get(Calendar.DAY_OF_MONTH);
	}

	public int getDayOfHour() {
		return mCurrentDate.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return mCurrentDate.get(Calendar.MINUTE);
	}

	/**
	 * Sent before the listener runs, on every change including init.
	 */
	private void notifyDateChanged() {
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		if (mOnDateChangedListener != null) {

			mOnDateChangedListener.onDateChanged(this, getYear(), getMonth(),
					getDayOfMonth(), getDayOfHour(), getMinute(),
					TimeUtilz.getWeek(mCurrentDate));
		}
	}

	/**
	 * Labels shown on the day wheel: month, day and week string, with no year.
	 */
	private String[] dataArrays_show = new String[90];
	/**
	 * The same entries with the year put in front, parsed back by the wheel listener.
	 */
	private String[] dataArrays = new String[90];

	/**
	 * Fills both arrays from c's instant in steps of 86,400,000 ms (24 hours), reusing one
	 * Calendar. For 5 March 2024, index 0 shows 3月5日 plus the week string and stores 2024年3月5日
	 * plus the week, and index 1 is 6 March. A null c leaves the arrays as they were.
	 */
	private void getDataArrays(Calendar c) {
		if (c == null) {
			return;
		}
		long time = c.getTimeInMillis();
		long dayTime = 1000 * 60 * 60 * 24;
		Calendar cc = Calendar.getInstance();
		for (int i = 0; i < 90; i++) {
			cc.setTimeInMillis(time);
			StringBuilder sb_show = new StringBuilder();
			sb_show.append(cc.get(Calendar.MONTH) + 1).append("月")
					.append(cc.get(Calendar.DAY_OF_MONTH)).append("日")
					.append(TimeUtilz.getWeek(cc));
			String data_show = sb_show.toString();
			dataArrays_show[i] = data_show;
			// Inserting the year at 0 and then 年 at offset 4 assumes a four-digit year: 3月5日
			// becomes 20243月5日 and then 2024年3月5日.
			sb_show.insert(0, cc.get(Calendar.YEAR));
			sb_show.insert(4, "年");
			String data = sb_show.toString();
			dataArrays[i] = data;
			time = time + dayTime;
		}
	}
}
