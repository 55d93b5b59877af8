/*
 * Edits the optional limits of an activity: participant count, cost, age range and sign-up
 * deadline. Each label click records which limit is being edited in selMsgShowStatus and opens one
 * of three lazily built dialogs. The shared confirm listener reads that status to decide how to
 * check and store the input. Count and cost share one numeric EditText and dialog, and age uses a
 * range bar of 0 to 16. setTimeLimitData must supply the activity time's label and calendar before
 * a deadline is picked, because the deadline is compared against them. Getters return -1 or null
 * for unset limits, and ages are returned in months.
 */
package cn.melsarel.sns.action;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.rangebar.RangeSeekBar;
import cn.belvotra.widget.date.DateAndTimePickDialog;

import java.util.Calendar;

/**
 * 活动限制
 *
 */
public class ActionOrganMoreMsg {

	private Context context;
	/**
	 * Values for selMsgShowStatus; -1 means no limit has been opened yet.
	 */
	private final int NUMLIMIT = 0;
	private final int PRICELIMIT = 1;
	private final int AGELIMIT = 2;
	private final int TIMELIMIT = 3;
	
	private int selMsgShowStatus = -1;
	private TextView ageLimitShowTx , numLimitShowTx
	, priceLimitShowTx , timeLimitShowTx;
	/**
	 * Passed to the deadline picker as its start value and overwritten by every pick, including
	 * picks that are rejected.
	 */
	private Calendar timeLimitCal = Calendar.getInstance();
	private Calendar timeCal;
	private ActionMsgSelectDialog actionMsgEditDialog;
	private EditText numEditText;
	private LinearLayout.LayoutParams layoutParams;
	private ActionMsgSelectDialog actionAgeRangSelDialog;
	private RangeSeekBar<Integer> rangeSeekBar;
	private TextView timeText;
	
	/**
	 * -1 marks a limit that is unset; the getters return it as is.
	 */
	private int maxAge = -1;
	private int minAge = -1;
	private int numLimit = -1;
	private int priceLimit = -1;
	
	/**
	 * Created on the thread that builds this object and used only to delay showing the soft
	 * keyboard.
	 */
	private Handler handler = new Handler();

	public ActionOrganMoreMsg(Context context , View mComMsgView) {
		this.context = context;
		mComMsgView.findViewById(R.id.play_together_age_text).setOnClickListener(clickListener); 
		mComMsgView.findViewById(R.id.play_together_num_text).setOnClickListener(clickListener); 
		mComMsgView.findViewById(R.id.play_together_price_text).setOnClickListener(clickListener); 
		mComMsgView.findViewById(R.id.play_together_time_text).setOnClickListener(clickListener); 
		ageLimitShowTx = (TextView) mComMsgView.findViewById(R.id.play_together_age_text_show);
		numLimitShowTx = (TextView) mComMsgView.findViewById(R.id.play_together_num_text_show);
		priceLimitShowTx = (TextView) mComMsgView.findViewById(R.id.play_together_price_text_show);
		timeLimitShowTx = (TextView) mComMsgView.findViewById(R.id.play_together_time_text_show);
	}
	
	/**
	 * The calendar is kept by reference, so changes its owner makes later are seen when a deadline
	 * is compared.
	 */
	public void setTimeLimitData(TextView timeText , Calendar calendar) {
		this.timeText = timeText;
		this.timeCal = calendar;
	}
	
