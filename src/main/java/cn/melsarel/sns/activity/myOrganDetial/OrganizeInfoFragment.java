/*
 * Shows the detail page of one organized activity inside a host MyOrganizeDetialActivity: title,
 * text, time, address, limits, price, theme image, content pictures, participant list and a bottom
 * join bar. The data comes either as an OrganizeListData passed to the constructor, which is drawn
 * at once, or as an id alone. In both cases a detail request is sent, and its reply, handled by
 * HttpResponceHandler, replaces organizeListData, copies it into the host activity and re-runs
 * initData. initData draws the fields, schedules addContentImageToLayout and calls
 * updateBottomMenuView; the scroll listener then hides or shows the bottom bar and loads deferred
 * pictures. act is set in onAttach and is cast to the host activity by several handlers.
 */
package cn.melsarel.sns.activity.myOrganDetial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionMsgSelectDialog;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.organize.ActionTakeInOrgan;
import cn.melsarel.sns.activity.organize.ListViewForScrollView;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.organizeDetial.ParticipatorListAdapter;
import cn.melsarel.sns.activity.organizePublish.OrganizeMapActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.entity.vo.ParticipatorsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.textview.LinkTouchMovementMethod;
import cn.melsarel.sns.view.viewgroup.ScrollListenerScrollView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizeInfoFragment extends XFragment {

	/**
	 * Inflated once and kept across onCreateView calls, so every view field below stays bound to
	 * the same tree.
	 */
	private View parentView;
	private ImageView themeImg;
	private TextView nameText, numText, timeText, addressText, infoText,
			participatorNum, numLimitTx, deadLineTx, priceTx, ageLimitTx,
			bottomPriceTx, bottomTakenTx;
	private LinearLayout infoLinear;
	private String TAG = "OrganizeInfoFragment";
	/**
	 * -1 means no id was given; the page then takes its id from the OrganizeListData passed to the
	 * constructor.
	 */
	private int activityId = -1;
	private ListViewForScrollView listView;
	private ParticipatorListAdapter participatorListAdapter;
	private List<ParticipatorsData> participatorsList;

	/**
	 * The what value for detail replies; HttpResponceHandler acts only on messages carrying it.
	 */
	private final int handler_getData = 1;

	private ScrollListenerScrollView scrollview;

	/**
	 * Parameters of the detail request, kept so that onActivityResult can send the same request
	 * again.
	 */
	private Map<String, String> mapParms;
	private OrganizeListData organizeListData;
	/**
	 * JSON list of content pictures, replaced from each detail reply and passed to
	 * addContentImageToLayout.
	 */
	private JSONArray activityPics;
	private Activity act;
	private View bottomView;
	/**
	 * isChangeImg makes addContentImageToLayout drop its earlier pictures and rebuild them;
	 * isTakeIn holds the flag read from a 1061 result.
	 */
	private boolean isChangeImg = false, isTakeIn = false;
	/**
	 * True while the hide animation of the bottom bar runs, so the scroll listener does not
	 * restart it midway.
	 */
	private AtomicBoolean atomicBoolean = new AtomicBoolean(false);
	private ActionTakeInOrgan actionTakeInOrgan;
	private ActionMsgSelectDialog actionMsgSelectDialog;

	public OrganizeInfoFragment() {
	}

	public OrganizeInfoFragment(int activityId) {
		this.activityId = activityId;
	}

	public OrganizeInfoFragment(OrganizeListData organizeListData, JSONArray activityPics) {
		this.organizeListData = organizeListData;
		this.activityPics = activityPics;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the no-arg constructor leaves activityId at -1; restoring it here sends
		// onCreateView down the fetch-by-id path.
		if (savedInstanceState != null) {
			activityId = savedInstanceState.getInt("activityId", activityId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id the page currently uses: the loaded data's id if present, else the one from
		// the constructor.
		outState.putInt("activityId", organizeListData != null ? organizeListData.activityId : activityId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.onCreateView(TAG, "start");
		// A view can have only one parent, so a kept view is detached from its old container
		// before being returned again; no new request is sent in this case.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		} else {
			parentView = inflater.inflate(R.layout.activity_organ_detail, null);
			scrollview = (ScrollListenerScrollView) parentView
					.findViewById(R.id.organize_detial_scroll);
			initView();

			mapParms = new HashMap<String, String>();
			// The access_token is sent only while a user is logged in.
			if (SysApplication.getInstance().getMy(false) != null) {
				mapParms.put("access_token", Href.getAccessToken());
			}

			// With constructor data the page is drawn at once and later refreshed by the reply;
			// with only an id nothing is drawn until the reply arrives.
			if (activityId == -1) {
				mapParms.put("activityId", "" + organizeListData.activityId);
				initData();
			} else {
				mapParms.put("activityId", "" + activityId);
			}
			SysApplication.httpHelper.getHtmlByThread(Href.getOrganizeDetial(),
					mapParms, true, "utf-8", new HttpResponceHandler(),
					handler_getData);
		}

		return parentView;
	}

	/**
	 * 用于记录当前点击的头像
	 */
	private static View curHeadImg;

	/**
	 * 处理当前点击头像的显示与隐藏消息
	 */
	public static HeadimgHandler headimgHandler;

	/**
	 * Static, so it outlives this fragment; it toggles the static curHeadImg, which onItemImgClick
	 * sets and onDestroy clears. Other message codes, or a null curHeadImg, do nothing.
	 */
	public static class HeadimgHandler extends Handler {

		public HeadimgHandler() {

		}

		public HeadimgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.handler_msg_showHeadImg) {
				if (curHeadImg != null) {
					curHeadImg.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == Constant.handler_msg_hidenHeadImg) {
				if (curHeadImg != null) {
					curHeadImg.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Rebuilds the parameters on every call, so the access token follows the current login state,
	 * then resends the detail request; drawing is left to the reply.
	 */
	public void regetData() {
		mapParms = new HashMap<String, String>();
		if (SysApplication.getInstance().getMy(false) != null) {
			mapParms.put("access_token", Href.getAccessToken());
		}

		if (activityId == -1) {
			mapParms.put("activityId", "" + organizeListData.activityId);
		} else {
			mapParms.put("activityId", "" + activityId);
		}
		SysApplication.httpHelper.getHtmlByThread(Href.getOrganizeDetial(),
				mapParms, true, "utf-8", new HttpResponceHandler(),
				handler_getData);
	}

	/**
	 * Receives the detail reply as a String in msg.obj; as an inner class it writes this
	 * fragment's fields directly.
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
			switch (msg.what) {
			case handler_getData:
				// -11111111 is the default when errcode is missing or unreadable; the last branch
				// then shows a generic retry tip instead of an error text.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				L.d(TAG, "活动详细:返回数据：" + res);
				if (errcode == 0) {
					JSONObject jsonObject = JSONUtils.getJSONObject(res,
							"result", new JSONObject());
					try {
						// Replaces the whole data object; exceptions from parsing or drawing are
						// only printed, leaving what was drawn before.
						OrganizeInfoFragment.this.organizeListData = (OrganizeListData) JSONUtils
								.fromJsonToJava(jsonObject,
										OrganizeListData.class);
						if (organizeListData != null) {
							
							// The host activity gets the same object, so later writes to it here,
							// such as in updateBottomMenuView, are seen there too.
							if(act!=null){
								((MyOrganizeDetialActivity)act).organizeListData=organizeListData;
							}else{
								L.e(TAG, "act nullll..");
							}
							
							activityPics = organizeListData.activityPics;
							initData();
							if (organizeListData.participators != null
									&& organizeListData.participators.length() > 0) {
								participatorsList = BaseData
										.getDateList(
												organizeListData.participators,
												ParticipatorsData.class);

								// The prefix "已报名  ( " is seven characters long, so the count
								// starts at index 7. With 12 participants the text is "已报名  ( 12个
								// )" and the red span covers indexes 7 to 9, the digits "12".
								SpannableString spannableString = new SpannableString(
										"已报名  ( " + participatorsList.size()
												+ "个 )");
								spannableString
										.setSpan(
												new ForegroundColorSpan(
														Color.RED),
												7,
												String.valueOf(
														participatorsList
																.size())
														.length() + 7,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								participatorNum.setText(spannableString);
								initParticipatorList();
								L.d(TAG, "返回报名人数participatorsList:"
										+ participatorsList.size());
							} else {
								// Without participators the list is hidden but kept, so a later
								// reply with participators can reuse it.
								if (listView != null) {
									listView.setVisibility(View.GONE);
								}
								participatorNum.setText("暂无报名者");
								L.e(TAG, "暂无报名者:participatorsList:null");
							}
						} else {
							L.e(TAG, "返回数出错：organizeListData null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (errcode == 23005) {
					L.e(TAG, ErrcodeInfo.get(errcode));
					SysApplication.getInstance().showTip(
							ErrcodeInfo.get(errcode));
					if (act != null) {
						act.finish();
					}
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111) {
						SysApplication.getInstance().showTip(
								ErrcodeInfo.get(errcode));
					} else {
						SysApplication.getInstance().showTip("操作失败，请重试");
					}
				}
				break;
			}
		}
	}

	/**
	 * Binds all views from parentView; it must run before initData or any update method, which use
	 * these fields without null checks.
	 */
	private void initView() {
		themeImg = (ImageView) parentView.findViewById(R.id.activity_detial_title_img);
		nameText = (TextView) parentView.findViewById(R.id.activity_detial_name);
		numText = (TextView) parentView.findViewById(R.id.activity_detial_num);
		timeText = (TextView) parentView.findViewById(R.id.activity_detial_time);
		infoText = (TextView) parentView.findViewById(R.id.activity_detial_text_msg);
		addressText = (TextView) parentView.findViewById(R.id.activity_detial_address);
		infoLinear = (LinearLayout) parentView.findViewById(R.id.activity_detial_context);
		participatorNum = (TextView) parentView.findViewById(R.id.activity_detial_text_participator_count);
		numLimitTx = (TextView) parentView.findViewById(R.id.activity_detial_numLimit);
		deadLineTx = (TextView) parentView.findViewById(R.id.activity_detial_time_deadline);
		priceTx = (TextView) parentView.findViewById(R.id.activity_detial_price);
		ageLimitTx = (TextView) parentView.findViewById(R.id.activity_detial_ageLimit);
		bottomView = parentView.findViewById(R.id.my_organ_detial_bottom_linear);
		bottomPriceTx = (TextView) parentView.findViewById(R.id.my_organ_detial_bottom_price_tx);
		bottomTakenTx = (TextView) parentView.findViewById(R.id.my_organ_detial_bottom_taken_tx);
		bottomTakenTx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not logged in: opens the login screen with request code 1020 and does nothing
				// else.
				if (SysApplication.getInstance().getMy(false) == null) {
					Intent intent = new Intent(act, LoginActivity.class);
					intent.putExtra(
							"showTip",
							act.getResources().getString(
									R.string.login_show_tip_takein));
					act.startActivityForResult(intent, 1020);
					return;
				}
				// Both helpers are built on the first click; actionTakeInOrgan keeps the
				// organizeListData instance held at that moment.
				if (actionTakeInOrgan == null) {
					actionTakeInOrgan = new ActionTakeInOrgan(act,
							organizeListData);
				}
				if (actionMsgSelectDialog == null) {
					initExitDialog();
				}
				/**
				 * 活动状态 1.报名中 2.活动已取消 3.活动结束
				 */
				if (organizeListData.status == Constant.ORGAN_STATUS_NORMAL) {
					if (organizeListData.hasJoin == Constant.ORGAN_HASJOIN) {
						// 0:未加入 1:已加入
						if (SysApplication.getInstance().getMyUserId() != organizeListData.createUser) {
							actionMsgSelectDialog.showDialog();
						} else {
							actionTakeInOrgan.show(false);
						}
					} else {
						actionTakeInOrgan.show(true);
					}
				}
			}
		});
	}

	/**
	 * Builds the dialog shown to joined users: the left button asks the host activity to exit the
	 * activity and closes the dialog, the right one only closes it; act must be a
	 * MyOrganizeDetialActivity.
	 */
	private void initExitDialog() {
		this.actionMsgSelectDialog = new ActionMsgSelectDialog(act);
		this.actionMsgSelectDialog.setTitle("活动报名");
		TextView textView = new TextView(act);
		textView.setText("您已成功报名，请带宝宝一起参加，玩得愉快哦！");
		textView.setTextColor(act.getResources().getColor(R.color.gray1));
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.actionMsgSelectDialog.setMsgView(textView);
		this.actionMsgSelectDialog.setLeftBtnClick("取消报名", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyOrganizeDetialActivity) act).exitOrgan();
				actionMsgSelectDialog.disMissDialog();
			}
		});
		this.actionMsgSelectDialog.setRightBtnClick("返回", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionMsgSelectDialog.disMissDialog();
			}
		});
	}

	/**
	 * 底部View显示动画
	 */
	private TranslateAnimation bottomViewShowAnim;
	/**
	 * 底部View隐藏动画
	 */
	private TranslateAnimation bottomViewHidenAnim;

	/**
	 * Draws every field from organizeListData; it runs from onCreateView with constructor data and
	 * again on each successful reply, and rebuilds both animations every time.
	 */
	private void initData() {
		// Slides the bar in over 100 ms, from one own height below its place up to its place; the
		// hide animation does the reverse.
		bottomViewShowAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		bottomViewShowAnim.setDuration(100);
		bottomViewHidenAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		bottomViewHidenAnim.setDuration(100);
		bottomViewHidenAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				atomicBoolean.getAndSet(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only at the end, so the bar stays visible while it slides out.
				bottomView.setVisibility(View.GONE);
				atomicBoolean.getAndSet(false);
			}
		});
		if(act!=null){
			((MyOrganizeDetialActivity)act).setTitleLeftMenu();
		}
		nameText.setText(organizeListData.activityTitle);
		infoText.setText(organizeListData.activityInfo);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.ensure_msg_position);

		Paint paint = new Paint();// 创建画笔
		paint.setTextSize(addressText.getTextSize());
		float strWidth = paint.measureText("测");

		// 设置图片的宽高等于textview的字体的宽高，第三个参数为是否需要缩放
		bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) strWidth,
				(int) strWidth, true);

		// The address is tappable only when present; a tap opens the map screen with the stored
		// coordinates.
		if (organizeListData.activityAddress != null) {
			addressText
					.setMovementMethod(new LinkTouchMovementMethod());
			addressText.setText(organizeListData.activityAddress);
			addressText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OrganizeMapActivity.class);
					intent.putExtra("comeFrom", "OrganizeDetialActivity");
					intent.putExtra("latitude", organizeListData.latitude);
					intent.putExtra("longitude", organizeListData.longitude);
					startActivity(intent);
				}
			});
		}
		int joinNum = organizeListData.joinNum;
		numText.setText("已有" + joinNum + "人报名");

		// A limit of zero or less means no limit.
		if (organizeListData.joinLimitNum > 0) {
			numLimitTx.setText("限" + organizeListData.joinLimitNum + "人报名");
		} else {
			numLimitTx.setText("不限制");
		}

		// When both ages are negative, or neither is positive (for example 0 and 0), the no-limit
		// text is shown; a positive bound on either side uses Constant.getAge1 for the range.
		if (organizeListData.minAge < 0 && organizeListData.maxAge < 0) {
			ageLimitTx.setText("不限宝宝年龄");
		} else if (organizeListData.minAge > 0 || organizeListData.maxAge > 0) {
			ageLimitTx.setText(Constant.getAge1(organizeListData.minAge,
					organizeListData.maxAge) + "宝宝参加");
		} else {
			ageLimitTx.setText("不限宝宝年龄");
		}
		
		// Whole costs drop the decimal: 30.0 shows "30元/人" and 12.5 shows "12.5元/人"; zero or less
		// shows the free text.
		if (organizeListData.activityCosts > 0) {
			if(organizeListData.activityCosts==(int)organizeListData.activityCosts){
				priceTx.setText((int)organizeListData.activityCosts+ "元/人");
			}else{
				priceTx.setText(organizeListData.activityCosts + "元/人");
			}
		} else {
			priceTx.setText("活动免费");
		}

		// Types other than 0 and 1 leave the time texts as they were.
		switch (organizeListData.activityType) {
		case 0: // 定时
			timeText.setText("活动时间:"
					+ TimeUtils
							.getTimeForMMddHHmm(organizeListData.activityTime));
			deadLineTx.setText("报名截止:"
					+ TimeUtils.getTimeForMMddHHmm(organizeListData.deadline));
			break;
		case 1: // 长期
			timeText.setText("长期活动");
			break;
		}

		String path = Href.getImg(organizeListData.themeImg);
		// loadingListenerForThemeImg resizes the view once the image has arrived.
		ImageLoader.getInstance().displayImage(path, themeImg,
				UilConfig.optionsForNormalImg, loadingListenerForThemeImg);
		// Runs after 160 ms on the main thread; addContentImageToLayout sizes pictures by
		// infoLinear's measured width, which is 0 before the first layout.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				addContentImageToLayout(activityPics);
			}
		}, 160l);

		// Passes the status and join flag just drawn, so the bottom bar is redrawn from the same
		// data.
		updateBottomMenuView(organizeListData.status, organizeListData.hasJoin,
				(int) organizeListData.activityCosts);
	}

	/**
	 * This overwrites status and hasJoin in organizeListData with the arguments. activityCosts is
	 * replaced only when price differs from its whole part, so a cost passed as (int) 12.5 stays 12.5.
	 */
	public void updateBottomMenuView(int status, int hasJoin, int price) {
		// Because organizeListData is shared with the host activity, these writes change its copy
		// as well.
		organizeListData.status = status;
		organizeListData.hasJoin = hasJoin;
		if (price != (int) organizeListData.activityCosts) {
			organizeListData.activityCosts = price;
		}
		// Zero or less uses the first text; whole amounts print without decimals, as in initData.
		if (organizeListData.activityCosts <= 0) {
			bottomPriceTx.setText("\u514D\u8D39");
		} else if (organizeListData.activityCosts == (int) organizeListData.activityCosts) {
			bottomPriceTx.setText((int) organizeListData.activityCosts + "\u5143/\u4EBA");
		} else {
			bottomPriceTx.setText(organizeListData.activityCosts + "\u5143/\u4EBA");
		}
		// Unknown status values change only the price text and the reveal below.
		switch (status) {
		case Constant.ORGAN_STATUS_NORMAL:
			if (hasJoin == Constant.ORGAN_HASJOIN) {// 已报名
				// When the current user is the creator, the joined state shows a published text
				// instead of the joined text.
				if (SysApplication.getInstance().getMyUserId() != organizeListData.createUser) {
					bottomTakenTx.setText("已报名");
				} else {
					bottomTakenTx.setText("活动已发布");
				}
				setStatueImg(R.drawable.baoming);
			} else {
				// Not joined: the status image is hidden and the button background is left as it
				// was.
				bottomTakenTx.setText("我要参加");
				parentView.findViewById(R.id.activity_detial_isEnd_img)
						.setVisibility(View.GONE);
			}
			break;
		case Constant.ORGAN_STATUS_CANCLE:
			setStatueImg(R.drawable.end);
			bottomTakenTx.setText("已取消");
			bottomTakenTx.setBackgroundColor(act
					.getResources()
					.getColor(R.color.organ_detial_bottom_btn_over_bg));
			break;
		case Constant.ORGAN_STATUS_OVER:
			setStatueImg(R.drawable.end);
			bottomTakenTx.setText("已结束");

			bottomTakenTx.setBackgroundColor(act
					.getResources()
					.getColor(R.color.organ_detial_bottom_btn_over_bg));
			break;
		}

		// The bar is revealed here only when it is hidden; a bar that is already visible is not
		// animated again.
		if (bottomView.getVisibility() == View.GONE) {
			bottomView.setVisibility(View.VISIBLE);
			bottomView.startAnimation(bottomViewShowAnim);
		}
	}

	/**
	 * Marks the data as cancelled (2, the cancelled value in the status list by the click handler)
	 * and greys the button; the status image and price are left unchanged.
	 */
	public void updateOrganCancle() {
		if (organizeListData != null)
			organizeListData.status = 2;

		bottomTakenTx.setText("已取消");
		bottomTakenTx.setBackgroundColor(act
				.getResources()
				.getColor(R.color.organ_detial_bottom_btn_over_bg));
	}

	/**
	 * hasJoin 0 means not joined; restores the join text and the normal button colour.
	 */
	public void updateOrganExit() {
		if (organizeListData != null) {
			organizeListData.hasJoin = 0;
		}
		bottomTakenTx.setText("我要参加");
		bottomTakenTx.setBackgroundColor(act
				.getResources()
				.getColor(R.color.organ_detial_bottom_btn_taken_bg));
	}

	/**
	 * The status image view is looked up on each call, then shown with the given drawable as
	 * background.
	 */
	private void setStatueImg(int imgResID) {
		ImageView imageView2 = (ImageView) parentView
				.findViewById(R.id.activity_detial_isEnd_img);
		imageView2.setVisibility(View.VISIBLE);
		imageView2.setBackgroundResource(imgResID);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// act is the context for dialogs and intents and the cast target for host activity calls;
		// several methods fall back to getActivity when it is null.
		act = activity;
	}

	/**
	 * Click handlers for participant rows, given to each new ParticipatorListAdapter.
	 */
	private ParticipatorListAdapter.onItemClickListener clickListener = new ParticipatorListAdapter.onItemClickListener() {
		// Time of the last accepted avatar click; 0 until the first one.
		private long curentClick ;
		@Override
		public void onItemPhoneClick(final ParticipatorsData participatorsData) {
			AlertDialog.Builder builder = null;
			if (act == null) {
				act = getActivity();
			}
			builder = new AlertDialog.Builder(act)
					.setTitle("拨打号码")
					.setMessage(
							"是否拨打该号码：" + participatorsData.phone)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ participatorsData.phone));
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
			builder.create().show();
		}

		@Override
		public void onItemImgClick(ParticipatorsData participatorsData, View imgView) {
			// Ignored for missing data, ids of 0 or less, or the logged-in user's own avatar.
			if (participatorsData == null
					|| participatorsData.userId <= 0
					|| (SysApplication.getInstance().getMy(false) != null && participatorsData.userId == SysApplication
							.getInstance().getMyUserId())) {
				return ;
			}
			// Clicks within 1000 ms of the last accepted one are dropped: after a click at t=1000,
			// one at t=1500 is ignored, while one at t=2100 is taken and becomes the new
			// reference.
			if (curentClick != 0l && System.currentTimeMillis() - curentClick <= 1000l) {
				return;
			}else{
				curentClick=System.currentTimeMillis();
			}
			// Created on first use with the looper of the calling thread, here the main thread.
			if(headimgHandler==null){
				headimgHandler = new HeadimgHandler();
			}
			curHeadImg=imgView;
			// The tapped avatar's screen position and measured width go along as extras with the
			// user id and name.
			int headImgLocal[] = new int[2];
			curHeadImg.getLocationOnScreen(headImgLocal);

			L.d(TAG, "headimg left:" + headImgLocal[0]);
			L.d(TAG, "headimg top:" + headImgLocal[1]);

			Intent its = new Intent();

			if (act == null) {
				act = getActivity();
			}
			its.setClass(act, UserCenterActivity.class);
			its.putExtra("userId", participatorsData.userId);
			its.putExtra("nickName", participatorsData.name);
			its.putExtra("headImgLocal", headImgLocal);
			its.putExtra("headImgSize", curHeadImg.getMeasuredWidth());
			its.putExtra("come", 5);
			startActivity(its);
			act.overridePendingTransition(-1, -1);
		}

		@Override
		public void onItemChatClick(ParticipatorsData participatorsData2) {
			// Chat opens only with an attached activity and a positive user id.
			if (act != null && participatorsData2.userId > 0) {
				Intent intent = new Intent(act, ChatActivity.class);
				intent.putExtra("relateionUserId", participatorsData2.userId);
				intent.putExtra("relationUserNick", participatorsData2.name);
				startActivity(intent);
			}
		}
	};

	/**
	 * Creates the list view once and adds it to the participator container; later calls only swap
	 * in a new adapter built from participatorsList and the creator id.
	 */
	private void initParticipatorList() {
		if (organizeListData == null) {
			return;
		}
		if (listView == null) {
			if (act == null) {
				act = getActivity();
			}
			listView = new ListViewForScrollView(act);
			LinearLayout layout = (LinearLayout) parentView.findViewById(R.id.activity_detial_linear_participator);
			layout.addView(listView);
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray5)));
			// The divider height is half the integer density value returned by SysApplication.
			listView.setDividerHeight(SysApplication.getInstance()
					.getDensityDpiInt() / 2);
		}
		participatorListAdapter = new ParticipatorListAdapter(act,
				participatorsList, organizeListData.createUser);
		participatorListAdapter.setOnItemClick(clickListener);
		listView.setAdapter(participatorListAdapter);

	}

	/**
	 * 要滑动进入item了才加载的
	 */
	ScrollListenerScrollView.OnScrollChangedListener changedListener = new ScrollListenerScrollView.OnScrollChangedListener() {

		@Override
		public void onScrollChange(int l, int t, int oldl, int oldt) {
			// A downward scroll (t not less than oldt) hides a visible bar unless a hide is
			// already running or t is 0. An upward scroll reveals the bar while the content bottom
			// is still below the viewport, then returns, so images load only while scrolling down.
			if (oldt <= t) {
				if (bottomView.getVisibility() == View.VISIBLE
						&& !atomicBoolean.get() && t > 0 && oldl >= 0) {
					bottomView.clearAnimation();
					bottomView.startAnimation(bottomViewHidenAnim);
				}
			} else {
				/**
				 * 向上滚动且未到底部时显示底部菜单
				 */
				if (bottomView.getVisibility() == View.GONE
						&& scrollview.getChildAt(0).getMeasuredHeight() > scrollview
								.getScrollY() + scrollview.getHeight()) {
					bottomView.setVisibility(View.VISIBLE);
					bottomView.clearAnimation();
					bottomView.startAnimation(bottomViewShowAnim);
				}
				return;
			}
			Rect currentRect;
			View childView;
			// Index 0 is not one of the added pictures, so the scan starts at 1. Only children
			// still tagged with a String URL are pending; loading sets the tag to false, so each
			// picture loads once.
			for (int i = 1; i < infoLinear.getChildCount(); i++) {
				if (infoLinear.getChildAt(i) == null) {
					continue;
				}
				childView = infoLinear.getChildAt(i);
				if (!(childView.getTag() instanceof String)) {
					continue;
				}
				currentRect = new Rect();
				childView.getHitRect(currentRect);
				// A picture loads when its top, offset by infoLinearRectTop, is less than 400
				// pixels below the bottom of a screen-height window at the current scroll; with
				// scrollY 0 and a 1920 screen, any picture whose top lies above 2320 loads.
				if (scrollview.getScrollY()
						+ SysApplication.getInstance().getScreenHeight() + 400 > currentRect.top
						+ infoLinearRectTop) {

					String path = (String) childView.getTag();
					if (childView instanceof ImageView) {
						childView.setTag(false);
						ImageLoader.getInstance().displayImage(
								Href.getImg(path), (ImageView) childView,
								UilConfig.options_list);
					} else {
						// Captioned pictures are RelativeLayouts whose child 0 is the image.
						ImageView imageView = (ImageView) ((RelativeLayout) childView)
								.getChildAt(0);
						childView.setTag(false);
						ImageLoader.getInstance().displayImage(Href.getImg(path), imageView,
								UilConfig.options_list);
					}
				}
			}
		}
	};
	/**
	 * 内容图片区域的顶部位置
	 */
	private int infoLinearRectTop;

	/**
	 * 加载内容的图片
	 * 
	 * @param array
	 */
	public void addContentImageToLayout(JSONArray array) {
		// The scroll listener is attached on every call, even when no picture is added.
		scrollview.setOnScrollChangedListener(changedListener);
		// Two or more children without isChangeImg mean the pictures are already present, so
		// repeated initData calls add no duplicates.
		if (array == null || array.length() <= 0
				|| (infoLinear.getChildCount() >= 2 && !isChangeImg))
			return;
		L.d(TAG, "加载图片数array:" + array.length());
		// Removes everything after child 0 by always removing index 1, since the indexes shift
		// after each removal.
		if (isChangeImg) {//重新刷新或者有图片编辑后，删除原来的内容图片显示
			int childCount = infoLinear.getChildCount();
			for (int i = 1; i < childCount; i++) {
				infoLinear.removeViewAt(1);
			}
			isChangeImg = false;
		}
		ArrayList<Pics> picsList = DiaryData.getPics(array);
		int width = infoLinear.getMeasuredWidth();
		RelativeLayout relativeLayout = null;
		RemoteImageView imageView;
		if (act == null) {
			act = getActivity();
		}
		if (picsList != null && picsList.size() > 0) {
			for (int i = 0; i < picsList.size(); i++) {
				Pics pics = picsList.get(i);
				imageView = new RemoteImageView(act, width);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				relativeLayout = null;
				// A caption wraps the image in a RelativeLayout with white text pinned to its
				// bottom; the wrapper, not the image, then becomes the child of infoLinear and
				// carries the tag.
				if (pics.info != null && !StringUtils.isBlank(pics.info)) {//图片有图片描述
					relativeLayout = new RelativeLayout(act);
					relativeLayout.addView(imageView);
					TextView textView = new TextView(act);
					textView.setText(pics.info);
					textView.setTextColor(Color.WHITE);
					int padding = getResources().getDimensionPixelOffset(
							R.dimen.margin_or_pad_5dp);
					textView.setPadding(padding, padding, padding, padding);
					textView.setBackgroundColor(getResources().getColor(
							R.color.introtextColor));
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							width,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					relativeLayout.addView(textView, layoutParams);
					infoLinear.addView(relativeLayout);
				} else {
					infoLinear.addView(imageView);
				}
				// The height keeps the picture's aspect ratio: 800x600 at width 400 gives
				// 600*400/800 = 300. Pictures without sizes keep their default layout params.
				if (pics.width > 0 && pics.height > 0) {
					L.d(TAG, "pics:w>0");
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					lp.width = width;
					lp.height = pics.height * width / pics.width;
				}
				imageView.setBackgroundColor(Constant.getColors());
				// The first two pictures load at once and are tagged true; later ones are tagged
				// with their URL and left for the scroll listener.
				if (i < 2) {
					ImageLoader.getInstance().displayImage(
							Href.getImg(pics.picUrl), imageView,
							UilConfig.options_list);
					if (relativeLayout == null) {
						imageView.setTag(true);
					} else {
						relativeLayout.setTag(true);
					}
				} else {
					if (relativeLayout == null) {
						imageView.setTag(pics.picUrl);
					} else {
						relativeLayout.setTag(pics.picUrl);
					}
				}
				// Every picture after the first gets a top margin of 24 pixels.
				if (i > 0) {
					ViewGroup.MarginLayoutParams mlp = null;
					if (relativeLayout == null) {
						mlp = (ViewGroup.MarginLayoutParams) imageView
								.getLayoutParams();
					} else {
						mlp = (ViewGroup.MarginLayoutParams) relativeLayout
								.getLayoutParams();
					}
					mlp.topMargin = 24;
				}
			}
			// The offset is recorded only when there are deferred pictures to load.
			if (picsList.size() > 2) {
				Rect currentRect = new Rect();
				infoLinear.getHitRect(currentRect);
				infoLinearRectTop = currentRect.top;
			}
		} else {
			return;
		}
	}

	@Override
	public void onWatchForFirst() {
	}

	@Override
	public View getParentView() {
		return this.parentView;
	}

	@Override
	public void selectByUserClick() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 1060 with extras, the saved request is resent, and content pictures are rebuilt when
		// the result carries isChangeImg. For 1061 it is resent only when takeIn is true, and the
		// current pictures are kept.
		switch (requestCode) {
		case 1060:
			if (data != null && data.getExtras() != null) {
				isChangeImg = data.getExtras().getBoolean("isChangeImg");
				SysApplication.httpHelper.getHtmlByThread(
						Href.getOrganizeDetial(), mapParms, true, "utf-8",
						new HttpResponceHandler(), handler_getData);
			}
			break;
		case 1061:// 报名
			if (data != null && data.getExtras() != null) {
				isTakeIn = data.getExtras().getBoolean("takeIn");
				if (isTakeIn) {
					isTakeIn = false;
					isChangeImg = false;
					SysApplication.httpHelper.getHtmlByThread(
							Href.getOrganizeDetial(), mapParms, true,
							"utf-8", new HttpResponceHandler(),
							handler_getData);
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (act == null) {
			act = getActivity();
		}
		// Page start here and page end in onPause use the same name, so the two calls pair up.
		StatService.onPageStart(act, "info");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (act == null) {
			act = getActivity();
		}
		StatService.onPageEnd(act, "info");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static avatar reference, so it no longer holds this page's views after
		// destruction.
		curHeadImg = null;
	}

	public SimpleImageLoadingListener loadingListenerForThemeImg = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			int _themeImageWidth = organizeListData.themeImageWidth;
			int _themeImageHeight = organizeListData.themeImageHeight;
			// The height is the view's current width scaled by the stored theme image ratio: width
			// 720 with a 1080x600 image gives 720/1080*600 = 400. It is skipped when the stored
			// width or the view width is 0.
			view.measure(0, 0);
			if (_themeImageWidth > 0 && view.getWidth() > 0) {
				int height = (int) (1.0 * view.getWidth() / _themeImageWidth * _themeImageHeight);
				mlp.height = height;
			}
		}
	};

}
