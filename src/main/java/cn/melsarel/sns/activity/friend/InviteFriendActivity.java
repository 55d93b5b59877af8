/*
 * Shows a selectable list of the user's groups followed by their friends, and sends the chosen
 * group and user ids as an invitation for the activity id passed in the intent. Rows come page by
 * page, first from the local database and then from a server sync. Groups are paged first; when
 * they run out, isGetGroup turns false and curPage goes back to 0 so friend pages follow. The
 * paging fields are shared by startLoadData, both loaders, the sync handler and the pull and
 * border listeners. Selection lives in each row's select icon tag, which getFriendsId reads when
 * the confirm button is pressed.
 */
package cn.melsarel.sns.activity.friend;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.MyFriendInfo;
import cn.melsarel.sns.entity.vo.GroupData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class InviteFriendActivity extends BaseActivity implements
		SyncPagerData {
	private CommonViewGroup commonViewGroup;
	private PullToRefreshScrollView mPullScrollView;
	private String TAG = "InviteFriendActivity";
	private GetDateHandler mySynHandler;
	/**
	 * Counts pages already loaded for the current list type; loaders ask for curPage + 1, so 0
	 * means nothing of this type has been loaded yet.
	 */
	private int curPage = 0;
	/**
	 * While true, startLoadData only shows the no-data or last-page footer; pull-down refresh and
	 * the 3005 and 3006 sync messages set it back to false.
	 */
	private boolean curPageIsLastPage = false;
	/**
	 * Guards onBottom so scrolling to the border starts one load at a time; it is cleared 200 ms
	 * after a load finishes or fails.
	 */
	private boolean isLoaddingMoreData = false;
	/**
	 * True while group pages are being read; false once groups are used up, after which friend
	 * pages are read.
	 */
	private boolean isGetGroup = true;
	private LinearLayout parentView;
	/**
	 * Collects every item parsed from sync results and is cleared when the first non-empty group
	 * page arrives.
	 */
	private ArrayList<Object> dataList;
	private int activityId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent with the invitation request; it stays -1 when the extra is absent.
		activityId = getIntent().getExtras().getInt("activityId", -1);
		// 创建根布局
		parentView = new LinearLayout(this);
		parentView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentView.setLayoutParams(rootViewParams);
		parentView.setBackgroundColor(getResources()
				.getColor(R.color.sns_bg));
		// 创建标题
		View headView = getLayout(R.layout.inc_head_title);
		LinearLayout.LayoutParams headViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parentView.addView(headView, headViewParams);
		// 创建主布局
		mPullScrollView = new PullToRefreshScrollView(this);
		mPullScrollView.setId(R.id.pullscrollview);
		parentView.addView(mPullScrollView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setContentView(parentView);

		// Wires the row, pull-down and border listeners into a list whose CommonViewGroup is then
		// used by every loader.
		actionPullCommonViewGroup = new ActionPullCommonViewGroup(this,
				itemViewListener, onRefreshL, onBorderL);
		commonViewGroup = actionPullCommonViewGroup.getCommonViewGroup();
		dataList = new ArrayList<Object>();
		// On this first call curPage is 0, so cached groups are shown before the server sync
		// starts.
		startLoadData();
		new ActionInitHeadMenu(this, "邀请好友").setMentuLeftDefault()
				.setMentuRight("确定", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Rebuilds both id lists from the rows' current selection, so each press
						// of the button uses the latest state.
						getFriendsId();
						if (groupsId.size() == 0 && friendsId.size() == 0) {
							showTip("请选择邀请的好友或组群");
						} else {
							HashMap<String, String> dataMap = new HashMap<String, String>();
							if (groupsId != null && groupsId.size() > 0) {
								// Example: groups 4 and 9 give "groupId[]=4&groupId[]=9"; the
								// separator goes after every id except the last, and the finished
								// fragment is stored under "arrays" (users likewise under
								// "arrays2").
								StringBuilder s = new StringBuilder(
										"groupId[]=");
								for (int i = 0; groupsId != null
										&& i < groupsId.size(); i++) {
									s.append(groupsId.get(i));
									if (i != groupsId.size() - 1) {
										s.append("&groupId[]=");
									}
								}
								dataMap.put("arrays", s.toString());
							}
							if (friendsId != null && friendsId.size() > 0) {
								StringBuilder s = new StringBuilder("userId[]=");
								for (int i = 0; friendsId != null
										&& i < friendsId.size(); i++) {
									s.append(friendsId.get(i));
									if (i != friendsId.size() - 1) {
										s.append("&userId[]=");
									}
								}
								dataMap.put("arrays2", s.toString());
							}
							dataMap.put("access_token",
									Href.getAccessToken());
							dataMap.put("activityId", activityId + "");
							// The request runs on a background thread and its reply reaches a new
							// AddGroupHandler with what set to handler_invateFriend.
							SysApplication.httpHelper
									.getHtmlByThread(Href.getInvateFriend(), dataMap, true, "utf-8",
											new AddGroupHandler(),
											handler_invateFriend);
						}
					}

				});

	}

	/**
	 * Pairs child view i with data item i, so it relies on the view group's children being in the
	 * same order as its data list, and on each icon tag being the Boolean set when the row was
	 * built.
	 */
	public void getFriendsId() {
		List<?> list = commonViewGroup.getDataList();
		friendsId = new ArrayList<Integer>();
		groupsId = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			View view = commonViewGroup.getChildAt(i);
			View isSelectImg = view.findViewById(R.id.friend_list_item_add);
			boolean isSelect = (Boolean) isSelectImg.getTag();
			if (isSelect) {
				Object object = view.getTag();
				if (object instanceof MyFriendInfo) {
					MyFriendInfo friendInfo = (MyFriendInfo) list.get(i);
					L.d(TAG, "点击:" + friendInfo.friendNickname);
					friendsId.add(friendInfo.friendUserId);
				} else if (object instanceof GroupData) {
					GroupData groupData = (GroupData) list.get(i);
					L.d(TAG, "点击:" + groupData.groupName);
					groupsId.add(groupData.groupId);
				}
			}
		}
	}

	@Override
	public void startLoadData() {
		L.d(TAG, "startLoadData");
		if (curPageIsLastPage) {
			L.d(TAG, "最后一页了");
			showNoDataLayout();
		} else if (!SysApplication.getInstance().isNetworkConnected()) {
			SysApplication.getInstance().showTip("网络异常");
			L.d(TAG, "网络异常：判断是否要从本地加载：curPage-->" + curPage);
			if (curPage == 0) {
				L.d(TAG, "第一页，加载本地数据");
				getDataFromDB(true);
			}
		} else {
			L.d(TAG, "从网络加载");
			if (curPage == 0) {
				L.d(TAG, "网络加载前，第一页，先加载本地数据");
				// Passing false leaves curPage at 0, so the sync that follows still requests page
				// 1.
				getDataFromDB(false);
			}
			getDataFromHttp();
		}
	}

	@Override
	public void showNoLoginLayout() {

	}

	@Override
	public void showErrorTipInBottom(int type) {

	}

	@Override
	public void showNoDataLayout() {
		// An empty list gets the full-height "no information" layout; a non-empty one only gets
		// the last-page footer.
		mPullScrollView.onPullDownRefreshComplete();
		if (commonViewGroup.getDataList().size() == 0) {
			if (mPullScrollView != null) {
				mPullScrollView.showNoDataLayout(
						mPullScrollView.getMeasuredHeight(), "暂无信息", "", null);
			}
		} else {
			mPullScrollView.showFooterLayoutTipForLastPage();
		}
	}

	@Override
	public void showNetworkErrorLayout() {
		L.d(TAG, "showNetworkErrorLayout");
		mPullScrollView.onPullDownRefreshComplete();
		// Both branches offer a retry that restarts startLoadData from the current paging state.
		if (actionPullCommonViewGroup.getCommonViewGroup().getDataList().size() == 0) {
			if (mPullScrollView != null) {
				mPullScrollView.showNetworkErrorLayout(
						mPullScrollView.getMeasuredHeight(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								L.d(TAG, "网络异常界面点击事件，重新获取");
								startLoadData();
							}
						});
			}
		} else {
			mPullScrollView.showFooterLayoutTip("网络异常，请检查",
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startLoadData();
						}
					});
		}
	}

	@Override
	public void getDataFromHttp() {
		L.onLoadFromHttp(TAG, "线程开始,curpage:" + curPage);
		mPullScrollView.showFooterLayoutTipForLoadding();
		isLoaddingMoreData = true;
		if (isGetGroup) {
			SysApplication.getInstance().getGroupDB()
					.startSyncByThread("GropuList",
							mSysApplication.getMyUserId(), getMyHandler(), (curPage + 1),
							(curPage + 1));
		} else {
			SysApplication.getInstance().getMyFriendInfoDB()
					.startSyncByThread("MyFriendInfo",
							mSysApplication.getMyUserId(), getMyHandler(), (curPage + 1),
							(curPage + 1));
		}

	}

	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		// Reads groups until they run out, then friends 20 per page, the same size the sync reply
		// is checked against. When changeVariablesWhenHasData is true, an empty read of groups
		// switches to friends and an empty read of friends marks the last page.
		if (!curPageIsLastPage) {
			List myList = null;
			// 先读组群，组群读完后读好友
			if (isGetGroup) {
				myList = SysApplication.getInstance()
						.getGroupDB()
						.getList("GropuList", (curPage + 1),
								mSysApplication.getMyUserId());
			} else {
				myList = SysApplication.getInstance()
						.getMyFriendInfoDB()
						.getList("MyFriendInfo",
								(curPage + 1), mSysApplication.getMyUserId(),
								20);
			}
			if (changeVariablesWhenHasData) {
				if (myList != null && myList.size() != 0) {
					// Example: a non-empty read with curPage 0 moves it to 1, so the next read
					// asks for page 2.
					curPage++;
					curPageIsLastPage = false;
				} else if (isGetGroup) {
					isGetGroup = false;
					curPage = 0;
					// The nested call reads page 1 of friends at once and runs finishLoadData
					// itself, which is why this call returns before the one below.
					getDataFromDB(true);
					return;
				} else {
					curPageIsLastPage = true;
				}
			}
			L.d(
					TAG,
					"加载本地个数(不包含已删除)："
							+ (myList == null ? 0 : myList.size())
							+ " curPage:" + curPage);
			if (myList != null && myList.size() > 0) {
				commonViewGroup.loadList(myList);
				mPullScrollView.showFooterLayoutTipForLoadding();
			} else if (!SysApplication.getInstance().isNetworkConnected()) {
				L.e(TAG, "本地读取不到数据且网络没有连接");
				showNetworkErrorLayout();
			}
		}
		// Runs even when the last page was already reached, unless a network fetch follows, so
		// the footer and loading flag are reset.
		if (changeVariablesWhenHasData)
			finishLoadData();
	}

	@Override
	public void finishLoadData() {
		mPullScrollView.onPullDownRefreshComplete();
		if (!curPageIsLastPage) {
			mPullScrollView.showFooterLayoutTip("下拉加载更多",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
		} else {
			if (commonViewGroup.getDataList().size() == 0) {
				showNoDataLayout();
			} else {
				mPullScrollView.showFooterLayoutTipForLastPage();
			}
		}
		setIsLoaddingMoreDataFalse();
	}

	@Override
	public void setIsLoaddingMoreDataFalse() {
		// The flag is cleared 200 ms later on the calling thread's looper, so border events in
		// that window are still ignored.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 200);
	}

	@Override
	public void refreshData() {

	}

	private ActionPullCommonViewGroup actionPullCommonViewGroup;
	private ArrayList<Integer> friendsId;
	private ArrayList<Integer> groupsId;

	CommonViewGroup.ItemViewListener itemViewListener = new CommonViewGroup.ItemViewListener() {
		@Override
		public void itemInitWidth(View itemView, int columnWidth, int dataSize,
				int itemIndex) {
			View userinfo_wrap = itemView
					.findViewById(R.id.friend_list_item_line);
			ViewGroup.LayoutParams lp = userinfo_wrap.getLayoutParams();
			if (lp != null)
				lp.width = columnWidth;
		}

		@Override
		public void itemViewClick(View itemView, int index) {
			// 切换选中状态
			View v = itemView.findViewById(R.id.friend_list_item_add);
			// The Boolean tag mirrors the icon; tapping flips both, and getFriendsId reads only
			// the tag.
			boolean isSelect = (Boolean) v.getTag();
			if (isSelect) {
				v.setBackgroundResource(R.drawable.icon_select);
				v.setTag(false);
			} else {
				v.setBackgroundResource(R.drawable.icon_select_focus);
				v.setTag(true);
			}

		}

		@Override
		public View itemInitViewAndReturn(View itemView, Object data,
				int columnWidth, int dataSize, int itemIndex) {
			// A supplied view is reused, but its selection is reset to false on every bind.
			if (itemView == null)
				itemView = getLayout(R.layout.activity_friend_list_item);
			RemoteImageView headIV = (RemoteImageView) itemView
					.findViewById(R.id.friend_list_item_head);
			View typeIV = itemView.findViewById(R.id.friend_list_item_type);
			TextView nameTV = (TextView) itemView
					.findViewById(R.id.friend_list_item_tv);
			TextView distanceTv = (TextView) itemView.findViewById(R.id.friend_list_item_distance_tv);
			ImageView isSelect = (ImageView) itemView.findViewById(R.id.friend_list_item_add);
			isSelect.setVisibility(View.VISIBLE);
			isSelect.setTag(false);
			distanceTv.setVisibility(View.GONE);

			if (data instanceof MyFriendInfo) {
				MyFriendInfo f = (MyFriendInfo) data;
				headIV.setDefaultImage(R.drawable.icon_people_min2);
				headIV.setImage(Href.getHeadImg(f.friendUserId),
						1, 1440, true);
				if (Constant.debug) {
					nameTV.setText(f.friendNickname + "-" + f.friendUserId);
				} else {
					nameTV.setText(f.friendNickname);
				}
				// friendType 0 hides the type icon and 1 shows it; any other value leaves its
				// visibility unchanged.
				if (f.friendType == 0) {
					typeIV.setVisibility(View.GONE);
				} else if (f.friendType == 1) {
					typeIV.setVisibility(View.VISIBLE);
				}
				// The row keeps its data item as a tag, and getFriendsId checks the tag's type to
				// tell friends from groups.
				itemView.setTag(data);
			} else if (data instanceof GroupData) {
				GroupData data2 = (GroupData) data;
				headIV.setDefaultImage(R.drawable.icon_people_min2);

				Bitmap bitmap = null;
				// The group avatar is read from a local file named "groupHeadImg" plus the group
				// id; if reading fails or nothing is found, the default icon is shown.
				try {
					bitmap = SysApplication.fileHelper
							.getBitmap("groupHeadImg"
									+ data2.groupId);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					headIV.setImageBitmap(bitmap);
				} else {
					headIV.setImageResource(R.drawable.icon_people_min2);
				}
				if (Constant.debug) {
					nameTV.setText(data2.groupName + "-" + data2.groupId);
				} else {
					nameTV.setText(data2.groupName);
				}
				itemView.setTag(data);
			}

			return itemView;
		}

	};

	/**
	 * Request code for the invitation reply, matched in AddGroupHandler.handleMessage.
	 */
	private final int handler_invateFriend = 3;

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
			// -11111111 is the default passed to getInt; when errcode equals it, a generic retry
			// tip is shown instead of the ErrcodeInfo text.
			int errcode = JSONUtils.getInt(res, "errcode",
					-11111111);
			switch (msg.what) {
			case handler_invateFriend:// 邀请好友
				L.d(TAG, "邀请返回数据msg:" + res);
				if (errcode == 0) {
					showTip("已发送邀请");
					// RESULT_OK tells the caller that invitations were sent before this screen
					// closes.
					InviteFriendActivity.this.setResult(RESULT_OK);
					InviteFriendActivity.this.finish();
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111)
						showTip(ErrcodeInfo.get(errcode));
					else {
						showTip("操作失败，请重试");
					}
				}
				break;

			}
		}
	}

	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<XScrollView> refreshView) {
			// Pull-down starts over from page 0 of groups and clears the shown rows before
			// reloading.
			curPage = 0;
			isGetGroup = true;
			curPageIsLastPage = false;
			actionPullCommonViewGroup.reset();
			startLoadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {

		}

	};
	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {
		@Override
		public void onTop() {

		}

		@Override
		public void onBottom() {
			// Checking and setting the flag together makes a burst of border events start only one
			// load.
			if (!isLoaddingMoreData) {
				isLoaddingMoreData = true;
				if (SysApplication.getInstance().isNetworkConnected()) {
					L.d(TAG, "加载更多");
					startLoadData();
				} else {// 没有网络,提示底部tip
					mPullScrollView.showFooterLayoutTip("网络异常，请点击重试",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									L.d(TAG, "网络异常,点击重新获取数据");
									if (SysApplication.getInstance()
											.isNetworkConnected()) {
										// The retry goes straight to the server and skips the
										// local database read.
										if (SysApplication.getInstance()
												.getMy(false) != null) {
											getDataFromHttp();
										}
									} else {
										SysApplication.getInstance().showTip(
												"网络异常");
									}
								}
							});
				}
			}
		}
	};

	/**
	 * Created once and reused for every sync request, so every result arrives on the same handler,
	 * bound to the looper of the thread that first calls this.
	 */
	public synchronized GetDateHandler getMyHandler() {
		if (mySynHandler == null) {
			mySynHandler = new GetDateHandler();
		}
		return mySynHandler;
	}

	public class GetDateHandler extends Handler {
		
		public GetDateHandler() {
			super();
		}

		public GetDateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// 3001, 3004 and 3002 all show a retry footer, end the refresh and fall back to the
			// database, unless first-page rows are already shown (curPage 0 with a non-empty
			// list).
			switch (msg.what) {
			case 3001:
			case 3004:// http:数据为空
				L.d(TAG, "http:数据为空");
				mPullScrollView.showFooterLayoutTip("操作失败，数据为空，请重试",
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								startLoadData();
							}
						});
				mPullScrollView.onPullDownRefreshComplete();
				setIsLoaddingMoreDataFalse();
				if (commonViewGroup.getDataList() == null
						|| commonViewGroup.getDataList().size() <= 0
						|| curPage != 0) {
					getDataFromDB(true);
				}
				break;
			case 3002:// 状态出错
				L.d(TAG, "http:状态出错");
				mPullScrollView.showFooterLayoutTip("操作失败，状态非正常，请重试",
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								startLoadData();
							}
						});
				mPullScrollView.onPullDownRefreshComplete();
				setIsLoaddingMoreDataFalse();
				if (commonViewGroup.getDataList() == null
						|| commonViewGroup.getDataList().size() <= 0
						|| curPage != 0) {
					getDataFromDB(true);
				}
				break;
			// A middle page: its rows are added and more pages are expected.
			case 3005:// sync_pager_isMiddle
				L.d(TAG, "sync_pager_isMiddle");
				SyncDB.SyncResult syncResult = (SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("正在同步", null);
				loadSyncResultToView(syncResult);
				curPageIsLastPage = false;
				break;
			case 3006:// sync_pager_isEnd
				L.d(TAG, "sync_pager_isEnd");
				syncResult = (SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("加载", null);
				loadSyncResultToView(syncResult);
				// Example: a group page of 20 may have more pages after it, but one of 12 ends the
				// groups, so page 1 of friends is requested at once and finishLoadData is left to
				// that request's reply.
				if (((JSONArray) syncResult.jsonList).length() < 20) {
					if (!isGetGroup) {
						curPageIsLastPage = true;
					} else {// 组群列表加载完毕，开始加载好友列表
						curPage = 0;
						isGetGroup = false;
						getDataFromHttp();
						return;
					}
				} else {
					curPageIsLastPage = false;
				}
				finishLoadData();
				break;
			// The final page may carry no data; it ends the friends, or switches from groups to
			// friends as in 3006.
			case 3007:// sync_pager_isLast
				L.d(TAG, "sync_pager_isLast");
				if (msg.obj != null) {
					loadSyncResultToView((SyncDB.SyncResult) msg.obj);
				}
				if (!isGetGroup) {
					curPageIsLastPage = true;
				} else {// 组群列表加载完毕，开始加载好友列表
					curPage = 0;
					isGetGroup = false;
					getDataFromHttp();
					return;
				}
				finishLoadData();
				break;
			}
		};
	};

	/**
	 * Parses the sync JSON into groups or friends depending on isGetGroup. The first non-empty
	 * group page replaces everything shown, including cached rows from getDataFromDB(false).
	 * curPage only advances for a non-empty page; for example, 15 groups at curPage 0 reset the
	 * list, append 15 rows and set curPage to 1.
	 */
	public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
		if (syncResult != null) {
			mPullScrollView.showFooterLayoutTip("加载中", null);

			L.d(TAG, "syncResult.jsonList:" + syncResult.jsonList);
			List myList = null;
			if (isGetGroup) {
				myList = BaseData.getDateList(
						(JSONArray) syncResult.jsonList, GroupData.class);
			} else {
				myList = MyFriendInfo
						.get((JSONArray) syncResult.jsonList);
			}
			if (curPage == 0 && myList != null && myList.size() > 0
					&& isGetGroup) {
				L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:"
						+ commonViewGroup.getDataList().size());
				commonViewGroup.reset();
				if (dataList != null) {
					dataList.clear();
				}
			} else if (curPage == 0 && myList.size() == 0 && !isGetGroup) {
				showNoDataLayout();
			}
			if (myList.size() > 0) {
				curPage++;
			}
			if (dataList == null) {
				dataList = new ArrayList<Object>();
			}
			dataList.addAll(myList);
			commonViewGroup.loadList(myList);
			// Page 1 of groups triggers a redraw of the list after it is loaded.
			if (syncResult.pageNumber == 1 && isGetGroup) {
				commonViewGroup.postInvalidate();
			}
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and StatService.onPause are paired so the statistics library can
		// track time spent on this screen.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
