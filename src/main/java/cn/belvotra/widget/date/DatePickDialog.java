/*
 * Shows a full-width dialog with no title bar that holds a DatePicker and returns the chosen year,
 * month and day. onCreate builds the views in initView, which seeds the picker from the supplied
 * Calendar, or from the current time, through initDatePicker. Each change reported to
 * onDateChanged is pushed back into the picker and, if setShowDate allowed it, written into the
 * title and intro with getDate. Confirm stores a year-month-day string in the static date field,
 * calls the IgetDate callback and dismisses. The picker's date is saved into the dialog's state
 * Bundle and restored from it.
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
import cn.belvotra.widget.date.datepicker.DatePicker;

import java.util.Calendar;

/**
 * 日期选择框
 */
public class DatePickDialog extends Dialog implements View.OnClickListener,
		DatePicker.OnDateChangedListener {

	private static final String tag = DatePickDialog.class.getSimpleName();

	/**
	 * Shared by every instance of this class and set only on confirm; it stays null until then.
	 */
	public static String date = null;
	private Button btn_cancel, btn_sure;
	DatePicker mDatePicker;
	private int year, monthOfYear, dayOfMonth;
	private TextView tvIntro;
	private TextView tvTitle;
	public IgetDate getdate;
	private Context mContext;
	private CharSequence title, positiveText, negativeText;
	boolean isShowDateForTitle;
	boolean isShowDateForIntro;

	/**
	 * Starting date for the picker; initDatePicker replaces null with the current time.
	 */
	private Calendar mCalendar;

	public DatePickDialog(Context context, IgetDate getdate,
			CharSequence title, CharSequence positiveText,
			CharSequence negativeText) {
		super(context, R.style.dialog_full_width);
		this.getdate = getdate;
		this.mContext = context;
		this.title = title;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	public DatePickDialog(Context context, IgetDate getdate,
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

		// Must come before setContentView, so it is placed ahead of it here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.date_main_layout);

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
		// Before onCreate the views do not exist, so only the flags are kept and initView applies
		// them.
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
		// A null label keeps the button's layout visibility, while a non-null one forces it
		// visible.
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

		// Called last because it fills tvIntro and registers this dialog with the picker, whose
		// callback uses views found above.
		initDatePicker(mCalendar);

	}

	/**
	 * Depends on onCreate having run, since it writes tvIntro and looks up the picker view.
	 */
	public void initDatePicker(Calendar c) {
		if (c == null)
			mCalendar = Calendar.getInstance();
		else
			mCalendar = c;
		year = mCalendar.get(Calendar.YEAR);
		monthOfYear = mCalendar.get(Calendar.MONTH);
		dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);

		// The intro text is set even when it is hidden.
		tvIntro.setText(getDate(year, monthOfYear, dayOfMonth,
				TimeUtilz.getWeek(mCalendar)));
		// 给mDatePicker设置回调
		mDatePicker = (DatePicker) findViewById(R.id.datePicker);
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day,
			String week) {
		// Hands the reported date back to the picker together with this dialog as listener, before
		// the labels are rewritten.
		mDatePicker.init(year, month, day, this);
		if (isShowDateForTitle || isShowDateForIntro) {
			String date = getDate(year, month, day, week);
			if (isShowDateForTitle)
				tvTitle.setText(date);
			if (isShowDateForIntro)
				tvIntro.setText(date);
		}

	}

	/**
	 * Output is year, month plus one (Calendar month 2 is shown as March), day and the week
	 * string. Month and day go through NumberUtilz.getDoubleDigit, and each part is followed by
	 * its own marker character.
	 */
	public String getDate(int year, int month, int day, String week) {
		return new StringBuilder().append(year).append("年")
				.append(NumberUtilz.getDoubleDigit(month + 1)).append("月")
				.append(NumberUtilz.getDoubleDigit(day)).append("号")
				.append(week).toString();
	}

	public interface IgetDate {
		public void getDate(int year, int month, int day);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			dismiss();
		} else if (v == btn_sure) {
			// Month stays zero-based here, so 5 March 2024 is written as 2024-2-5.
			date = new StringBuilder()
					.append(mDatePicker.getYear())
					.append("-")
					.append(mDatePicker.getMonth())
					.append("-")
					.append((mDatePicker.getDayOfMonth())).toString();
			// getdate must be non-null when confirm is tapped.
			getdate.getDate(mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
			dismiss();
		}
	}

	/**
	 * Bundle keys for the three picker values kept across recreation.
	 */
	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";

	private boolean mTitleNeedsUpdate = true;

	/**
	 * Adds the picker's year, zero-based month and day to the Dialog's own state. mDatePicker is
	 * set only once initDatePicker has run in onCreate.
	 */
	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(YEAR, mDatePicker.getYear());
		state.putInt(MONTH, mDatePicker.getMonth());
		state.putInt(DAY, mDatePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 for a missing key.
		int year = savedInstanceState.getInt(YEAR);
		int month = savedInstanceState.getInt(MONTH);
		int day = savedInstanceState.getInt(DAY);
		// Re-initialising also re-registers this dialog as listener, so the labels follow the
		// restored date.
		mDatePicker.init(year, month, day, this);
	}
}
