/*
 * Builds the header banner of a talent's profile: it inflates a layout, wires its click handlers,
 * fills the views from a TalentData and follows or unfollows the talent over HTTP. The data comes
 * from the constructor or, when absent, from the talent database lookup, which can deliver it
 * later as message 1030 to the inner Handler; that message stores the object and reruns
 * loadTalentDataToView. Follow and unfollow replies arrive as messages 1034 and 1035 on the same
 * Handler, which parses errcode, updates isAttention, the local database and a broadcast, then
 * refreshes the button. The attention ViewSwitcher flips once when a request is sent and once when
 * its reply is handled.
 */
package cn.melsarel.sns.activity.talent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionShowConfirmDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.vo.TalentData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Both constructors inflate and wire the views at once; names, counts and the head image appear
 * only after loadTalentDataToView runs.
 */
public class ActionTalentBanner {

	public final String TAG = "ActionTalentBanner";
	private BaseActivity activity;
	public View bannerLayout;

	private RemoteImageView headImage;// 头像
	private TextView nameText;// 昵称
	private TextView fanNumText;// 粉丝
	private TextView attentionText;// 关注
	private ViewSwitcher attentionSwitcher;// 关注转圈
	private TextView signInfoText;// 个性签名

	private int talentId;
	private TalentData talentData;
	/**
	 * Mirrors the follow state last loaded or confirmed by the server; it decides whether a tap
	 * follows directly or asks before unfollowing.
	 */
	private boolean isAttention = false;
	/**
	 * Created lazily by getActionCommon and reused for the loading and confirm dialogs.
	 */
	private ActionCommon actionCommon;

	/**
	 * Without TalentData, loadTalentDataToView looks the talent up by this id.
	 */
	public ActionTalentBanner(BaseActivity activity, int _talentId) {
		this.activity = activity;
		this.talentId = _talentId;
		intiView();
	}

	public ActionTalentBanner(BaseActivity activity, int _talentId,
			TalentData _talentData) {
		this.activity = activity;
		this.talentId = _talentId;
		this.talentData = _talentData;
		intiView();
	}

