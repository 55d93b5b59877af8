/*
 * Runs the sign-up flow for an organized activity. A dialog asks for a phone number, prefilled
 * from preferences stored per user. On confirm, a non-blank number is posted together with the
 * access token and the activity id. A success reply saves the number, marks the data as joined,
 * refreshes MyOrganizeDetialActivity and opens a popup offering an invite and two shares. Calling
 * show(false) skips the dialog and opens the same popup with the "published" tip instead.
 */
package cn.melsarel.sns.activity.organize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionBasePopup;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionMsgSelectDialog;
import cn.melsarel.sns.activity.friend.InviteFriendActivity;
import cn.melsarel.sns.activity.login.ActionLoginWX;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.MD5;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActionTakeInOrgan {
	private Activity context;
	private SysApplication mSysApplication;
	private ActionMsgSelectDialog actionMsgSelectDialog;

	private EditText phoneEdit;
	private String phone;

	private Map<String, String> map;

	private String TAG = "TakeInOrganizeActivity";
	private int activityId;
	private OrganizeListData data;
	private TextView tipTx;
	private ActionBasePopup actionBasePopup;

	/**
	 * If data is null, activityId stays 0 and data stays null.
	 */
	public ActionTakeInOrgan(Activity context, OrganizeListData data) {
		if (data != null) {
			this.data = data;
			this.activityId = data.activityId;
		}
		this.context = context;
		actionMsgSelectDialog = new ActionMsgSelectDialog(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_take_in_organize, null);
		phoneEdit = (EditText) view
				.findViewById(R.id.take_in_organize_text_phone);

		mSysApplication = SysApplication.getInstance();
		actionMsgSelectDialog.setTitle("活动报名");
		actionMsgSelectDialog.setMsgView(view);
		// The phone is remembered under "userNum" plus the user id, so each account gets its own
		// prefilled number.
		String userNum = mSysApplication.getSpUtil().getPrefString(
				"userNum" + mSysApplication.getMyUserId(), "");
		if (userNum != null && !StringUtils.isBlank(userNum)) {
			phoneEdit.setText(userNum);
		}
		actionMsgSelectDialog.setLeftBtnClickDefault();
		actionMsgSelectDialog.setRightBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isDateFull()) {
					submitDate();
				}
			}
		});
	}

	public void show(boolean isTake) {
		if (actionMsgSelectDialog != null) {
			if (isTake) {
				actionMsgSelectDialog.showDialog();
				// The 100 ms delay gives the dialog time to be shown before the keyboard is
				// requested for it.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ActionCommon.showInput(context);
					}
				}, 100);
			} else {
				showShare(isTake);
			}
		}
	}

	public void dimiss() {
		if (actionMsgSelectDialog != null) {
			actionMsgSelectDialog.disMissDialog();
		}
	}

	/**
	 * Besides checking the number, this copies the field into phone, and both submitDate and the
	 * success handler read that copy, so it must run first.
	 */
	public boolean isDateFull() {
		boolean result = true;
		phone = phoneEdit.getText().toString();

		if (phone == null || StringUtils.isBlank(phone)) {
			result = false;
			mSysApplication.showTip("亲，请留下联络方式哦！");

		}
		return result;
	}

	public void submitDate() {
		// The map is reused across submits; each call overwrites the same three keys.
		if (map == null)
			map = new HashMap<String, String>();
		map.put("access_token", Href.getAccessToken());
		map.put("activityId", activityId + "");
		map.put("phone", phone);
		// The response handler is created on the calling thread, which is the click thread here,
		// so handleMessage runs there.
		SysApplication.httpHelper.getHtmlByThread(Href.getTakeIn(), map, true,
				"utf-8", new HttpResponceHandler(), 1);
	}

	class HttpResponceHandler extends Handler {

		public HttpResponceHandler(Looper looper) {
			super(looper);
		}

		public HttpResponceHandler() {
			super();
		}

		@Override
		public void handleMessage(final Message msg) {
			String res = (String) msg.obj;
			// The third argument is the fallback for a reply with no usable errcode. The else
			// branch checks for it and shows a generic retry tip in place of an errcode message.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			if (errcode == 0) {
				mSysApplication.getSpUtil().setPrefString(
						"userNum" + mSysApplication.getMyUserId(), phone);
				L.d(TAG, "返回数据：" + res);
				mSysApplication.showTip("提交成功");
				actionMsgSelectDialog.disMissDialog();
				// This changes the same OrganizeListData the constructor received, so the caller
				// sees hasJoin set to 1.
				data.hasJoin = 1;
				((MyOrganizeDetialActivity) context).updateView(data);
				showShare(true);

			} else {
				L.e(TAG, ErrcodeInfo.get(errcode));
				if (errcode != -11111111) {
					mSysApplication.showTip(ErrcodeInfo.get(errcode));
				} else {
					mSysApplication.showTip("操作失败，请重试");
				}
			}

		}
	}

	private void showShare(boolean isTake) {
		// The popup and its listeners are built once. Later calls only change the tip text and
		// show the popup again.
		if (actionBasePopup == null) {
			actionBasePopup = new ActionBasePopup(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_takein_sucess, null);
			actionBasePopup.initPoupWindowDefalut(view);
			actionBasePopup
					.getPopupWindow()
					.setWidth(
							context.getResources().getDimensionPixelOffset(
									R.dimen.organ_detial_popup_w));

			view.findViewById(R.id.take_in_success_close_img)
					.setOnClickListener(clickListener);
			view.findViewById(R.id.take_in_success_share_friend)
					.setOnClickListener(clickListener);
			view.findViewById(R.id.take_in_success_share_wcp)
					.setOnClickListener(clickListener);
			view.findViewById(R.id.take_in_success_share_wx)
					.setOnClickListener(clickListener);
			tipTx = (TextView) view.findViewById(R.id.take_in_success_tip);
		}

		if (isTake) {
			tipTx.setText("报名成功");
		} else {

			tipTx.setText("活动已发布");
		}
		actionBasePopup.showPopupWindowAndAddShadow(context.getWindow()
				.getDecorView(), Gravity.CENTER, 0, 0);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// The invite screen receives the activity id as the "activityId" extra.
			case R.id.take_in_success_share_wcp:{
				Intent intent=new Intent(context,InviteFriendActivity.class);
				intent.putExtra("activityId", activityId);
				context.startActivity(intent);
				break;
			}
			case R.id.take_in_success_share_wx:
				// One sharing helper is created lazily and shared by both share buttons. The two
				// calls differ only in the first boolean they pass.
				if (weixin == null) {
					weixin = new ActionLoginWX(context);
				}
				weixin.shareToWeixin(true, data.activityTitle, data.activityInfo,
						getBitmap(), HrefShare.getShareForActivity(activityId));

				break;
			case R.id.take_in_success_share_friend:
				if (weixin == null) {
					weixin = new ActionLoginWX(context);
				}
				weixin.shareToWeixin(false, data.activityTitle, data.activityInfo,
						getBitmap(), HrefShare.getShareForActivity(activityId));
				break;
			case R.id.take_in_success_close_img:
				if (actionBasePopup != null) {
					actionBasePopup.hidePopupWindow();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Looks for the theme image in the file helper's target directory under the MD5 of its image
	 * URL, decoded as a 150 by 150 thumbnail. A blank theme image, an exception or a null result
	 * falls back to the logo drawable.
	 */
	private Bitmap getBitmap() {
		Bitmap bm;
		if (!StringUtils.isBlank(data.themeImg)) {
			bm = null;
			L.d(TAG, "imgPath:" + data.themeImg);

			try {
				bm = PhotoUtil.getImageThumbnail(SysApplication.fileHelper
						.getTargetDir() + MD5.MD5Encode(Href.getImg(data.themeImg)),
						150, 150);
			} catch (Exception e) {

				e.printStackTrace();
			}
			if (bm == null) {
				L.d(TAG, "bm:null");
				bm = getDefaultBitmap();
			} else {
				L.d(TAG, "bm:!null");
			}
		} else {
			bm = getDefaultBitmap();
		}
		return bm;
	}

	private Bitmap getDefaultBitmap() {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo);
	}

	private ActionLoginWX weixin;
}
