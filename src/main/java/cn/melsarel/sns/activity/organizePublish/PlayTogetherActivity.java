/*
 * Collects the details of a "play together" activity and either publishes it directly or hands it
 * on to a follow-up screen, depending on the integer "come" extra of the launching intent.
 * onCreate runs initData before initView. initData reads the extras and installs the header
 * button; initView builds the required-field block and the optional-field block that the button's
 * handler reads. With come 3 the button checks the required block, copies both blocks and posts a
 * field map through the shared HTTP helper, and HttpResponceHandler opens PublishSucessActivity on
 * success. With come 13 it forwards organizeMsgData, groupId and any template to
 * OrganizeContentActivity.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionOrganComMsg;
import cn.melsarel.sns.action.ActionOrganMoreMsg;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.vo.OrganizeMsgData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * 我要发布--组织活动（写信息）
 */
public class PlayTogetherActivity extends BaseActivity {
	/**
	 * Static handle to the live screen, assigned in onCreate and cleared in onDestroy only while
	 * it still points to this instance, so a newer instance is never nulled by an older one.
	 */
	public static Activity playTogetherActivity;
	private String TAG = "PlayTogetherActivity";

	private GameTutorialsData data;
	private String titlePagerImgPath;// 游戏教程详情的顶部图片路径
	private Map<String, String> dateMap;// 提交的数据集合
	private ActionOrganMoreMsg actionOrganMoreMsg;// 更多信息的块
	private ActionOrganComMsg actionOrganComMsg;// 必填信息的块
	private HttpResponceHandler httpHandler;

	private String activityTitle;// 活动的标题
	private String activityInfo;

	// 操作字段
	private final int handler_publish_organize = 3;
	/**
	 * Stays -1 until initData reads it; only 3 and 13 install a right header button, and any other
	 * value leaves the screen without a publish or next action.
	 */
	private int come = -1;// 页面来源
	private int groupId = -1;// 获取组织人信息跳转（渠道来源字段：群组id）

