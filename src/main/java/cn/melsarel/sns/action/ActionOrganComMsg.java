/*
 * Binds the time, place and visibility rows of an activity form and keeps the chosen values in
 * public fields for the caller to read. A click on the time row opens a date-time picker that
 * accepts only a future moment less than 92 whole days ahead. The place row starts a map screen
 * whose result must be passed back through onActivityResult with request code 1062, and setAddress
 * can fill the place by reverse geocoding instead. initData loads an existing activity for
 * editing. isDataFull checks the form before submit, showing a tip and returning false at the
 * first empty field.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.organizePublish.OrganizeMapActivity;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.switchbtn.SwitchButton;
import cn.belvotra.widget.date.DateAndTimePickDialog;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 活动的时间、地点、可见范围
 */
public class ActionOrganComMsg {

	private String TAG = "ActionOrganComMsg";
	private Context context;
	public Calendar calendar = Calendar.getInstance();
	public TextView timeText;	// 时间
	private TextView whereText;	// 地点
	SwitchButton switchButton;
	/**
	 * -1 means no coordinate has been set yet.
	 */
	public double latitude = -1;
	public double longitude = -1;
	// true 是公开
	public boolean isPublic = true;
	public String address;
	private LinearLayout publicWrap;
	private String  date;
	private String  time;

	/**
	 * The given view must contain all four ids. The switch starts checked to match the default of
	 * isPublic.
	 */
	public ActionOrganComMsg(Context context , View mComMsgView) {
		this.context = context;
		timeText = (TextView) mComMsgView.findViewById(R.id.play_together_edit_time);
		whereText = (TextView) mComMsgView.findViewById(R.id.play_together_edit_where);
		publicWrap = (LinearLayout) mComMsgView.findViewById(R.id.play_together_linear_public);
		switchButton = (SwitchButton) mComMsgView.findViewById(R.id.play_together_edit_public);
		timeText.setOnClickListener(clickListener); 
		publicWrap.setOnClickListener(clickListener); 
		whereText.setOnClickListener(clickListener); 
		switchButton.setChecked(true);
	}

