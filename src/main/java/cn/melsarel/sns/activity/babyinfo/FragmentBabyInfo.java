/*
 * Collects a baby's nickname, birthday and sex on the first wizard page and sends them as an add
 * request or, once an id is known, an alter request. The name is typed into a reusable dialog, and
 * the birthday is picked in a date dialog that writes into the Calendar c and the birthday label;
 * sex comes from the two radio buttons. submit checks the fields, queues the request and returns
 * at once; MyHandler later reads errcode and, on success, stores the returned id in babyId, which
 * the tag pages read through BabyActivity. Until that reply arrives, babyId stays -1.
 */
package cn.melsarel.sns.activity.babyinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMsgSelectDialog;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.belvotra.widget.date.DatePickDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FragmentBabyInfo extends XFragment {

	/** 当前界面显示在Activity中View */
	private View parentView;
	ActionInitHeadMenu actionInitHeadMenu;
	private TextView nameTV;
	private TextView birthdayTV;
	private RadioButton sexMan;
	private RadioButton sexWoman;
	private View wrap_name;
	private View wrap_birthday;
	private DatePickDialog datePickDialog;
	private Calendar c = null;
	private Calendar calendar_now;
	protected ActionMsgSelectDialog actionMsgSelectDialog;
	private EditText nameEdit;
	TextView tipView;
	View sureBtn;
	/**
	 * -1 means no baby has been created yet; any value of 0 or below makes submit send an add
	 * request instead of an alter request.
	 */
	int babyId = -1;
	/**
	 * Set on the first successful reply and not read or reset in this class.
	 */
	boolean submitSuccess = false;
	Handler handler = new MyHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.onCreateView(TAG, "start(PlayFragment)");
		if (parentView != null) {
			// 复用已创建的View，先从旧的父布局中移除
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		} else if (parentView == null) {
			parentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.activity_baby_info, null);
			actionInitHeadMenu = new ActionInitHeadMenu(getActivity(),
					parentView, "宝宝年龄").setMentuRightNone().setMentuLeftNone();
			tipView = (TextView) parentView
					.findViewById(R.id.activity_baby_impression_tip);
			tipView.setText(R.string.baby_tip_input);
			nameTV = (TextView) parentView.findViewById(R.id.babyinfo_name);
			birthdayTV = (TextView) parentView
					.findViewById(R.id.babyinfo_birthday);
			sexMan = (RadioButton) parentView
					.findViewById(R.id.babyinfo_sex_man);
			sexWoman = (RadioButton) parentView
					.findViewById(R.id.babyinfo_sex_woman);

			wrap_name = parentView.findViewById(R.id.babyinfo_wrap_name);
			wrap_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The edit field and its dialog are built once and reused; only the text is
					// cleared on each opening.
					if (nameEdit == null) {
						nameEdit = new EditText(getActivity());
						nameEdit.setBackgroundResource(R.drawable.shape_dialog_msg_select_edite_back);
						nameEdit.setTextColor(getResources().getColor(
								R.color.black_alpha_70));
						nameEdit.setHintTextColor(getResources().getColor(
								R.color.gray1));
						nameEdit.setHint("请完善");
					}
					nameEdit.setText("");
					if (actionMsgSelectDialog == null) {
						actionMsgSelectDialog = new ActionMsgSelectDialog(
								getActivity());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						int tMargin = getResources()
								.getDimensionPixelOffset(
										R.dimen.margin_or_pad_5dp);
						// Using tMargin as the unit, the side margins are five units, the top two
						// units and the bottom one unit.
						layoutParams.setMargins(tMargin * 5, tMargin * 2,
								tMargin * 5, tMargin);

						actionMsgSelectDialog.setLeftBtnClickDefault()
								.setTitle("设置名字")
								.setMsgView(nameEdit, layoutParams)
								.setRightBtnClick(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										String msg = nameEdit.getText()
												.toString();

										// A blank entry closes the dialog but keeps the previous
										// name.
										if (!StringUtils.isBlank(msg)) {
											nameTV.setText(msg);
										}
										actionMsgSelectDialog.hideDialog();

									}
								});
					}

					actionMsgSelectDialog.showDialog();
					Handler handler = new Handler();
					// Focus and the soft keyboard are requested 100 ms after the dialog is shown,
					// on a handler created in this click on the main thread.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							nameEdit.requestFocus();
							new ActionCommon(getActivity());
							ActionCommon.showInput(getActivity());
						}
					}, 100);

				}
			});

			// c starts at the current time and is handed to the picker as its initial date; only a
			// picked date fills the birthday label, which submit requires.
			c = Calendar.getInstance();
			wrap_birthday = parentView.findViewById(R.id.babyinfo_wrap_birthday);
			wrap_birthday.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (datePickDialog == null) {
						datePickDialog = new DatePickDialog(getActivity(),
								new DatePickDialog.IgetDate() {

									@Override
									public void getDate(int year, int month,
											int day) {
										c.set(Calendar.YEAR, year);
										c.set(Calendar.MONTH, month);
										c.set(Calendar.DAY_OF_MONTH, day);
										// Calendar months count from 0, so one is added for
										// display: a date passed as month 2, day 9 shows as
										// "year-3-9".
										birthdayTV.setText(year + "-"
												+ (month + 1) + "-" + day);

									}
								}, "出生日期", "确定", "取消", c);

						// 设置Diaolog从屏幕底部网上偏移
						Window window = datePickDialog.getWindow();
						window.setGravity(Gravity.BOTTOM);
						window.setWindowAnimations(R.style.mystyle);

					}
					datePickDialog.show();
				}
			});
		}
		L.onCreateView(TAG, "end");
		return parentView;
	}

	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void onWatchForFirst() {
		L.d("onWatchForFirst");

	}

	@Override
	public void selectByUserClick() {

	}

	public int getBabyId() {
		return babyId;
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 121:
				if (msg.obj != null) {
					String res = (String) msg.obj;
					int errcode = JSONUtils.getInt(res, "errcode", -11111111);
					if (errcode == 0) {
						submitSuccess = true;
						// Only the first success stores an id, and later alter replies keep it; a
						// reply without an id leaves -1, so the baby still counts as not created.
						if (babyId <= 0) {
							babyId = JSONUtils.getInt(res, "id", -1);
						}
					}
				}
				break;
			}
		}
	}

	public boolean submit() {
		boolean isOk = true;
		// The checks run name, birthday, then birth year, and only the first failure is shown as a
		// tip.
		if (StringUtils.isBlank(nameTV.getText().toString())) {
			SysApplication.getInstance().showTip(R.string.baby_input_error_name);
			isOk = false;
		} else if (StringUtils.isBlank(birthdayTV.getText().toString())) {
			SysApplication.getInstance().showTip(R.string.baby_input_error_birthday);
			isOk = false;
		} else {

			Map<String, String> params = new HashMap<String, String>();
			params.put("nickName", nameTV.getText().toString());
			// The current time is read once and cached, so the year limits stay fixed for the life
			// of the fragment.
			if (calendar_now == null) {
				calendar_now = Calendar.getInstance();
			}
			int year_limit = calendar_now.get(Calendar.YEAR);
			// For a cached year Y, accepted birth years run from Y-18 to Y+1; a birth year of Y+2
			// is rejected as unborn and Y-19 as too old.
			if (c.get(Calendar.YEAR) > year_limit + 1) {
				SysApplication.getInstance().showTip(
						R.string.baby_input_error_birthday_unborn);
				isOk = false;
			} else if (c.get(Calendar.YEAR) < year_limit - 18) {
				SysApplication.getInstance().showTip(
						R.string.baby_input_error_birthday_beyond);
				isOk = false;
			} else {
				// The label text, year-month-day with unpadded numbers, is sent as the birthday,
				// not the Calendar value.
				params.put("birthday", birthdayTV.getText().toString());
				if (sexMan.isChecked()) {
					params.put("sex", String.valueOf(1));
				} else {
					// Anything other than sexMan being checked, including neither button being
					// checked, is sent as 2.
					params.put("sex", String.valueOf(2));
				}
				String[] upLoadFile = null;
				String url_a = "";
				// Until a reply sets babyId, every call sends an add request; after that, calls
				// send an alter request carrying babyId.
				if (babyId <= 0) {
					url_a = Href.getAddBaby();
				} else {
					params.put("babyId", String.valueOf(babyId));
					url_a = Href.getAlterBaby();
				}
				params.put("access_token", Href.getAccessToken());
				// No files are uploaded, and the reply comes back to handler under what 121.
				SysApplication.httpHelper.getHtmlAndUploadByThread(url_a,
						params, upLoadFile, true, "utf-8", handler, 121);

			}

		}
		// true only means the request was queued, not that the server accepted it.
		return isOk;
	}

}