	/**
	 * Filled by setData from both form blocks; on the come 13 path it is forwarded as an extra
	 * rather than submitted here.
	 */
	private OrganizeMsgData organizeMsgData = new OrganizeMsgData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playTogetherActivity = this;
		setContentView(R.layout.activity_play_togefher);
		// initData must run before initView because initView reads data to preset the address. The
		// header listeners use actionOrganComMsg, which initView creates, but they only fire after
		// onCreate returns.
		initData();
		initView();

	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		come = bundle.getInt("come");
		// 设置头部标题名称
		ActionInitHeadMenu actionInitHeadMenu = new ActionInitHeadMenu(this,
				"约一起玩").setMentuLeftDefault();
		switch (come) {
		case 3:// 选择了游戏具体教程后的跳转

			activityTitle = bundle.getString("title");// 从上一个界面获取选然后设置的活动标题
			data = (GameTutorialsData) bundle.getParcelable("data");
			// The summary and cover image are kept only so the success screen can show and share
			// them.
			activityInfo = data.summarize;
			titlePagerImgPath = data.coverImage;
			actionInitHeadMenu.setMentuRight("发布",
					R.drawable.select_title_drawable_right,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// isDataFull gates the action; setData must run before submitData so
							// organizeMsgData reflects the current form.
							if (actionOrganComMsg.isDataFull()) {
								setData();
								submitData();
							}
						}
					});
			TextView textView = (TextView) findViewById(R.id.play_together_title_text);
			textView.setVisibility(View.VISIBLE);
			textView.setText(activityTitle);
			break;
		case 13:
			groupId = bundle.getInt("groupId", -1);
			// With no activityTitle extra, the title comes from the templateDetail parcelable.
			// Otherwise data is null, so no template is forwarded and initView skips the preset
			// address.
			activityTitle = getIntent().getExtras().getString("activityTitle");
			if (activityTitle == null) {
				data = getIntent().getParcelableExtra("templateDetail");
				activityTitle = data.title;
			} else {
				data = null;
			}
			actionInitHeadMenu.setMentuRight("下一步",
					R.drawable.select_title_drawable_right,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (actionOrganComMsg.isDataFull()) {
								setData();
								Intent intent = new Intent(
										PlayTogetherActivity.this,
										OrganizeContentActivity.class);
								if (data != null)
									intent.putExtra("data", data);
								// setData never copies the title, so it is set here before
								// organizeMsgData is forwarded.
								organizeMsgData.activityTitle = activityTitle;
								intent.putExtra("groupId", groupId);
								intent.putExtra("organizeMsgData",
										organizeMsgData);
								startActivity(intent);
							}
						}
					});
			break;
		default:
			break;
		}
	}

	private void initView() {
		actionOrganMoreMsg = new ActionOrganMoreMsg(this, getWindow()
				.getDecorView());
		actionOrganComMsg = new ActionOrganComMsg(this, getWindow()
				.getDecorView());
		// Shares the required block's time text and calendar with the optional block, so both
		// blocks work from the same chosen activity time.
		actionOrganMoreMsg.setTimeLimitData(actionOrganComMsg.timeText,
				actionOrganComMsg.calendar);
		if (data != null) {
			actionOrganComMsg.setAddress(data.latitude, data.longitude);
		}
		findViewById(R.id.play_together_more_msg_btn).setOnClickListener(
				clickListener);
	}

	private void setData() {
		// Appends ":00" to the displayed time text, matching the activityTime value that
		// submitData sends.
		organizeMsgData.activityTime = actionOrganComMsg.timeText.getText()
				.toString() + ":00";
		organizeMsgData.activityAddrss = actionOrganComMsg.address;
		organizeMsgData.latitude = actionOrganComMsg.latitude;
		organizeMsgData.longitude = actionOrganComMsg.longitude;
		organizeMsgData.isPublic = actionOrganComMsg.isPublic ? 1 : 0;
		organizeMsgData.maxAge = actionOrganMoreMsg.getMaxAge();
		organizeMsgData.minAge = actionOrganMoreMsg.getMinAge();
		organizeMsgData.numLimit = actionOrganMoreMsg.getNumLimit();
		organizeMsgData.price = actionOrganMoreMsg.getPriceLimit();
		// A blank deadline leaves any earlier value in organizeMsgData untouched instead of
		// clearing it.
		if (!StringUtils.isBlank(actionOrganMoreMsg.getTimeLimit()))
			organizeMsgData.time = actionOrganMoreMsg.getTimeLimit();
	}

	/**
	 * Builds the request from the form blocks directly rather than from organizeMsgData. It reads
	 * data.id, so it relies on the come 3 path, where data comes from the "data" extra.
	 */
	private void submitData() {
		dateMap = new HashMap<String, String>();
		dateMap.put("access_token", Href.getAccessToken());
		dateMap.put("activityTitle", activityTitle);
		dateMap.put("activityTime",
				actionOrganComMsg.timeText.getText().toString() + ":00");
		dateMap.put("relationGameId", data.id + "");
		dateMap.put("activityAddress", actionOrganComMsg.address);
		dateMap.put("latitude", actionOrganComMsg.latitude + "");
		dateMap.put("longitude", actionOrganComMsg.longitude + "");
		if (actionOrganComMsg.isPublic)
			dateMap.put("publicType", "1");
		else
			dateMap.put("publicType", "0");
		// Numeric optional fields are sent only when greater than zero, so zero means "not set"
		// and the key is omitted.
		if (actionOrganMoreMsg.getPriceLimit() > 0) {
			dateMap.put("activityCosts", actionOrganMoreMsg.getPriceLimit() + "");
		}
		if (!StringUtils.isBlank(actionOrganMoreMsg.getTimeLimit())) {
			dateMap.put("deadline", actionOrganMoreMsg.getTimeLimit() + "");
		}
		if (actionOrganMoreMsg.getMaxAge() > 0) {
			dateMap.put("maxAge", actionOrganMoreMsg.getMaxAge() + "");
		}
		if (actionOrganMoreMsg.getMinAge() > 0) {
			dateMap.put("minAge", actionOrganMoreMsg.getMinAge() + "");
		}
		// Completes a one-sided age range. Only minAge 18 sends minAge "18" and maxAge "192"; only
		// maxAge 40 sends maxAge "40" and minAge "0".
		if (dateMap.containsKey("maxAge")) {
			if (!dateMap.containsKey("minAge"))
				dateMap.put("minAge", "0");
		} else {
			if (dateMap.containsKey("minAge"))
				dateMap.put("maxAge", "192");// 192是最大年龄数
		}
		if (actionOrganMoreMsg.getNumLimit() > 0)
			dateMap.put("joinLimitNum", actionOrganMoreMsg.getNumLimit() + "");

		// The loading indicator shown here is dismissed in handleMessage on every reply.
		getActionShowLoading().show();
		// The reply is delivered to the shared handler with what = handler_publish_organize (3).
		SysApplication.httpHelper.getHtmlByThread(Href.getQuickPublish(),
				dateMap, true, "utf-8", getHandler(),
				handler_publish_organize);
	}

	/**
	 * Created with the no-argument constructor from getHandler on the UI thread, so handleMessage
	 * runs there and may dismiss dialogs and start activities.
	 */
	class HttpResponceHandler extends Handler {
		public HttpResponceHandler() {
		}

		public HttpResponceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String res = (String) msg.obj;
			getActionShowLoading().dismiss();

			switch (msg.what) {
			case handler_publish_organize:
				// -11111111 is the fallback when errcode cannot be read; it selects the generic
				// retry tip below instead of an ErrcodeInfo message.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				L.d(TAG, "发布活动：返回数据：" + res);
				if (errcode == 0) {
					SysApplication.getInstance().showTip("提交成功");
					int id = JSONUtils.getInt(res, "id", -11111111);

					// Sends message 1 to OrganizeListActivity's static resetDataHandler so the
					// activity list reloads with the new entry.
					OrganizeListActivity.resetDataHandler.sendEmptyMessage(1);
					Intent intent = new Intent(PlayTogetherActivity.this,
							PublishSucessActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("title", activityTitle);
					intent.putExtra("content", activityInfo);
					intent.putExtra("img", titlePagerImgPath);
					startActivity(intent);
					// Finishing removes the form from the back stack, so going back from the
					// success screen skips it.
					finish();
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

	/**
	 * Lazily creates one handler and reuses it for every submit from this screen.
	 */
	private HttpResponceHandler getHandler() {
		if (httpHandler == null) {
			httpHandler = new HttpResponceHandler();
		}
		return httpHandler;
	}

	/**
	 * Two-stage reveal. The button shrinks to nothing around its centre in 300 ms. When that ends,
	 * the button is hidden and the more-info panel is shown, growing from its top centre in
	 * another 300 ms.
	 */
	private void MoreMsgBtnAnim() {

		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.play_together_more_msg_btn).setVisibility(
						View.GONE);
				findViewById(R.id.play_together_more_linear).setVisibility(
						View.VISIBLE);
				ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0f);
				scaleAnimation.setDuration(300);
				findViewById(R.id.play_together_more_linear).startAnimation(
						scaleAnimation);
			}
		});
		findViewById(R.id.play_together_more_msg_btn).startAnimation(
				scaleAnimation);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1062 is routed to the required-field block; other results are ignored.
		switch (requestCode) {
		case 1062:
			if (actionOrganComMsg != null) {
				actionOrganComMsg.onActivityResult(requestCode, resultCode,
						data);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playTogetherActivity == this)
			playTogetherActivity = null;
		// Lets the optional-field block dismiss what it has open before the window goes away.
		if (actionOrganMoreMsg != null)
			actionOrganMoreMsg.dissmiss();
	}

	// 监听OnClick事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play_together_more_msg_btn:
				MoreMsgBtnAnim();
				break;
			}
		}
	};
}