	private void intiView() {
		bannerLayout = activity.getLayout(R.layout.activity_talent_banner);
		// Full width and wrapped height, so the banner spans a LinearLayout parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bannerLayout.setLayoutParams(layoutParams);
		headImage = (RemoteImageView) bannerLayout
				.findViewById(R.id.talent_detial_banner_head_img);
		nameText = (TextView) bannerLayout
				.findViewById(R.id.talent_detial_banner_name_tx);
		fanNumText = (TextView) bannerLayout
				.findViewById(R.id.talent_detial_banner_fan_num);
		attentionText = (TextView) bannerLayout
				.findViewById(R.id.talent_detial_banner_attention_tx);
		signInfoText = (TextView) bannerLayout
				.findViewById(R.id.talent_detial_banner_signInfo_tx);
		attentionSwitcher = (ViewSwitcher) bannerLayout
				.findViewById(R.id.talent_detial_banner_attention_vs);
		// One listener serves the switcher, the follow text and the chat text and dispatches on
		// the view id.
		attentionSwitcher.setOnClickListener(attentionClickListener);
		attentionText.setOnClickListener(attentionClickListener);
		bannerLayout.findViewById(R.id.talent_detial_banner_chat_tx)
				.setOnClickListener(attentionClickListener);
		fanNumText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fans list opens only once talent data has been loaded.
				if (talentData == null) {
					return;
				}
				Intent intent = new Intent(activity, TalentFansActivity.class);
				intent.putExtra("talentId", talentId);
				activity.startActivity(intent);
			}
		});
		bannerLayout.findViewById(R.id.talent_banner_menu_back_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * 获取头像
	 * 
	 * @return
	 */
	public View getHeadImg() {
		return headImage;
	}

	public void loadTalentDataToView() {
		// The lookup may return null now and deliver the data later as message 1030, which sets
		// talentData and calls this method again without a second fetch. With an id of 0 or less
		// nothing is loaded.
		if (talentData == null && talentId > 0) {
			L.e(TAG, "onLoadingFaile2d");
			talentData = SysApplication.getInstance().getTalentDB()
					.loadByDbAndHttp(talentId, httpHandler);
		}
		if (talentData != null) {
			String headImgPath = null;
			if (!StringUtils.isBlank(talentData.talentHeadImg)) {
				headImgPath = Href.getImg(talentData.talentHeadImg);
			} else {
				headImgPath = "drawable://" + R.drawable.icon_people_min2;
			}
			// Sets a rounded displayer on the shared builder, so the radius is the density value
			// times 80; a value of 2 gives 160.
			UilConfig.builerForHeadImg
					.displayer(new RoundedBitmapDisplayer(SysApplication
							.getInstance().getDensityDpiInt() * 80));
			ImageLoader.getInstance().displayImage(headImgPath, headImage,
					UilConfig.builerForHeadImg.build(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Failure, completion and cancellation all stop the head animation, so
							// it never keeps running after the load ends.
							setAminHeadHiden();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							setAminHeadHiden();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							setAminHeadHiden();
						}
					});
			if (!StringUtils.isBlank(talentData.signInfo)) {
				signInfoText.setText(talentData.signInfo);
				signInfoText.setVisibility(View.VISIBLE);
			} else {
				signInfoText.setVisibility(View.GONE);
			}
			if (!StringUtils.isBlank(talentData.nickName)) {
				nameText.setText(talentData.nickName);
			}
			// A negative count leaves the fans text unchanged.
			if (talentData.fansNum >= 0) {
				fanNumText.setText(getFanStr(talentData.fansNum));
			}
			// Only 1 and 0 set the state; any other value leaves isAttention and the button as
			// they were.
			if (talentData.followed == 1) {
				attentionText.setText("已关注");
				attentionText.setTextColor(activity.getResources().getColor(
						R.color.gray1));
				Drawable drawable = activity.getResources().getDrawable(
						R.drawable.icon_talent_follow_success);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				attentionText.setCompoundDrawables(drawable, null, null, null);
				isAttention = true;
			} else if (talentData.followed == 0) {
				attentionText.setText("关注");
				isAttention = false;
			}
		}
	}

	/**
	 * 清除头像的动画
	 */
	public void setAminHeadHiden() {
		// Only the detail activity owns the animated view, found by tag anywhere in the window.
		if (activity instanceof TalentDetailActivity) {
			View view = activity.getWindow().getDecorView()
					.findViewWithTag("talentDetailHeadImgAnim");
			if (view != null) {
				view.clearAnimation();
			} else {
				L.e(TAG, " clear null");
			}
		}
	}

	private String getFanStr(int fansNum) {
		return "粉丝" + fansNum;
	}

	public View getBannerLayout() {
		return bannerLayout;
	}

	private ActionCommon getActionCommon() {
		if (actionCommon == null) {
			actionCommon = new ActionCommon(activity);
		}
		return actionCommon;
	}

	public void setAttention() {
		// getMy(false) returning null is treated as not logged in; login opens with request code
		// 1020 and this class handles no result.
		if (SysApplication.getInstance().getMy(false) == null) {// 未登陆
			Intent its = new Intent();
			its.setClass(activity, LoginActivity.class);
			its.putExtra("showTip", activity.getResources().getString(
					R.string.login_show_tip_attention));
			activity.startActivityForResult(its, 1020);
		} else {// 已登陆
			// Both views are disabled so repeated taps cannot send a second request; the Handler
			// or the confirm cancel enables them again.
			attentionText.setClickable(false);
			attentionSwitcher.setClickable(false);
			if (!isAttention) {
				attentionSwitcher.showNext();
				// 添加关注
				Map<String, String> mapParms = new HashMap<String, String>();
				mapParms.put("access_token", Href.getAccessToken());
				mapParms.put("talentId", "" + talentId);
				// The reply is delivered to httpHandler as message 1034.
				SysApplication.httpHelper.getHtmlByThread(
						Href.getAttentionTalent(), mapParms, true, "utf-8",
						httpHandler, 1034);
			} else {
				// Unfollowing needs confirmation; the switcher flips and the request with message
				// 1035 is sent only after OK.
				getActionCommon()
						.getActionShowConfirm()
						.setTitle("确定不再关注此达人？")
						.setContent(null)
						.setBtnText("确定", "取消")
						.setListener(
								new ActionShowConfirmDialog.ConfirmDialogListener() {

									@Override
									public void confirmDialogOK() {
										attentionSwitcher.showNext();
										getActionCommon().getActionShowConfirm()
												.dismiss();
										// 取消关注
										Map<String, String> mapParms = new HashMap<String, String>();
										mapParms.put("access_token",
												Href.getAccessToken());
										mapParms.put("talentId",
												"" + talentId);
										SysApplication.httpHelper
												.getHtmlByThread(
														Href.getCancleAttentionMen(),
														mapParms,
														true,
														"utf-8",
														httpHandler,
														1035);
									}

									@Override
									public void confirmDialogCancel() {
										attentionText.setClickable(true);
										attentionSwitcher.setClickable(true);
										getActionCommon()
												.getActionShowConfirm()
												.dismiss();
									}
								}).show();
			}
		}
	}

	View.OnClickListener attentionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.talent_detial_banner_attention_vs:// 关注
			case R.id.talent_detial_banner_attention_tx:// 关注
				setAttention();
				break;
			case R.id.talent_detial_banner_chat_tx:
				Intent it = new Intent(activity, ChatActivity.class);
				it.putExtra("relateionUserId", talentId);
				// The nickname is added only when data has loaded.
				if (talentData != null && talentData.nickName != null) {
					it.putExtra("relationUserNick", talentData.nickName);
				}
				activity.startActivity(it);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 1.发送更新广播
	 */
	public void sendBroadcast(int fanNum) {
		// Carries the talent id and the new fan count to any receiver registered for this action.
		Intent intent = new Intent();
		intent.putExtra("talentId", talentId);
		intent.putExtra("fanNum", fanNum);
		// 2.设置消息标签
		intent.setAction("cn.melsarel.sns.ReceiveBroadGameNum");
		// 3.发送广播
		activity.sendBroadcast(intent);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread creating the
	 * banner and handles messages there.
	 */
	private HttpHandler httpHandler = new HttpHandler();

	class HttpHandler extends Handler {

		public HttpHandler() {
		}

		public HttpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including 1030.
			getActionCommon().getActionShowLoading().hide();
			switch (msg.what) {
			// /////////////////////////////////////////////关注
			case 1034:// 关注
				String res = (String) msg.obj;
				attentionText.setClickable(true);
				// A missing errcode yields -11111111, which falls to the failure branch and is
				// passed to showTipByErrcode.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				// 20001 sets isAttention to true but flips the switcher back at once, without
				// changing the count or the label.
				if (errcode == 0 || errcode == 20001) {// 请求成功或已关注
					isAttention = true;
					if (errcode == 0) {
						// The new fan count, stored locally and broadcast; 0 when absent.
						final int fanNum = JSONUtils.getInt(res, "result", 0);
						SysApplication
								.getInstance()
								.getTalentDB()
								.setAttention(
										true,
										fanNum,
										talentId,
										SysApplication.getInstance()
												.getMyUserId());
						sendBroadcast(fanNum);
						// The button keeps its flipped state for 1000 ms before the count, label
						// and icon change and the switcher flips back.
						httpHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								fanNumText.setText(getFanStr(fanNum));
								attentionText.setClickable(true);
								attentionSwitcher.setClickable(true);
								attentionText.setText("已关注");
								attentionText.setTextColor(activity
										.getResources().getColor(R.color.gray1));
								Drawable drawable = activity
										.getResources()
										.getDrawable(
												R.drawable.icon_talent_follow_success);
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
								attentionText.setCompoundDrawables(drawable,
										null, null, null);
								attentionSwitcher.showNext();
							}
						}, 1000);
					} else {
						attentionSwitcher.setClickable(true);
						attentionSwitcher.showNext();
					}

				} else {// 请求失败
					// On failure isAttention stays unchanged and only the switcher is flipped
					// back.
					attentionSwitcher.showNext();
					SysApplication.getInstance().showTipByErrcode(TAG, errcode);
				}
				break;
			case 1035:// 取消关注
				String res2 = (String) msg.obj;
				attentionText.setClickable(true);
				int errcode2 = JSONUtils.getInt(res2, "errcode", -11111111);
				// 20002 means the talent was not followed. As with following, only errcode 0
				// updates the count and the button text.
				if (errcode2 == 0 || errcode2 == 20002) {// 请求成功或未关注
					isAttention = false;
					if (errcode2 == 0) {
						final int fanNum = JSONUtils.getInt(res2, "result", 0);
						SysApplication
								.getInstance()
								.getTalentDB()
								.setAttention(
										false,
										fanNum,
										talentId,
										SysApplication.getInstance()
												.getMyUserId());
						sendBroadcast(fanNum);
						// Mirrors the follow case with the unfollowed label, main_color text and
						// the plain follow icon.
						httpHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								fanNumText.setText(getFanStr(fanNum));
								attentionText.setClickable(true);
								attentionSwitcher.setClickable(true);
								attentionText.setText("关注");
								attentionText.setTextColor(activity
										.getResources().getColor(
												R.color.main_color));
								Drawable drawable = activity
										.getResources()
										.getDrawable(
												R.drawable.icon_talent_follow);
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
								attentionText.setCompoundDrawables(drawable,
										null, null, null);
								attentionSwitcher.showNext();
							}
						}, 1000);
					} else {
						attentionSwitcher.setClickable(true);
						attentionSwitcher.showNext();
					}

				} else {// 请求失败
					attentionSwitcher.showNext();
					SysApplication.getInstance().showTipByErrcode(TAG,
							errcode2);
				}
				break;
			case 1030:// 加载
				// A null object is ignored, so the banner keeps whatever it already shows.
				if (msg.obj != null) {
					talentData = (TalentData) msg.obj;
					loadTalentDataToView();
				}
				break;
			}
		}
	}
}
