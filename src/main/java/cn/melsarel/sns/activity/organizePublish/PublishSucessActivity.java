/*
 * Shows the result after an activity has been published and offers to view it, share it through
 * ActionLoginWX (with the flag true or false) or invite friends. onCreate reads id, groupId,
 * title, content and img from the extras. A groupId other than -1 opens a confirm dialog that
 * posts a group invitation, and AddGroupHandler reports the reply. PlayTogetherActivity does not
 * send groupId, so its path skips that dialog. Shares use a 150x150 thumbnail of imgPath, or the
 * app logo if that cannot be loaded. finish deletes the file at a non-blank imgPath.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.friend.InviteFriendActivity;
import cn.melsarel.sns.activity.login.ActionLoginWX;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.HashMap;

/**
 * 发布活动成功
 * 
 */
public class PublishSucessActivity extends BaseActivity {
	private String TAG = "PublishSucessActivity";
	private ActionLoginWX weixin;
	// 活动信息参数

	private int id = -1;
	private int groupId = -1;
	private String title;
	private String content;
	private String imgPath;

	private final int handler_invateFriend = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_sucess);
		Bundle bundle = getIntent().getExtras();
		// Missing extras are replaced with an empty bundle so the -1 and null defaults below apply
		// instead of a crash.
		if (bundle == null)
			bundle = new Bundle();
		id = bundle.getInt("id", -1);
		groupId = bundle.getInt("groupId", -1);
		title = bundle.getString("title");
		content = bundle.getString("content");
		if (bundle.getString("img") != null) {
			imgPath = bundle.getString("img");
		}
		new ActionInitHeadMenu(this, "组织一起玩活动").setMentuLeft("首页",
				R.drawable.select_title_drawable_left, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setMentuRight("查看", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// id stays -1 when no "id" extra arrived, for example when the publish reply
				// lacked one, so a tip is shown instead of opening the detail screen.
				if (id != -1) {
					Intent intent = new Intent(PublishSucessActivity.this,
							MyOrganizeDetialActivity.class);
					intent.putExtra("activityId", id);
					intent.putExtra("comeFrom", 4);
					startActivity(intent);
				} else {
					showTip("数据出错，请到活动页查看！");
				}

			}
		});
		if (groupId != -1) {
			getDialog();
		}
	}

	/** 分享按钮点击监听 */
	public void shareListener(View v) {
		switch (v.getId()) {
		case R.id.publish_sucess_text_invite_weixin:
			// One ActionLoginWX is created on first use and shared by both share buttons.
			if (weixin == null)
				weixin = new ActionLoginWX(this);
			Bitmap bm1 = getBitmap();
			weixin.shareToWeixin(true, title, content, bm1,
					HrefShare.getShareForActivity(id));
			break;
		case R.id.publish_sucess_text_invite_msg:
			if (weixin == null)
				weixin = new ActionLoginWX(this);
			Bitmap bm2 = getBitmap();
			weixin.shareToWeixin(false, title, content, bm2,
					HrefShare.getShareForActivity(id));
			break;
		case R.id.publish_sucess_text_invite_friend:
			Intent intent = new Intent(PublishSucessActivity.this,
					InviteFriendActivity.class);
			intent.putExtra("activityId", id);
			startActivity(intent);
			break;
		}
	}

	private Bitmap getBitmap() {
		Bitmap bm = null;
		L.d(TAG, "imgPath:" + imgPath);
		// Any thumbnail failure is caught, and a null result falls through to the logo, so a
		// bitmap is always passed to the share call.
		if (imgPath != null && StringUtils.isNoBlank(imgPath)) {
			try {
				bm = PhotoUtil.getImageThumbnail(imgPath, 150, 150);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bm == null) {
			L.d(TAG, "bm:null");
			bm = getDefaultBitmap();
		}
		return bm;
	}

	private void getDialog() {
		String groupName = mSysApplication.getGroupDB().getGroupName(groupId,
				mSysApplication.getMyUserId());
		String message = null;
		// If the group name is null or blank, message stays null and the dialog shows only its
		// title.
		if (groupName != null && !StringUtils.isBlank(groupName))
			message = "是否向群组：" + groupName + " 发送邀请？";
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("发送邀请")
				.setMessage(message)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								HashMap<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("access_token",
										Href.getAccessToken());
								// The array-style key carries a single group id.
								dataMap.put("groupId[]", groupId + "");
								dataMap.put("activityId", id + "");
								SysApplication.httpHelper.getHtmlByThread(
										Href.getInvateFriend(), dataMap, true,
										"utf-8", new AddGroupHandler(),
										handler_invateFriend);
							}
						})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	class AddGroupHandler extends Handler {
		public AddGroupHandler() {
		}

		public AddGroupHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String res = (String) msg.obj;
			// -11111111 is the fallback for an unreadable errcode and leads to the generic retry
			// tip.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			switch (msg.what) {
			case handler_invateFriend:
				L.d(TAG, "邀请返回数据msg:" + res);
				if (errcode == 0) {
					showTip("已发送邀请");
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111)
						showTip(ErrcodeInfo.get(errcode));
					else
						showTip("操作失败，请重试");
				}
				break;
			}
		}
	}

	private Bitmap getDefaultBitmap() {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService page tracking must be paired between onResume and onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void finish() {
		// Every finish, including the header's left button, deletes the image file. A share after
		// this point would fall back to the logo.
		if (!StringUtils.isBlank(imgPath)) {
			File file = new File(imgPath);
			L.d(TAG, "删除文件（上传缓存）：path:" + imgPath);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
		super.finish();
	}

}
