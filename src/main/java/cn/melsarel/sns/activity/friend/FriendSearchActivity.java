/*
 * Android screen that searches other users by a typed condition, lists the matches in a scrolling
 * view and lets the user send friend requests. onCreate reads a search type from the launching
 * intent, and only the addFriend type sets the searchType field, so loadProfile sends nothing for
 * any other type. Requests run on a background thread through httpHelper, and each reply comes
 * back as a Message to bannerHandler. The handler dismisses the loading dialog and, for
 * friend-query replies, parses the JSON list into UserProfile objects and passes them to
 * commonViewGroup.loadList. The view group then calls itemInitViewAndReturn and itemInitWidth to
 * build and size each row.
 */
package cn.melsarel.sns.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.MyFriendInfo;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.measure.MeasureUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ItemViewListener so that commonViewGroup can call back into this activity to inflate,
 * fill and size each result row.
 */
public class FriendSearchActivity extends BaseActivity implements CommonViewGroup.ItemViewListener {

	private final String	TAG	= "FriendSearchActivity";

	private CommonViewGroup			commonViewGroup;
	private EditText				friend_add_et;
	/**
	 * Stays null unless the intent extra equals addFriend, and loadProfile compares against it
	 * before sending any query.
	 */
	private EnumType.FriendSearchType	searchType;
	private View					frient_add_tip_wrap;
	private Context				 context;
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView				mScrollView;
	private ActionShowShareLayout	shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_friend_search);
		Serializable searchType1 = getIntent().getSerializableExtra("searchType");

		if (EnumType.FriendSearchType.nearFriend.equals(searchType1)) {// 附近好友

		} else if (EnumType.FriendSearchType.addFriend.equals(searchType1)) {
			searchType = EnumType.FriendSearchType.addFriend;
			findViewById(R.id.friend_add_tip).setVisibility(View.VISIBLE);

			new ActionInitHeadMenu(this, "添加好友").setMentuRight("邀请好友", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActionShowShare().show();
				}
			}).setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The Handler is created on the UI thread in onCreate, so the keyboard is shown on the
			// main looper 300 ms after this post.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ActionCommon.showInput(context);
				}
			}, 300);

		} else {
			L.e(TAG, "FriendSearchType未指定");
		}

		friend_add_et = (EditText) findViewById(R.id.friend_add_et);
		mPullScrollView = (PullToRefreshScrollView) findViewById(R.id.frient_add_pullscrollview);
		mPullScrollView.setPullRefreshEnabled(false);
		mPullScrollView.setPullLoadEnabled(false);
		mPullScrollView.setScrollLoadEnabled(true);
		mScrollView = mPullScrollView.getRefreshableView();

		commonViewGroup = new CommonViewGroup(this, 1, mScreenWidth, mScreenHeight);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The view group is the scroll view's only child, at full width and content height, so the
		// list scrolls as one block.
		mScrollView.addView(commonViewGroup, lp);
		commonViewGroup.setItemViewListener(this);

		mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<XScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
				loadProfile();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			}
		});
		// findView must run before any reply reaches bannerHandler, which toggles
		// frient_add_tip_wrap; initData then calls loadProfile, which sends a query only if the
		// field already holds non-blank text.
		findView();
		initData();
	}

	public void findView() {
		frient_add_tip_wrap = findViewById(R.id.frient_add_tip_wrap);
	}

	/**
	 * Created in initData; the add button listener calls applyFriend on it once a request is sent.
	 */
	private ActionFriendDo friendDo;

	public void initData() {
		friendDo = new ActionFriendDo(this);
		loadProfile();
	}

	@Override
	public void itemViewClick(View v, int position) {

	}

	/**
	 * Measured once for the first row and then reused for every row's middle section.
	 */
	int	 middleViewHeight	 = 0;

	@Override
	public View itemInitViewAndReturn(View childLayout, Object data, int width, int maxNum, final int index) {
		View view = getLayout(R.layout.activity_friend_list_item);

		View middleView = view.findViewById(R.id.friend_list_item_middle);
		ViewGroup.LayoutParams middleViewLP = middleView.getLayoutParams();

		RemoteImageView headIV = (RemoteImageView) view.findViewById(R.id.friend_list_item_head);
		headIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Climbs three parents from the avatar to the row root, whose tag holds the
				// UserProfile set further down; a change in layout depth breaks this cast.
				UserProfile user = (UserProfile) ((View) v.getParent().getParent().getParent()).getTag();
				Intent it = new Intent();
				it.putExtra("userId", user.userId);
				it.setClass(context, UserCenterActivity.class);
				context.startActivity(it);
			}
		});
		TextView nameTV = (TextView) view.findViewById(R.id.friend_list_item_tv);
		TextView friend_list_item_distance_tv = (TextView) view.findViewById(R.id.friend_list_item_distance_tv);
		View addBtn = view.findViewById(R.id.friend_list_item_add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button sits two levels below the same tagged row root.
				UserProfile user = (UserProfile) ((View) v.getParent().getParent()).getTag();
				// Looks up the local friend table by the current user's id and the target's id; a
				// non-null row means they are already friends, so no request is sent.
				MyFriendInfo item = SysApplication.getInstance().getMyFriendInfoDB()
						.get(SysApplication.getInstance().getMyUserId(), user.userId);
				if (item != null) {
					SysApplication.getInstance().showTip("你们已经是好友啦！");
					return;
				}
				// The server request is sent first; then, for a TextView button only, the label
				// changes, the listener is cleared so it can't be tapped twice, and friendDo is
				// notified.
				sendApplyFriend(user.userId);
				if (v instanceof TextView) {
					((TextView) v).setText("等待同意");
					((TextView) v).setBackgroundResource(R.drawable.login_btn_cancle);
					((TextView) v).setOnClickListener(null);
					friendDo.applyFriend(user.userId);

				}
			}
		});
		addBtn.setVisibility(View.VISIBLE);

		// A tag is set only for UserProfile data, and the click listeners above read that tag.
		if (data instanceof UserProfile) {
			UserProfile f = (UserProfile) data;
			headIV.setDefaultImage(R.drawable.icon_people_min2);
			headIV.setImage(Href.getHeadImg(f.userId), 1, true);
			nameTV.setText(f.nickName);

			// Distance is shown only when strictly between 0 and 9999; values up to 1 read "1",
			// and larger ones are rounded up, so 2.5 gives "3" and 3.6 gives "4".
			if (f.distance != null && f.distance > 0 && f.distance < 9999) {
				DecimalFormat df = new DecimalFormat("#");
				String s = f.distance <= 1 ? "1" : df.format(Math.ceil(f.distance));
				friend_list_item_distance_tv.setText(s + "公里以内");
			} else {
				friend_list_item_distance_tv.setText("");
			}

			view.setTag(data);
		}

		// The measure uses half the screen width and both text views, and the result is stored so
		// later rows skip it.
		if (middleViewHeight <= 0) {
			middleViewHeight = MeasureUtils.getTextViewHeight(
					((SysApplication) this.getApplication()).getScreenWidth() / 2, nameTV,
					friend_list_item_distance_tv);
		}
		middleViewLP.height = middleViewHeight;

		return view;
	}

	@Override
	public void itemInitWidth(View childLayout, int width, int maxNum, int index) {

		// Each row's line view takes the width handed in by the view group; rows whose line view
		// has no layout params keep their width.
		View userinfo_wrap = childLayout.findViewById(R.id.friend_list_item_line);
		ViewGroup.LayoutParams lp = userinfo_wrap.getLayoutParams();
		if (lp != null) {
			lp.width = width;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the share dialog's weibo object only after that dialog has been created
		// and holds one.
		if (shareDialog != null && shareDialog.weibo != null) {
			shareDialog.weibo.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Message ids that tag replies for bannerHandler; only MsgId_loadFriend has its own case, and
	 * the other ids reach default after the loading dialog is dismissed.
	 */
	final int	MsgId_alterHeadImg		= 101;
	final int	MsgId_alterBackground	= 102;
	final int	MsgId_loadFriend		 = 103;
	final int	MsgId_loadProfile		= 104;
	final int	MsgId_Friend_Applay		= 119;
	Handler			  bannerHandler			= new BannerHandler();

	class BannerHandler extends android.os.Handler {

		public BannerHandler() {
		}

		public BannerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, whatever its id, so the loading dialog closes even for
			// friend-apply and profile replies.
			getActionShowLoading().dismiss();
			String res = (String) msg.obj;
			System.out.println("update" + Thread.currentThread().getId());
			System.out.println("update" + Thread.currentThread().getName());
			switch (msg.what) {
				case MsgId_loadFriend :
					mPullScrollView.onPullDownRefreshComplete();
					// A reply with no errcode yields -11111111, which is not 0 and so takes the
					// error branch through ErrcodeInfo.
					int errcode = JSONUtils.getInt(res, "errcode", -11111111);
					if (errcode == 0) {
						JSONArray list = JSONUtils.getJSONArray(res, "list", null);
						List<UserProfile> friends = new ArrayList<>();
						// A missing or empty list hides the results and shows the tip area
						// instead; a non-empty list does the reverse.
						if (list != null && list.length() > 0) {
							mPullScrollView.setVisibility(View.VISIBLE);
							frient_add_tip_wrap.setVisibility(View.GONE);
							// The try wraps the whole loop, so a bad entry stops parsing there,
							// yet the entries already parsed are still loaded.
							try {
								for (int i = 0; i < list.length(); i++) {
									JSONObject obj = (JSONObject) list.get(i);
									UserProfile f = UserProfile.get(obj, UserProfile.class);
									friends.add(f);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							commonViewGroup.loadList(friends);
						} else {
							mPullScrollView.setVisibility(View.GONE);
							frient_add_tip_wrap.setVisibility(View.VISIBLE);
						}

					} else {
						L.e("FriendSearchActivity", "获取http异常：" + ErrcodeInfo.get(errcode));
						showTip(ErrcodeInfo.get(errcode));
					}
					break;
				default :
					break;
			}

		}
	}

	/**
	 * The reply comes back with id 119, which the handler only uses to close the loading dialog.
	 */
	public void sendApplyFriend(int userId) {
		SysApplication.httpHelper.getHtmlByThread(Href.getFriendApply(userId), null, true, "utf-8", bannerHandler,
				MsgId_Friend_Applay);
	}

	/**
	 * The nearFriend branch is empty; for addFriend the field text is trimmed, and blank text
	 * sends nothing and shows no loading dialog.
	 */
	public void loadProfile() {
		if (EnumType.FriendSearchType.nearFriend.equals(searchType)) {// 附近好友

		} else if (EnumType.FriendSearchType.addFriend.equals(searchType)) {
			String search = friend_add_et.getText().toString().trim();
			if (!StringUtils.isBlank(search)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("condition", search);
				SysApplication.httpHelper.getHtmlByThread(Href.getFriendQuery(), map, true, "utf-8", bannerHandler,
						MsgId_loadFriend);
				// Shown after the request starts; bannerHandler dismisses it when the reply
				// arrives.
				super.getActionShowLoading().show();
			}
		}

	}

	/**
	 * Sends the given sign as the profile's "sign" value; blank input is ignored, and the reply id
	 * 104 falls to the handler's default case.
	 */
	public void submitProfile(String sign) {
		if (!StringUtils.isBlank(sign)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sign", sign);
			getActionShowLoading().show();
			SysApplication.httpHelper.getHtmlByThread(Href.getAlterProfile(), map, true, "utf-8", bannerHandler,
					MsgId_loadProfile);
		}
	}

	/**
	 * Click handler keyed by view id; for the search button, reset is called on the view group
	 * before the new query is sent.
	 */
	public void search(View v) {

		switch (v.getId()) {
			case R.id.friend_search_btn :
				commonViewGroup.reset();
				loadProfile();
				break;
			default :
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stats service's onResume here is paired with its onPause below, once per visible
		// period.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