	private View.OnClickListener selMsgBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both dialogs are hidden on confirm, whichever one is showing.
			if(actionMsgEditDialog != null) {
				actionMsgEditDialog.hideDialog();
			}
			if(actionAgeRangSelDialog != null) {
				actionAgeRangSelDialog.hideDialog();
			}
			int p = -1;
			StringBuilder stringBuilder = null;
			switch (selMsgShowStatus) {
			case NUMLIMIT:
				// Blank input keeps the previous limit. A non-number becomes -1 and shows the tip.
				// Only values 1 to 9999 are stored, so "0" and "10000" are both rejected.
				if(!StringUtils.isBlank(numEditText.getText().toString())){
					try {
						p = Integer.parseInt(numEditText.getText().toString());
					} catch (NumberFormatException e) {
						p = -1;
					}
					if(p > 0 && p < 10000) {
						numLimitShowTx.setText( p + " 人");
						numLimit = p;
					} else {
						SysApplication.getInstance().showTip("请正确输入限制人数");
					}
				}
				break;
			case AGELIMIT:
				// If the bar was never moved and no ages were loaded, its current selection is
				// taken; otherwise the values already held are used.
				if(minAge < 0 || maxAge < 0) {
					minAge = rangeSeekBar.getSelectedMinValue();
					maxAge = rangeSeekBar.getSelectedMaxValue();
				}
				stringBuilder = new StringBuilder();
				// A minimum of 0 reads as "under N": 0 and 6 give "6岁以下", and 3 and 6 give "3-6岁".
				if(minAge == 0) {
					stringBuilder.append(maxAge);
					stringBuilder.append("岁以下");
				} else {
					stringBuilder.append(minAge);
					stringBuilder.append("-");
					stringBuilder.append(maxAge);
					stringBuilder.append("岁");
				}
				ageLimitShowTx.setText(stringBuilder.toString());
				break;
			case PRICELIMIT:
				if(!StringUtils.isBlank(numEditText.getText().toString())){
					try {
						p = Integer.parseInt(numEditText.getText().toString());
					} catch (NumberFormatException e) {
						p = -1;
					}
					// Same parsing as the count, with a range of 1 to 99999.
					if(p > 0 && p < 100000) {
						priceLimitShowTx.setText(p + " 元");
						priceLimit = p;
					} else {
						SysApplication.getInstance().showTip("请正确输入活动费用");
					}
				}
				break;
			// The deadline is stored by the picker's own callback, so confirm does nothing here.
			case TIMELIMIT:
				
				break;
			default:
				break;
			}
		}
	}; 
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play_together_age_text:
				selMsgShowStatus = AGELIMIT;
				showRangSeekDialog();
				break;
			case R.id.play_together_num_text:
				selMsgShowStatus = NUMLIMIT;
				showEditDialog("人数限制");
				break;
			case R.id.play_together_price_text:
				selMsgShowStatus = PRICELIMIT;
				showEditDialog("费用");
				break;
			case R.id.play_together_time_text:
				selMsgShowStatus = TIMELIMIT;
				showTimeTimiteDialog();
				break;
			default:
				break;
			}
		}

	}; 
	private DateAndTimePickDialog datePickDialog;
	private String date;
	private String time;
	
	@SuppressWarnings("deprecation")
	private void showTimeTimiteDialog() {
		if(datePickDialog == null && datePickDialog == null) {
			datePickDialog = new DateAndTimePickDialog(context , new DateAndTimePickDialog.IgetDate() {
				
				@Override
				public void getDate(int year, int mouth, int day, int hourOfDay, int minute) {
					// A pick is refused while the activity time label is blank. If no label was
					// supplied, the check is skipped.
					if(timeText != null && StringUtils.isBlank(timeText.getText().toString())) {
						SysApplication.getInstance().showTip("亲，请先输入活动时间!");
					} else {
						// The picked date and time of day are copied here for the before()
						// comparison.
						timeLimitCal.set(Calendar.YEAR, year);
						timeLimitCal.set(Calendar.MONTH, mouth);
						timeLimitCal.set(Calendar.DAY_OF_MONTH, day);
						timeLimitCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
						timeLimitCal.set(Calendar.MINUTE, minute);
						String pickDate = year + "-" + (mouth+1) + "-" + day +" ";
						String pickTime;
						if(minute < 10) {
							pickTime = hourOfDay +":0"+minute;
						} else {
							pickTime = hourOfDay +":"+minute;
						}
						// Only a deadline strictly before the activity time is stored; an equal or
						// later time shows the tip and leaves date and time unchanged.
						if(timeLimitCal.before(timeCal)) {
							date = pickDate;
							time = pickTime;
							timeLimitShowTx.setText(date + time);
						} else {
							SysApplication.getInstance().showTip("囧～截止时间在活动时间后啦");
						}
					}
				}
			} , "报名活动截止时间" , "确定" , "取消" , timeLimitCal);
			datePickDialog.setShowDate(false, true);
			Window window = datePickDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
		}
		datePickDialog.show();
	}
	
	/** 显示设置适用年龄的dialog*/
	private void showRangSeekDialog() {
		// The dialog and bar are built once. The bar's listener copies each movement into minAge
		// and maxAge, so confirm sees the live values, and it mirrors them in the title.
		if(actionAgeRangSelDialog == null) {
			actionAgeRangSelDialog = new ActionMsgSelectDialog(context);
			actionAgeRangSelDialog.setLeftBtnClickDefault().setRightBtnClick(selMsgBtnClickListener);
		}
		if(rangeSeekBar == null) {
			rangeSeekBar = new RangeSeekBar<Integer>(context);
			rangeSeekBar.setRangeValues(0, 16);
			actionAgeRangSelDialog.setTitle("适用年龄");
			rangeSeekBar.setLineColor(context.getResources().getColor(R.color.main_color));
			actionAgeRangSelDialog.setMsgView(rangeSeekBar);
			rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {   

	            @Override
	            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, 
	            		Integer minValue, Integer maxValue) {   
	                StringBuilder stringBuilder = new StringBuilder("适用年龄:");
	                minAge = minValue;
	                maxAge = maxValue;
					if(minValue == 0) {
						stringBuilder.append(maxValue);
						stringBuilder.append("岁以下");
					} else {
						stringBuilder.append(minValue);
						stringBuilder.append("-");
						stringBuilder.append(maxValue);
						stringBuilder.append("岁");
					}
					actionAgeRangSelDialog.setTitle(stringBuilder.toString());
	            }   
	        }); 
		}
		actionAgeRangSelDialog.showDialog();
	}
	
	/** 显示只有editText 的dialog**/
	private void showEditDialog(String msg) {
		// One dialog and one EditText serve both count and cost; only the title differs.
		if(actionMsgEditDialog == null) {
			actionMsgEditDialog = new ActionMsgSelectDialog(context);
			actionMsgEditDialog.setLeftBtnClickDefault().setRightBtnClick(selMsgBtnClickListener);
		}
		if(numEditText == null) {
			numEditText = new EditText(context);
			numEditText.setBackgroundResource(R.drawable.shape_dialog_msg_select_edite_back);
			numEditText.setTextColor(context.getResources().getColor(R.color.black_alpha_70));
			numEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if(layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int d = context.getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_5dp);
			layoutParams.setMargins(d * 5, d*2, d*5, d*2);
		}
		// Cleared on each open so a previous entry is not confirmed again by mistake.
		numEditText.setText("");
		numEditText.requestFocus();
		// Posted 100 ms ahead, so the keyboard request runs after the dialog is shown below.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ActionCommon.showInput(context);
			}
		}, 100);
		actionMsgEditDialog.setTitle(msg).setMsgView(numEditText, layoutParams).showDialog();
	}

	/**
	 * Ages are held in years and returned in months: 6 gives 72, and unset -1 gives -12.
	 */
	public int getMaxAge() {
		return maxAge * 12;
	}

	public int getMinAge() {
		return minAge * 12;
	}

	public int getPriceLimit() {
		return priceLimit;
	}

	public int getNumLimit() {
		return numLimit;
	}
	
	/**
	 * Appends seconds to the accepted pick: date "…-3-5 " and time "9:05" give "…-3-5 9:05:00".
	 * Returns null if no deadline was accepted.
	 */
	public String getTimeLimit() {
		if(StringUtils.isBlank(date) || StringUtils.isBlank(time)) {
			return null;
		}
		return date + time + ":00";
	}

	public void dissmiss() {
		if(actionAgeRangSelDialog != null) {
			actionAgeRangSelDialog.disMissDialog();
		}
		if(actionMsgEditDialog != null) {
			actionMsgEditDialog.disMissDialog();
		}
	}

	public void initData(OrganizeListData modifyOrganize) {
		// A count of zero or less shows "不限制" and leaves numLimit as it was.
		if(modifyOrganize.joinLimitNum > 0) {
			numLimit = modifyOrganize.joinLimitNum;
			numLimitShowTx.setText(modifyOrganize.joinLimitNum + "人");
		} else {
			numLimitShowTx.setText("不限制");
		}
		if(modifyOrganize.minAge < 0 && modifyOrganize.maxAge < 0) {
			ageLimitShowTx.setText("不限制");
		} else if(modifyOrganize.minAge <= 0 && modifyOrganize.maxAge <= 0){
			ageLimitShowTx.setText("不限制");
		} else {
			minAge = modifyOrganize.minAge / 12;
			maxAge = modifyOrganize.maxAge / 12;
			ageLimitShowTx.setText(Constant.getAge(modifyOrganize.minAge, modifyOrganize.maxAge));
		}
		if(modifyOrganize.activityCosts > 0) {
			// The cast drops any fraction, so 12.5 is stored as 12, while the label shows the
			// value before the cast.
			priceLimit = (int) modifyOrganize.activityCosts;
			priceLimitShowTx.setText(modifyOrganize.activityCosts + "/人");
		} else {
			priceLimitShowTx.setText("免费");
		}
	}
}
