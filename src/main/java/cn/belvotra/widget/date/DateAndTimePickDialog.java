/*
 * Shows a full-width dialog with no title bar that holds a DateAndTimePicker and returns the
 * chosen year, month, day, hour and minute. onCreate builds the views through initView, which
 * seeds the picker from the supplied Calendar, or from the current time, via initDatePicker. The
 * picker calls onDateChanged on every change, and that method rewrites the title and intro text
 * with getDate when setShowDate turned them on. The confirm button writes a year-month-day string
 * into the static date field, passes the values to the IgetDate callback and dismisses.
 */
package cn.belvotra.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.belvotra.util.NumberUtilz;
import cn.belvotra.util.TimeUtilz;
import cn.belvotra.widget.R;
import cn.belvotra.widget.date.datepicker.DateAndTimePicker;

import java.util.Calendar;

public class DateAndTimePickDialog extends Dialog implements
		View.OnClickListener, DateAndTimePicker.OnDateChangedListener {

	private static final String tag = DateAndTimePickDialog.class
			.getSimpleName();

	/**
	 * Shared by every instance of this class and written only on confirm, so it stays null until
	 * the first confirm.
	 */
	public static String date = null;
	private Button btn_cancel, btn_sure;
	DateAndTimePicker mDatePicker;
	private int year, monthOfYear, dayOfMonth, hour, minute;
	private TextView tvIntro;
	private TextView tvTitle;
	public IgetDate getdate;
	private Context mContext;
	private CharSequence title, positiveText, negativeText;
	/**
	 * Read in initView and on every onDateChanged, so a title flag set after show takes effect at
	 * the next date change.
	 */
	boolean isShowDateForTitle;
	boolean isShowDateForIntro;

	/**
	 * Starting date for the picker; initDatePicker replaces null with the current time.
	 */
	private Calendar mCalendar;

	public DateAndTimePickDialog(Context context, IgetDate getdate,
			CharSequence title, CharSequence positiveText,
			CharSequence negativeText) {
		super(context, R.style.dialog_full_width);
		this.getdate = getdate;
		this.mContext = context;
		this.title = title;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	public DateAndTimePickDialog(Context context, IgetDate getdate,
			CharSequence title, CharSequence positiveText,
			CharSequence negativeText, Calendar c) {
		super(context, R.style.dialog_full_width);
		this.getdate = getdate;
		this.mContext = context;
		this.title = title;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.mCalendar = c;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which is why it sits here rather than in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.date_and_time_main_layout);

		initView();
	}

	/**
	 * 显示日期字样
	 * 
	 * @param forTitle
	 *            是否显示在title上
	 * @param forIntro
	 *            是否显示在intro上
	 */
	public void setShowDate(boolean forTitle, boolean forIntro) {
		this.isShowDateForTitle = forTitle;
		this.isShowDateForIntro = forIntro;
		// Before onCreate the views do not exist yet, so only the flags are stored here and
		// initView applies them later.
		if (tvIntro != null) {// 已经实例化了
			if (forIntro)
				tvIntro.setVisibility(View.VISIBLE);
			else
				tvIntro.setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);

		tvIntro = (TextView) findViewById(R.id.tvIntro);
		if (isShowDateForIntro)
			tvIntro.setVisibility(View.VISIBLE);
		else
			tvIntro.setVisibility(View.GONE);

		btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
		// A null label leaves the button with the layout's own visibility, while a non-null label
		// forces it visible.
		if (positiveText != null) {
			btn_sure.setVisibility(View.VISIBLE);
			btn_sure.setText(positiveText);
		}

		btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);
		if (negativeText != null) {
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(negativeText);
		}

		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		// Runs last because it writes tvIntro, and the picker's first callback needs tvTitle and
		// tvIntro to be found already.
		initDatePicker(mCalendar);

	}

	/**
	 * Public so callers can reseed the picker, but it relies on the views that onCreate found.
	 */
	public void initDatePicker(Calendar c) {
		if (c == null)
			mCalendar = Calendar.getInstance();
		else
			mCalendar = c;
		year = mCalendar.get(Calendar.YEAR);
		monthOfYear = mCalendar.get(Calendar.MONTH);
		dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
		hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		minute = mCalendar.get(Calendar.MINUTE);

		// Writes the intro text even when isShowDateForIntro is false, in which case the view is
		// simply hidden.
		tvIntro.setText(getDate(year, monthOfYear, dayOfMonth, hour, minute,
				TimeUtilz.getWeek(mCalendar)));
		// 给mDatePicker设置回调
		mDatePicker = (DateAndTimePicker) findViewById(R.id.datePicker);
		// Passing this as the listener makes init call onDateChanged at once, so a title set to
		// show the date is replaced before the dialog is seen.
		mDatePicker.init(year, monthOfYear, dayOfMonth, hour, minute, this);
	}

	@Override
	public void onDateChanged(DateAndTimePicker view, int year, int month,
			int day, int hour, int minute, String week) {
		if (isShowDateForTitle || isShowDateForIntro) {
			String date = getDate(year, month, day, hour, minute, week);
			if (isShowDateForTitle)
				tvTitle.setText(date);
			if (isShowDateForIntro)
				tvIntro.setText(date);
		}

	}

	/**
	 * Builds year, then month plus one (Calendar months start at zero, so March arrives as 2 and
	 * is shown as 3), then day, the week string and hour:minute. Month, day, hour and minute each
	 * pass through NumberUtilz.getDoubleDigit, and nothing separates the week from the hour.
	 */
	public String getDate(int year, int month, int day, int hour, int minute,
			String week) {
		return new StringBuilder().append(year).append("年")
				.append(NumberUtilz.getDoubleDigit(month + 1)).append("月")
				.append(NumberUtilz.getDoubleDigit(day)).append("号")
				.append(week).append(NumberUtilz.getDoubleDigit(hour))
				.append(":").append(NumberUtilz.getDoubleDigit(minute))
				.toString();
	}

	public interface IgetDate {
		public void getDate(int year, int month, int day, int hour, int minute);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			dismiss();
		} else if (v == btn_sure) {
			// Month is the picker's zero-based value, so 5 March 2024 is stored as 2024-2-5, and
			// hour and minute are left out.
			date = new StringBuilder()
					.append(mDatePicker.getYear())
					.append("-")
					.append(mDatePicker.getMonth())
					.append("-")
					.append((mDatePicker.getDayOfMonth())).toString();
			// getdate must be non-null by the time confirm is tapped; it also receives the month
			// zero-based.
			getdate.getDate(mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth(), mDatePicker.getDayOfHour(),
					mDatePicker.getMinute());
			dismiss();
		}
	}

}