	/**
	 * Any coordinate that is zero or negative returns at once and leaves all state unchanged.
	 * Otherwise the coordinates are stored right away, but the place label changes only later,
	 * when the geocode callback arrives.
	 */
	public void setAddress(double lat , double lon) {
		if(lat <= 0 || lon <= 0) {
			return ;
		}
		this.latitude = lat;
		this.longitude = lon;
		LatLonPoint llp = new LatLonPoint(this.latitude , this.longitude);
		ActionLocationGaoDe action = new ActionLocationGaoDe(context);
		action.getFromLocationAsyn(new GeocodeSearch.OnGeocodeSearchListener() {
			
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				
				String ad = null;
				// rCode 0 is taken as success, and a blank formatted address is ignored. In every
				// other case address and the label keep their previous values.
				if (rCode == 0) {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					ad = regeocodeAddress.getFormatAddress();
					if(StringUtils.isNoBlank(ad)){
						address = ad;
						whereText.setText(address);
					}
				}
			}
			
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				
			}
		}, llp);
	}

	/**
	 * activityTime is read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm" into time, so
	 * the time check in isDataFull passes. date stays unset. A publicType of 1 means public, and
	 * any other value means private.
	 */
	public void initData(OrganizeListData modifyOrganize) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date activityDate = new Date(modifyOrganize.activityTime);
		time = sdf.format(activityDate);
		calendar.setTime(activityDate);
		timeText.setText(time);
		whereText.setText(modifyOrganize.activityAddress);
		this.latitude = modifyOrganize.latitude;
		this.longitude = modifyOrganize.longitude;
		if(modifyOrganize.publicType == 1){
			isPublic = true;
			switchButton.setChecked(true);
		} else {
			isPublic = false;
			switchButton.setChecked(false);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.play_together_edit_time:		// 时间
				// The picker is built once and reused. calendar is moved forward one hour only on
				// this first open, before it is handed to the picker as its start value; for
				// example, 14:20 becomes 15:20.
				if(andTimePickDialog == null) {
					calendar.add(Calendar.HOUR_OF_DAY, 1);
					andTimePickDialog = new DateAndTimePickDialog(context , new DateAndTimePickDialog.IgetDate() {
						
						@Override
						public void getDate(int year, int mouth, int day, int hourOfDay, int minute) {
							Calendar picked = (Calendar) calendar.clone();
							picked.set(Calendar.YEAR, year);
							picked.set(Calendar.MONTH, mouth);
							picked.set(Calendar.DAY_OF_MONTH, day);
							picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
							picked.set(Calendar.MINUTE, minute);
							// Calendar months are zero-based, so the picker's mouth 0 is shown as
							// 1. Day and month are not zero-padded.
							String pickedDate = year + "-" + (mouth+1) + "-" + day +" ";
							String pickedTime;
							// Only minutes are padded, so hour 9 and minute 5 give "9:05".
							if(minute < 10) {
								pickedTime = hourOfDay +":0"+minute;
							} else {
								pickedTime = hourOfDay +":"+minute;
							}
							// The picked value is checked on a copy; calendar, date and time
							// change only when it is accepted.
							if(System.currentTimeMillis() > picked.getTimeInMillis()) {
								SysApplication.getInstance().showTip("请不要设置过去的时间!");
							} else {
								// Integer division truncates, so 91 days and 23 hours counts as 91
								// and is accepted, while 92 full days is rejected.
								long days = (picked.getTimeInMillis() - System.currentTimeMillis()) / (DateUtils.DAY_IN_MILLIS);
								if(days > 91) {
									SysApplication.getInstance().showTip("活动时间太远了，请输入3个月内的活动");
								} else {
									calendar.setTimeInMillis(picked.getTimeInMillis());
									date = pickedDate;
									time = pickedTime;
									timeText.setText(date + time);
								}
							}
						}
					} , "活动时间" , "确定" , "取消" , calendar);
					andTimePickDialog.setShowDate(false, true);
					Window window = andTimePickDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.mystyle);
				}
				andTimePickDialog.show();
				break;
			case R.id.play_together_linear_public:	// 开放
				switchButton.setChecked(!switchButton.isChecked());
				break;
			case R.id.play_together_edit_where:		// 地点
				intent = new Intent(context , OrganizeMapActivity.class);
				intent.putExtra("comeFrom", "EnsureOrganizeMsgActivity");
				((Activity)context).startActivityForResult(intent, 1062);
				break;
			default:
				break;
			}
		}
		
	};
	private DateAndTimePickDialog andTimePickDialog;

	/**
	 * Checks run in order: the label, then time, which is set only by an accepted pick or by
	 * initData, then the place.
	 */
	public boolean isDataFull() {
		if(timeText.getText().toString() == null || StringUtils.isBlank(timeText.getText().toString())) {
			SysApplication.getInstance().showTip("亲，请输入活动时间！");
			return false;
		}
		if(StringUtils.isBlank(time)) {
			SysApplication.getInstance().showTip("亲，请输入活动的具体时间！");
			return false;
		}
		// address is read back from the label, so whatever text the label shows is what gets
		// submitted.
		address = whereText.getText().toString();
		if(StringUtils.isBlank(address)) {
			SysApplication.getInstance().showTip("亲，请输入活动地址！");
			return false;
		}
		return true;
	}


	/**
	 * Only request 1062 with RESULT_OK is handled. The coordinates from the map are passed through
	 * ActionLocationGaoDe.gcj02ToWgs84, and the returned values replace them, so the fields and
	 * the log hold the converted pair.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		LatLng latLng = null;

		switch (requestCode) {
		case 1062:	// 地图选点返回
			if (resultCode == Activity.RESULT_OK) {
				address = data.getExtras().getString("address");
				latitude = data.getExtras().getDouble("latitude");
				longitude = data.getExtras().getDouble("longitude");
				latLng = ActionLocationGaoDe.gcj02ToWgs84(latitude, longitude);
				longitude = latLng.longitude;
				latitude = latLng.latitude;
				whereText.setText(address);
				L.d(TAG, "返回数据：activityAddress:" + address+"   latitude:" + latitude + "  longitude:" + longitude);
			}
			break;
		default:
			break;
		}
	}

}
