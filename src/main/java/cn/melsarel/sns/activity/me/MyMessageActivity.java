/*
 * Shows the user's messages as a paged list and lets them act on friend requests, family-member
 * requests and private messages. initData reads the intent extras, sets the paging cursor
 * curPageMinAddTime to the current time, and starts the first load. startLoadData asks the server
 * through getDataFromHttp, or reads MessageDB when offline. HttpDoHandler receives every server
 * reply on the main thread: code 1052 fills the list, lowers the cursor and saves the page, and
 * codes 1032–1037 update the buttons of the row that friendDo acted on. Paging depends on the
 * shared state curPageMinAddTime, curPageIsLastPage, isLoaddingMoreData and numMsg, so any change
 * to one of them must keep the others consistent.
 */
package cn.melsarel.sns.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.activity.chat.MessageDB;
import cn.melsarel.sns.activity.friend.ActionFriendDo;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.FriendInfo;
import cn.melsarel.sns.entity.response.MessageData;
import cn.melsarel.sns.entity.response.MyFriendInfo;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.BabyImpressForMsgViewGroup;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the row views for the list, serves as the paging callback object for SyncPagerData, and
 * registers as a push-message handler, although both push callbacks do nothing.
 */
public class MyMessageActivity extends BaseActivity implements CommonViewGroup.ItemViewListener, SyncPagerData,
		MessageReceiver.EventHandler {

	private String TAG = "MyMessageActivity";
	/**
	 * The activity itself, captured by the listeners below so they can start other activities.
	 */
	private Context context;
	private ActionPullCommonViewGroup pullCommonViewGroup;
	/**
	 * Taken from the intent; stays null when the extra is absent and is passed through
	 * getMessageBigType into every request URL.
	 */
	private EnumType.MessageBigType messageBigType;

	/** 分页,最后一页标志 **/
	private boolean curPageIsLastPage = false;

	/** 加载分页数据 **/
	private boolean isLoaddingMoreData = false;

	/** 分页参数 **/
	private Long curPageMinAddTime = null;
	/**
	 * Number of unread messages passed in by the caller. While it is above 0, the first request
	 * fetches exactly that many, scrolling to the bottom does not load more, and the footer offers
	 * "click to see more" instead of the loading tip.
	 */
	private int numMsg;
	private ActionFriendDo friendDo;
	/**
	 * Offline store; getDataFromDB reads from it and every successful HTTP page is written to it.
	 */
	private MessageDB messageDB;

	/**
	 * Built while the activity is constructed on the main thread, so replies from httpHelper and
	 * friendDo are handled on that thread.
	 */
	Handler httpDoHandler = new HttpDoHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_my_favorite);
		new ActionInitHeadMenu(this, "我的消息").setMentuRightNone().setMentuLeftDefault();

		// friendDo reports its results through httpDoHandler, where they arrive as messages 1032
		// to 1037.
		friendDo = new ActionFriendDo(this, httpDoHandler);
		// Must exist before initData runs, because initData and the loaders use its scroll view
		// and its list.
		pullCommonViewGroup = new ActionPullCommonViewGroup(this, this, onRefreshL, onBorderL);

		initData();
		// Clears the status-bar notification with id 0 once the message screen is open.
		SysApplication.getInstance().getNotificationManager().cancel(0);
	}

	/**
	 * Chooses between a one-off request for exactly numMsg new messages and the normal 20-per-page
	 * loading.
	 */
	public void initData() {
		Serializable _type = getIntent().getSerializableExtra(EnumType.MessageBigType.UUID());
		numMsg = getIntent().getIntExtra("numMsg", 0);
		if (_type != null) {
			messageBigType = (EnumType.MessageBigType) _type;
		}
		// Starting the cursor at the current time makes the first page the newest messages.
		curPageMinAddTime = System.currentTimeMillis();
		messageDB = mSysApplication.getMessageDB();

		// Example: numMsg 3 requests 3 messages with code 1052, and the footer tap then sets
		// numMsg to 0 and calls startLoadData, which continues below the lowest addTime already
		// shown.
		if (numMsg > 0) {
			SysApplication.httpHelper.getHtmlByThread(Href.getMessageByaddTime(curPageMinAddTime, numMsg,
					EnumType.MessageBigType.getMessageBigType(messageBigType)), null, true, "utf-8", httpDoHandler,
					1052);
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTip("点击查看更多", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					L.d(TAG, "点击了");
					numMsg = 0;
					startLoadData();
				}
			});
		} else {
			startLoadData();
		}
	}

	/**
	 * Pulling down reloads from the top; pulling up does nothing, because paging is driven by
	 * onBottom.
	 */
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			// 上拉操作
		}
	};

	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {

		@Override
		public void onTop() {
		}

		@Override
		public void onBottom() {
			// 滚动到底部时加载更多
			if (numMsg == 0 && !isLoaddingMoreData) {
				isLoaddingMoreData = true;
				startLoadData();
			}
		}
	};

	@Override
	public View itemInitViewAndReturn(View itemView, Object data, int columnWidth, int dataSize, int itemIndex) {
		if (itemView == null) {
			itemView = getLayout(R.layout.activity_my_msg_item);
		}
		// The head picture is 1/8 and the content picture 1/6 of the screen width; on a 720 px
		// screen that is 90 px and 120 px.
		int headImgWidth = (((SysApplication) getApplication()).getScreenWidth() / 8);
		int contentImgWidth = (((SysApplication) getApplication()).getScreenWidth() / 6);

		LinearLayout innerMain = (LinearLayout) itemView.findViewById(R.id.my_msg_item_main);
		View lineView = itemView.findViewById(R.id.my_msg_item_line);
		RemoteImageView headIV = (RemoteImageView) itemView.findViewById(R.id.my_msg_item_head);
		TextView nameTV = (TextView) itemView.findViewById(R.id.my_msg_item_name);
		TextView contentTV = (TextView) itemView.findViewById(R.id.my_msg_item_content);
		TextView timeTV = (TextView) itemView.findViewById(R.id.my_msg_item_time);

		LinearLayout conContainer = (LinearLayout) itemView.findViewById(R.id.my_msg_item_content_container);
		final TextView btn1 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_1);
		final TextView btn2 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_2);
		ImageView contentImg = (ImageView) itemView.findViewById(R.id.my_msg_item_content_img);
		TextView contentText = (TextView) itemView.findViewById(R.id.my_msg_item_content_text);

		MessageData msg = (MessageData) data;
		// These values are copied into finals so the click listeners created below can capture
		// them.
		final int itemViewId = itemIndex;
		final int msgId = msg.id;
		final int relateionUserId = msg.relateionUserId;
		final String relationUserNick = msg.relationUserNick;
		// Only system notices, where msgType 0 and noticeType 0, get the logo and a fixed name
		// with no clickable head. Every other message loads the sender's head picture, and tapping
		// it opens that user's center.
		if (msg.msgType == 0 && msg.noticeType == 0) { // 系统消息头像和名称设定
			headIV.setImageResource(R.drawable.logo);
			nameTV.setText("系统消息");
		} else {
			ImageLoader.getInstance().displayImage(Href.getHeadImg(msg.relateionUserId), headIV,
					UilConfig.optionsForHeadImg);
			// In debug builds the name is prefixed with the message id, for example "42-nick".
			if (Constant.debug) {
				String debugMsg = new StringBuilder(String.valueOf(msg.id)).append("-")
						.append(msg.relationUserNick).toString();
				nameTV.setText(debugMsg);
			} else {
				nameTV.setText(msg.relationUserNick);
			}

			headIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, UserCenterActivity.class);
					it.putExtra("userId", relateionUserId);
					startActivity(it);
				}
			});
		}
		timeTV.setText(TimeUtils.getChatTime(msg.addTime));
		// msgType 0 means a notice, and noticeType picks how its msgContent is read. Most cases
		// treat msgContent as a JSON string.
		if (msg.msgType == 0) {
			// 判断信息类型
			switch (msg.noticeType) {
			case 0:// 系统消息
				contentTV.setText(msg.msgContent == null ? "" : FaceConversionUtil.getInstace()
						.setFalgsPanBottom(0).getExpressionString(context, msg.msgContent.toString()));
				break;
			// Comment notice: msgContent holds postId, comefrom and content, and may also hold
			// post_pic and post_content. The raw-string contains checks run before those keys are
			// read.
			case 1:// 评论
				if (msg.msgContent != null) {
					String msgContent = msg.msgContent.toString();
					final int postId = JSONUtils.getInt(msgContent, "postId", 0);
					final int comefrom = JSONUtils.getInt(msgContent, "comefrom", 0);
					String post_pic = null;
					String post_content = null;
					if (msgContent.contains("post_pic")) {
						post_pic = JSONUtils.getString(msgContent, "post_pic", null);
					}
					if (msgContent.contains("post_content")) {
						post_content = JSONUtils.getString(msgContent, "post_content", null);
					}
					String content = JSONUtils.getString(msgContent, "content", null);
					contentTV.setText("有人给您评论啦：");
					contentTV.append(content == null ? "" : FaceConversionUtil.getInstace().setFalgsPanBottom(0)
							.getExpressionString(context, content));
					// The picture path is relative and is appended to the site host. When there is
					// no picture but there is post text, the text box is sized to the same square
					// as the picture.
					if (StringUtils.isBlank(post_pic)) {
						contentImg.setVisibility(View.GONE);
					} else {
						conContainer.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage("http://m.sns-host.example/" + post_pic, contentImg,
								UilConfig.options_list);
					}
					if (post_pic == null && post_content != null) {
						conContainer.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams lp = contentText.getLayoutParams();
						lp.width = contentImgWidth;
						lp.height = contentImgWidth;
						contentText.setText(post_content);
					}
					// Tapping the picture opens the detail screen chosen by the comefrom value
					// from the server; see gotoDetail.
					View.OnClickListener click = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoDetail(comefrom, postId);
						}
					};
					contentImg.setOnClickListener(click);
				}
				break;
			// Flower notice: shows a fixed sentence with the flower icon. Tapping the picture
			// always opens a post detail, because comefrom is fixed at 1.
			case 2:
				if (msg.msgContent != null) {
					String msgContent = msg.msgContent.toString();
					final int postId = JSONUtils.getInt(msg.msgContent.toString(), "postId", 0);
					String pic = null;
					if (msgContent.contains("pic")) {
						pic = JSONUtils.getString(msg.msgContent.toString(), "pic", null);
					}
					Drawable drawable = getResources().getDrawable(R.drawable.good_fouce);
					// setCompoundDrawables uses the drawable's existing bounds, so they are set to
					// its minimum size first; without this the icon would not show.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					contentTV.setCompoundDrawables(drawable, null, null, null);
					contentTV.setText("有人给您送了一朵小红花了哦！赶紧去看看！");
					if (!StringUtils.isBlank(pic)) {
						conContainer.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage("http://m.sns-host.example/" + pic, contentImg,
								UilConfig.options_list);
					}
					View.OnClickListener click = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoDetail(1, postId);
						}
					};
					contentImg.setOnClickListener(click);
				}
				break;
			// Friend request: msgContent is either a JSON array whose element 1 is the note, or
			// plain text. If parsing fails, only the prefix "申请加好友" is shown.
			case 3:// 好友申请
				StringBuffer sb = new StringBuffer("申请加好友\r\n附加信息:");
				JSONArray contents;
				if (msg.msgContent != null) {
					if (msg.msgContent.startsWith("[")) {
						contents = null;
						try {
							contents = new JSONArray(msg.msgContent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							if (contents != null) {
								sb.append(contents.getString(1));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						sb.append(msg.msgContent);
					}
					contentTV.setText(sb.toString());
				}

				// opt 0 means the request has not been answered yet; only then are the ignore and
				// agree buttons shown.
				if (msg.opt == 0) {
					btn1.setVisibility(View.VISIBLE);
					btn1.setText("  忽 略  ");
					btn1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							friendDo.refuseFriend(msgId, itemViewId);
							// Both buttons stop responding right after "ignore", so a second tap
							// cannot send another request before reply 1033 arrives.
							btn1.setClickable(false);
							btn2.setClickable(false);
						}
					});

					btn2.setVisibility(View.VISIBLE);
					btn2.setText("  同 意  ");
					btn2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 已是好友则标记为已同意,否则发送同意好友请求
							MyFriendInfo item = SysApplication.getInstance().getMyFriendInfoDB()
									.get(SysApplication.getInstance().getMyUserId(), relateionUserId);
							if (item != null) {
								friendDo.hadFriend(msgId, itemViewId);
							} else {
								L.d(TAG, "请求地址：" + relateionUserId);
								friendDo.acceptFriend(relateionUserId, itemViewId);
							}
						}
					});
				}
				break;
			case 4:
				// Family-member request: same layout as case 3, but the note is element 0 of the
				// array.
				sb = new StringBuffer("申请家庭成员\r\n附加信息:");
				if (msg.msgContent != null) {
					if (msg.msgContent.startsWith("[")) {
						contents = null;
						try {
							contents = new JSONArray(msg.msgContent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							if (contents != null) {
								sb.append(contents.getString(0));
								L.e(TAG, contents.getString(0));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						L.e(TAG, "not start");
						sb.append(msg.msgContent);
					}
					contentTV.setText(sb.toString());
				}

				if (msg.opt == 0) {
					btn1.setVisibility(View.VISIBLE);
					btn1.setText("  忽 略  ");
					btn1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							friendDo.refusePrivateFriend(msgId, itemViewId);
						}
					});

					btn2.setVisibility(View.VISIBLE);
					btn2.setText("  同 意  ");
					btn2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyFriendInfo item = SysApplication.getInstance().getMyFriendInfoDB()
									.get(SysApplication.getInstance().getMyUserId(), relateionUserId);
							// By Java precedence this reads (item != null && friendType == 1) ||
							// item == null. So both an unknown user and a friend of type 1 go to
							// hadPrivateFriend, and only a stored friend of another type goes to
							// acceptPrivateFriend.
							if (item != null && item.friendType == 1 || item == null) {
								friendDo.hadPrivateFriend(msgId, itemViewId);
							} else {
								L.d(TAG, "请求地址：" + relateionUserId);
								friendDo.acceptPrivateFriend(relateionUserId, itemViewId);
							}
						}
					});
				}
				break;
			case 5:
				contentTV.setText("已通过你的好友申请");
				break;
			case 6:
				contentTV.setText("已通过你的家庭成员申请");
				break;
			// Family diary: reads content, pic and postId. postId defaults to -1, and only a
			// positive id makes the text open the post detail through gotoDetail(7, ...).
			case 7:// 家庭成员日记
				String content = JSONUtils.getString(msg.msgContent, "content", "");
				contentTV.setText("家庭成员日记:" + content);
				String pic = JSONUtils.getString(msg.msgContent, "pic", "");
				if (pic == null || StringUtils.isBlank(pic)) {
					contentImg.setVisibility(View.GONE);
				} else {
					conContainer.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("http://m.sns-host.example/" + pic, contentImg,
							UilConfig.options_list);
				}
				final int postId = JSONUtils.getInt(msg.msgContent, "postId", -1);
				Log.e("cccc", "postId:" + postId);
				if (postId > 0) {
					View.OnClickListener click = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoDetail(7, postId);
						}
					};
					contentTV.setOnClickListener(click);
				}
				break;
			// Activity notice: paramType 0, 1 or 2 picks the prefix, and any other value leaves
			// contentTV unchanged. The title goes into the content box, and tapping the row is
			// handled in itemViewClick.
			case 8:// 活动邀请
				int paramType = JSONUtils.getInt(msg.msgContent, "paramType", -1);
				String title = JSONUtils.getString(msg.msgContent, "title", "");
				switch (paramType) {
				case 0:// 邀请活动
					contentTV.setText("您的好友邀请您参加活动:");
					break;
				case 1:
					contentTV.setText("您的活动有信息变更:");
					break;
				case 2:// 有人报名了您的活动
					contentTV.setText("报名参加了您的活动：");
					break;
				}
				String pic8 = JSONUtils.getString(msg.msgContent, "pic", "");
				conContainer.setVisibility(View.VISIBLE);
				if (pic8 == null || StringUtils.isBlank(pic8)) {
					contentImg.setVisibility(View.GONE);
				} else {
					ImageLoader.getInstance().displayImage("http://m.sns-host.example/" + pic8, contentImg,
							UilConfig.options_list);
				}
				contentText.setText(title);
				break;
			// Activity highlights: the title is coloured from index 4, the character just after
			// "给活动[", for title length plus 2 characters. Example: the title "AB" colours indices
			// 4 to 7.
			case 9:// 活动花絮
				String activityTitle = JSONUtils.getString(msg.msgContent, "activityTitle", "");
				String note = JSONUtils.getString(msg.msgContent, "note", "");
				SpannableString spannableString = new SpannableString("给活动[" + activityTitle + "]添加花絮" + ":"
						+ note);
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 4,
						4 + activityTitle.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentTV.setText(spannableString);
				String pic9 = JSONUtils.getString(msg.msgContent, "pic", "");
				conContainer.setVisibility(View.VISIBLE);
				if (pic9 != null && !StringUtils.isBlank(pic9)) {
					conContainer.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("http://m.sns-host.example/" + pic9, contentImg,
							UilConfig.options_list);
				}
				break;
			// Impression notice: a title such as "X的印象是Y" splits into the baby's name and the
			// impression. If the marker is missing, the whole title is shown instead.
			case 10:
				String expression = JSONUtils.getString(msg.msgContent, "title", "");
				String[] info = expression.split("的印象是");
				if (info != null && info.length >= 2) {
					contentTV.setText("给您的宝宝 " + info[0] + " 添加了印象:" + info[1]);
					conContainer.setVisibility(View.VISIBLE);
					contentImg.setVisibility(View.GONE);
					contentText.setVisibility(View.GONE);

					int dpi = SysApplication.getInstance().getDensityDpiInt();
					// The tag group gets the row width minus the head picture and 37 density
					// units; spacing values are 8 and 10 density units.
					BabyImpressForMsgViewGroup babyImpressionViewGroup = new BabyImpressForMsgViewGroup(context,
							dpi * 8, dpi * 10, columnWidth - headImgWidth - dpi * 37);
					conContainer.addView(babyImpressionViewGroup);
					ArrayList<String> msgList = new ArrayList<String>();
					msgList.add("活泼");
					msgList.add("聪明");
					msgList.add("想像力真好");
					msgList.add("体力充沛");
					msgList.add("武林萌主");

					babyImpressionViewGroup.initData(msgList);
					conContainer.setBackgroundColor(0);
				} else {
					contentTV.setText("给您的宝宝添加了印象:" + expression);
				}
				break;
			case 11:
				String gameTitle = JSONUtils.getString(msg.msgContent, "title", "");
				contentTV.setText("达人发布了新游戏:" + gameTitle + ",快点击查看吧！");
				String gamePic = JSONUtils.getString(msg.msgContent, "pic", "");
				if (gamePic == null || StringUtils.isBlank(gamePic)) {
					contentImg.setVisibility(View.GONE);
				} else {
					contentImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("http://m.sns-host.example/" + gamePic, contentImg,
							UilConfig.options_list);
				}
				break;
			}
		} else if (msg.msgType == 1) {
			((TextView) itemView.findViewById(R.id.my_msg_item_msg)).setText("给您发私信");
			contentTV.setText(msg.msgContent == null ? "" : FaceConversionUtil.getInstace().setFalgsPanBottom(0)
					.getExpressionString(context, msg.msgContent.toString()));
			btn2.setVisibility(View.VISIBLE);
			btn2.setText("回复");
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, ChatActivity.class);
					it.putExtra("relateionUserId", relateionUserId);
					it.putExtra("relationUserNick", relationUserNick);
					startActivity(it);
				}
			});
		}
		ViewGroup.LayoutParams lineViewLP = lineView.getLayoutParams();
		lineViewLP.width = columnWidth;

		ViewGroup.MarginLayoutParams headImageLP = (ViewGroup.MarginLayoutParams) headIV.getLayoutParams();
		headImageLP.width = headImgWidth;
		headImageLP.height = headImgWidth;

		ViewGroup.MarginLayoutParams contentImgLP = (ViewGroup.MarginLayoutParams) contentImg.getLayoutParams();
		contentImgLP.width = contentImgWidth;
		contentImgLP.height = contentImgWidth;

		LinearLayout.LayoutParams innerMainLP = (LinearLayout.LayoutParams) innerMain.getLayoutParams();
		LinearLayout.LayoutParams titleLayoutLP = (LinearLayout.LayoutParams) itemView.findViewById(
				R.id.my_msg_title_container).getLayoutParams();
		LinearLayout.LayoutParams contentLayoutLP = (LinearLayout.LayoutParams) conContainer.getLayoutParams();

		// Example: columnWidth 720, head 90, margins 10 and 10, and getDensityDpiInt 2 give 720 −
		// 90 − 20 − 22 = 588. The title and content containers get the same width so their text
		// lines up.
		innerMainLP.width = columnWidth - headImgWidth - headImageLP.leftMargin - headImageLP.rightMargin
				- 11 * SysApplication.getInstance().getDensityDpiInt();
		titleLayoutLP.width = innerMainLP.width;
		contentLayoutLP.width = innerMainLP.width;

		return itemView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void startLoadData() {
		if (curPageIsLastPage) {
			L.d(TAG, "最后一页了");
		} else {
			if (curPageMinAddTime == null) {
				curPageMinAddTime = System.currentTimeMillis();
			}
			if (isNetworkConnected()) {
				L.d(TAG, "从http获取数据，" + curPageMinAddTime);
				getDataFromHttp();
			} else {
				L.d(TAG, "从db获取数据，" + curPageMinAddTime);
				getDataFromDB(true);
			}
		}
	}

	@Override
	public void finishLoadData() {
		setIsLoaddingMoreDataFalse();
		pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
		if (numMsg <= 0 && curPageIsLastPage) {
			showNoDataLayout();
		} else if (numMsg <= 0) {
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLoadding();
		}
	}

	@Override
	public void refreshData() {
		curPageIsLastPage = false;
		curPageMinAddTime = System.currentTimeMillis();
		pullCommonViewGroup.reset();
		pullCommonViewGroup.getPullScrollView().showFooterLayoutTip(false);
		startLoadData();
	}

	@Override
	public void getDataFromHttp() {
		pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLoadding();
		SysApplication.httpHelper.getHtmlByThread(
				Href.getMessageByaddTime(curPageMinAddTime, 20,
						EnumType.MessageBigType.getMessageBigType(messageBigType)),
				null, true, "utf-8", httpDoHandler, 1052);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		List<MessageData> list = messageDB.getListLTaddTime(curPageMinAddTime);
		if (list == null) {
			L.e(TAG, "异常,数据库获取的list为空");
		} else if (list.size() == 0) {
			curPageIsLastPage = true;
		} else {
			setCurPageMinAddTime(list);
			Collections.reverse(list);
			pullCommonViewGroup.getCommonViewGroup().loadList(list);
		}
		finishLoadData();
	}

	@Override
	public void showErrorTipInBottom(int type) {
		L.d(TAG, "showErrorTip:网络异常，请检查");
		if (!SysApplication.getInstance().isNetworkConnected()) {
			L.d(TAG, "showErrorTip:网络异常，请检查");
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTip("网络异常，请检查", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startLoadData();
				}
			});
		}
	}

	/**
	 * Lowers the cursor to the smallest addTime in the list and never raises it. Example: cursor
	 * 1000 and times 900 and 950 give 900.
	 */
	private void setCurPageMinAddTime(List<MessageData> list) {
		if (list != null) {
			for (MessageData l : list) {
				if (curPageMinAddTime > l.addTime) {
					curPageMinAddTime = l.addTime;
				}
			}
		}
	}

	@Override
	public void setIsLoaddingMoreDataFalse() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 200);
	}

	/**
	 * Handles server replies: msg.what is the request code and msg.obj is the response text. For
	 * friend actions, arg2 is the row index and arg1 is the user id.
	 */
	class HttpDoHandler extends Handler {
		/**
		 * Holds the most recently parsed error code; -11111111 means the reply had no errcode.
		 */
		int errcode;

		public HttpDoHandler() {
		}

		@SuppressWarnings("unused")
		public HttpDoHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			JSONObject json;
			String res = (String) msg.obj;
			switch (msg.what) {
			case 1032: // 同意请求后修改界面,并获取好友信息
			case 1042:
				// Finds the acted-on row by the view id arg2 + 10000. The reply then fetches the
				// new friend's info under code 1121222 so the local friend tables learn about
				// them.
				View itemView = pullCommonViewGroup.getCommonViewGroup().findViewById(msg.arg2 + 10000);
				TextView btn1 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_1);
				btn1.setVisibility(View.GONE);
				TextView btn2 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_2);
				btn2.setText("已同意");
				btn2.setBackgroundResource(R.drawable.login_btn_cancle);
				btn2.setClickable(false);

				SysApplication.httpHelper.getHtmlByThread(Href.getFriendInfo(msg.arg1), null, true, "utf-8",
						httpDoHandler, 1121222);
				break;
			// Marks the request as ignored and hides the agree button.
			case 1033: // 忽略请求后修改界面
				itemView = pullCommonViewGroup.getCommonViewGroup().findViewById(msg.arg2 + 10000);
				btn1 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_1);
				btn1.setText("已忽略");
				btn1.setClickable(false);
				btn1.setFocusable(false);
				btn1.setBackgroundResource(R.drawable.login_btn_cancle);
				btn2 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_2);
				btn2.setVisibility(View.GONE);
				break;
			// Marks the request as accepted without fetching friend info.
			case 1035: // 同意请求后修改界面
			case 1036:
			case 1037:
				itemView = pullCommonViewGroup.getCommonViewGroup().findViewById(msg.arg2 + 10000);
				btn1 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_1);
				btn1.setVisibility(View.GONE);
				btn2 = (TextView) itemView.findViewById(R.id.my_msg_item_btn_2);
				btn2.setText("已同意");
				btn2.setBackgroundResource(R.drawable.login_btn_cancle);
				btn2.setClickable(false);
				break;
			// Parses each entry into MessageData, appends the page and lowers the cursor. With
			// numMsg 0, a page of 10 or fewer entries marks the last page; for example 8 entries
			// stop paging and 15 do not.
			case 1052:// 获得消息
				L.d(TAG, "返回数据(消息)：" + res);
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					JSONArray list = JSONUtils.getJSONArray(res, "list", null);
					final List<MessageData> msgList = new ArrayList<MessageData>();
					if (list != null && list.length() > 0) {
						try {
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = (JSONObject) list.get(i);
								MessageData f = BaseData.get(obj, MessageData.class);
								msgList.add(f);
								if (curPageMinAddTime > f.addTime) {
									curPageMinAddTime = f.addTime;
								}
							}
							L.d(TAG, "测试时间：开始");
							pullCommonViewGroup.getCommonViewGroup().loadList(msgList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setCurPageMinAddTime(msgList);
					} else if (list != null && list.length() == 0) {
						curPageIsLastPage = true;
					} else {
						L.e(TAG, "异常,http获取的list为空");
					}
					if (numMsg == 0 && list != null && list.length() <= 10) {
						curPageIsLastPage = true;
					}
					if (msgList != null && msgList.size() > 0) {
						// The page is saved on a background thread so the database write does not
						// block the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								messageDB.save(msgList);
								L.d(TAG, "测试时间：结束");
							}
						}).start();
					}
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					// Any nonzero errcode falls back to the stored messages below the cursor.
					getDataFromDB(true);
				}
				finishLoadData();
				break;
			// Stores the fetched friend in both FriendInfoDB and MyFriendInfoDB, keyed by the own
			// user id and the friend's id. Later "agree" taps then find this user locally.
			case 1121222:// 服务器返回"获取FriendInfo信息"的消息
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					json = JSONUtils.getJSONObject(res, "result", null);
					if (json != null) {
						final FriendInfo friendInfo = BaseData.get(json, FriendInfo.class);
						// _userId is filled only when the own profile is available; both tables
						// use it as the owner key.
						if (SysApplication.getInstance().getMy(false) != null) {
							friendInfo._userId = SysApplication.getInstance().getMy(false).userId;
						}
						L.d(TAG, "成功从服务端上获取数据。friendInfo:" + friendInfo);
						if (friendInfo != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									MyFriendInfo myFriendInfo = new MyFriendInfo();
									myFriendInfo._userId = friendInfo._userId;
									myFriendInfo.friendUserId = friendInfo.userId;
									myFriendInfo.friendNickname = friendInfo.nickName;
									myFriendInfo.friendType = friendInfo.friendType;
									myFriendInfo.headImgUrl = Href.getHeadImg(myFriendInfo.friendUserId);

									SysApplication.getInstance().getFriendInfoDB()
											.updateOrSave(friendInfo._userId, friendInfo.userId, friendInfo);

									SysApplication.getInstance().getMyFriendInfoDB()
											.updateOrSave(myFriendInfo._userId, myFriendInfo.friendUserId, myFriendInfo);
								}
							}).start();
						}
					} else {
						L.e(TAG, "json为空");
					}
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置最后一页找不到数据时候的提示
	 */
	@Override
	public void showNoDataLayout() {
		// With an empty list, the full-height no-data view is shown after 100 ms, sized to the
		// scroll view's measured height. Otherwise only the last-page tip is shown at the bottom.
		if (pullCommonViewGroup.getCommonViewGroup().getDataList().size() == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pullCommonViewGroup.getPullScrollView().showNoDataLayout(
							pullCommonViewGroup.getPullScrollView().getMeasuredHeight(),
							getResources().getString(R.string.error_nodata), "", null);
				}
			}, 100);
		} else {
			pullCommonViewGroup.showLastPage_InBottomTip();
		}
	}

	@Override
	public void showNoLoginLayout() {
	}

	@Override
	public void showNetworkErrorLayout() {
	}

	@Override
	public void itemInitWidth(View itemView, int columnWidth, int dataSize, int itemIndex) {
	}

	@Override
	public void itemViewClick(View itemView, int index) {
		MessageData data = (MessageData) pullCommonViewGroup.getCommonViewGroup().getDataList().get(index);

		Intent intent = new Intent();
		switch (data.noticeType) {
		case 8:// 活动邀请,跳转至组织详情
			// Invitations read relationId and open the detail with kind "organ"; highlights in
			// case 9 read activityId and use kind "titbits".
			int activityId = JSONUtils.getInt(data.msgContent, "relationId", -1);
			if (activityId != -1) {
				intent.setClass(MyMessageActivity.this, MyOrganizeDetialActivity.class);
				intent.putExtra("comeFrom", 3);
				intent.putExtra("activityId", activityId);
				intent.putExtra("kind", "organ");
				startActivity(intent);
			} else {
				L.e(TAG, "活动id不合法");
			}
			break;
		case 9:// 活动花絮,跳转至组织详情
			activityId = JSONUtils.getInt(data.msgContent, "activityId", -1);
			if (activityId != -1) {
				intent.setClass(MyMessageActivity.this, MyOrganizeDetialActivity.class);
				intent.putExtra("activityId", activityId);
				intent.putExtra("comeFrom", 3);
				intent.putExtra("kind", "titbits");
				startActivity(intent);
			} else {
				L.e(TAG, "活动id不合法");
			}
			break;
		case 10:// 印象
			intent.setClass(this, SetBabyActivity.class);
			// Opens the baby settings screen with a zero-filled int[2] as headImgLocal.
			intent.putExtra("headImgLocal", new int[2]);
			startActivity(intent);
			break;
		case 11:// 游戏达人上架游戏
			int relationId = JSONUtils.getInt(data.msgContent, "relationId", -1);
			if (relationId != -1) {
				intent.putExtra("gameTutorialsId", relationId);
				intent.setClass(this, GameDetailActivity2.class);
				startActivity(intent);
			} else {
				L.e(TAG, "游戏id不合法");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a comefrom code to a screen: 1 and 7 open a post with postId, 2 opens
	 * PlayDetailActivity with gameId, and 3 opens ChatActivity with productId. Any other code does
	 * nothing.
	 */
	public void gotoDetail(int comefrom, int id) {
		L.d("gotoDetail");
		switch (comefrom) {
		case 1:// 其它地方过来的玩动态的详情
			Intent it = new Intent(context, PlayDetailActivity.class);
			it.putExtra("postId", id);
			startActivity(it);
			break;
		case 2:// 是游戏的详情
			it = new Intent(context, PlayDetailActivity.class);
			it.putExtra("gameId", id);
			startActivity(it);
			break;
		case 3:// 来自聊天界面的玩动态详情
			it = new Intent(context, ChatActivity.class);
			it.putExtra("productId", id);
			startActivity(it);
			break;
		case 7:// 来自其它地方(家庭成员日记)
			it = new Intent(context, PlayDetailActivity.class);
			it.putExtra("postId", id);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPushMessage(Long addTime, int msgType, String content, String param, int uid) {
	}

	@Override
	public int OnPushMessageGetIdentifyId() {
		return 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called in matching pairs so the analytics service
		// can time this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
