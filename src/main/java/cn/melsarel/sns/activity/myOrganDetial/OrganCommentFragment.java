/*
 * Shows the paged comments on one activity, each comment followed by its replies, and lets the
 * signed-in user post a comment or reply to any entry from an input bar with a face keyboard. Both
 * the list request and the post request go through SysApplication.httpHelper with this fragment's
 * HttpHandler, whose handleMessage switches on the request code to merge a page into
 * commentDataList or to insert the entry just posted. Tapping an item and choosing reply sets
 * commentId, curPostion and the handler's replyCommentData. Sending reads these values, and a
 * successful reply reads them again. The first page loads from onWatchForFirst, and a pull-down
 * clears the list and starts again from page one.
 */
package cn.melsarel.sns.activity.myOrganDetial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionBasePopup;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.CommentAdapter;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.ReplyCommentData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.input.ActionFace;
import cn.melsarel.sns.view.input.ResizeLayout;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;

/**
 * 机构活动评论
 * 
 */
public class OrganCommentFragment extends XFragment {
	private String TAG = "OrganCommentFragment";
	private View parentView;

	private PullToRefreshListView refreshListView;
	private Context context;
	private EditText contentET;
	private Button okButton;
	private ResizeLayout inputView;
	private ActionFace actionFace;
	/**
	 * Handed to actionFace only inside initInputView, so setOtherViewHForInput has effect only if
	 * it is called before the view is first created.
	 */
	private int otherViewH;
	/**
	 * While true, onPullUpToRefresh requests nothing; handleMessage sets it once the pages
	 * received cover total.
	 */
	private boolean curPageIsLastPage = true;
	/**
	 * Count of pages merged so far; requests ask for curPage + 1, and handleMessage uses curPage
	 * == 0 to end a pull-down refresh.
	 */
	private int curPage = 0;
	/**
	 * Mixes CommentData and ReplyCommentData, each comment followed by its replies; the adapter
	 * holds this same list, so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Object> commentDataList = new ArrayList<Object>();
	private CommentAdapter adapter;
	private HttpHandler handler;
	private final int handler_getCommentList = 1;
	private final int handler_addComment = 2;
	private ActionBasePopup actionBasePopup;
	/**
	 * Position of the last tapped item; it picks the reply target and later decides where the
	 * posted reply is inserted.
	 */
	private int curPostion;// 当前操作的项
	/**
	 * -1 makes the next send a top-level comment; any other value is sent as commentId and makes
	 * it a reply, until onEditDown resets it.
	 */
	private int commentId = -1;// 点击回复时获取的值
	private int activityId = -1;// 活动id
	/**
	 * Stays -1 until a list response arrives, and a successful post raises it only when it is not
	 * negative.
	 */
	public int total = -1;// 总评论数
	private boolean isSoftUp = false;

	public OrganCommentFragment() {
		super();
	}

	/**
	 * Without this id, activityId stays -1 and is sent as the contentId. A fragment that the
	 * framework recreates with the no-argument constructor reads it back from its saved state.
	 */
	public OrganCommentFragment(int contentId) {
		super();
		this.activityId = contentId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The default keeps the constructor's value when the saved state has no such key.
			activityId = savedInstanceState.getInt("activityId", activityId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("activityId", activityId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.onCreateView(TAG, "start(OrganCommentFragment)");

		// The inflated view is reused across view recreation, so it is detached from its old
		// parent before being returned, and the list and input state survive.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		} else if (parentView == null) {
			parentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_game_comment, null);
			// initListView reads refreshListView, which initView sets, so initView must run first.
			initView();
			initInputView();
			initListView();
		}

		L.onCreateView(TAG, "end(ToyListFragment)");
		return parentView;
	}

	/**
	 * 初始化数据源，设置监听器和适配器
	 */
	private void initListView() {
		ListView listView = refreshListView.getRefreshableView();
		// The adapter shares commentDataList itself, so later changes show once it is notified.
		adapter = new CommentAdapter(commentDataList, context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 初始化表情键盘
	 */
	private void initInputView() {
		inputView = (ResizeLayout) parentView
				.findViewById(R.id.commentWrapLayout);
		actionFace = new ActionFace(getActivity(), inputView,
				parentView.findViewById(R.id.comment_scrovllivew_linear));
		actionFace.setOtherH(otherViewH);

		actionFace.setOnEditTextListener(new ActionFace.OnEditTextListener() {

			@Override
			public void onEditUp() {
				isSoftUp = true;

			}

			@Override
			public void onEditDown() {
				// Closing the input clears any reply target, so the next send becomes a plain
				// comment.
				contentET.setHint("我也来说一句");
				commentId = -1;
				isSoftUp = false;
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 解决在viewPager中，当前activity显示时软键盘弹不出来的问题
		if (isVisibleToUser) {
			// isSoftUp tracks the onEditUp/onEditDown callbacks, so the keyboard is reopened or
			// hidden only if it was open.
			if (isSoftUp) {
				ActionCommon.showForceInput(context, contentET);
			}
		} else {
			// 解决在viewPager中,软键盘显示时中，切换到其他界面（fragment）,软件盘还是显示状态的问题
			if (actionFace != null && isSoftUp) {
				actionFace.HideCommentEdit();
			}
		}

	}

	/**
	 * 设置输入框以外其他视图的高度
	 * 
	 * @param otherViewH
	 */
	public void setOtherViewHForInput(int otherViewH) {
		this.otherViewH = otherViewH;

	}

	private void initView() {
		// 隐藏标题
		parentView.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
		refreshListView = (PullToRefreshListView) parentView
				.findViewById(R.id.pullscrollview);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));
		refreshListView.setOnRefreshListener(onRefreshListener);

		contentET = (EditText) parentView.findViewById(R.id.input_edit);
		okButton = (Button) parentView.findViewById(R.id.input_send_btn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank text is ignored silently, and a user who is not signed in is sent to login
				// instead.
				String text = contentET.getText().toString();
				if (!StringUtils.isBlank(text)) {
					if (SysApplication.getInstance().getMy(false) != null) {
						Map<String, String> mapParms = new HashMap<String, String>();
						if (commentId != -1) {
							mapParms.put("commentId", "" + commentId);
							// Set by the reply popup together with commentId, so it is present
							// whenever commentId is not -1; it stays on the handler until the
							// response arrives.
							ReplyCommentData commentData = getHandler().replyCommentData;
							commentData.message = text;
							commentData.userId = SysApplication.getInstance()
									.getMyUserId();
							commentData.userNick = SysApplication
									.getInstance().getMy(false).nickName;
						} else {
							CommentData commentData = new CommentData();
							commentData.message = text;
							commentData.userId = SysApplication.getInstance()
									.getMyUserId();
							commentData.userNick = SysApplication
									.getInstance().getMy(false).nickName;
							getHandler().commentData = commentData;
						}
						// Recorded at send time so handleMessage knows which of the two stored
						// entries to insert.
						getHandler().isReply = commentId != -1;
						mapParms.put("contentId", activityId + "");
						mapParms.put("msg", text);
						mapParms.put("comeFrom", "6");
						mapParms.put("access_token", SysApplication.storageManage.getAccessToken());
						// The response reaches getHandler() tagged with handler_addComment.
						SysApplication.httpHelper.getHtmlByThread(Href.getAddComment(),
								mapParms, true, "utf-8", getHandler(),
								handler_addComment);
					} else {
						login();
					}
				}

			}
		});

	}

	private HttpHandler getHandler() {
		// The no-argument Handler constructor binds to the calling thread's Looper; the callers
		// here are UI callbacks, so messages are handled on the main thread.
		if (handler == null) {
			handler = new HttpHandler();
		}
		return handler;
	}

	private void login() {
		Intent its = new Intent();
		its.setClass(getActivity(), LoginActivity.class);
		its.putExtra("showTip",
				context.getResources().getString(
						R.string.login_show_tip_discuss));
		// Started through the host activity, so the result for request code 1020 goes to the
		// activity's onActivityResult.
		getActivity().startActivityForResult(its, 1020);
	}

	/**
	 * Not a framework callback; the host must forward key events. For back it returns what
	 * HideCommentEdit reports, and for any other key it returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return actionFace.HideCommentEdit();
		}
		return false;
	}

	@Override
	public void onWatchForFirst() {
		startLoadData();
	}

	/**
	 * 详情的评论和回复添加进数据源
	 * 
	 * @param commentDatas
	 */
	private void setAdapterData(List<CommentData> commentDatas) {
		// Maps the index of a comment within this page to its replies; the loop runs in ascending
		// order and LinkedHashMap keeps that order, which the offset below relies on.
		LinkedHashMap<Integer, ArrayList<ReplyCommentData>> hashMap = new LinkedHashMap<Integer, ArrayList<ReplyCommentData>>();
		for (int i = 0; i < commentDatas.size(); i++) {
			if (commentDatas.get(i).replyList != null) {
				ArrayList<ReplyCommentData> list = CommentData
						.getReplyCommentList(commentDatas.get(i).replyList);

				if (list != null && list.size() > 0) {
					hashMap.put(i, list);
				}
			}
		}
		// Index where this page begins, so page-relative keys can be turned into list positions.
		int base = commentDataList.size();
		commentDataList.addAll(commentDatas);
		// 如果有评论下面的回复信息
		if (hashMap.size() > 0) {
			// Example: base 5, page of comments c0, c1, c2, where c0 has two replies and c2 has
			// one. After addAll the comments sit at 5, 6 and 7. Key 0 gives at 5, so two replies
			// go in at 6 and poi becomes 7. Key 2 gives at 9, which is c2's shifted position. 10
			// is not below size 10, so its reply is appended. Result: c0, r, r, c1, c2, r.
			Iterator<Entry<Integer, ArrayList<ReplyCommentData>>> it = hashMap
					.entrySet().iterator();
			int poi = base;
			while (it.hasNext()) {
				Entry<Integer, ArrayList<ReplyCommentData>> entry = it.next();
				int at = poi + entry.getKey();
				// at + 1 reaches size only when the comment is last in the list, where appending
				// gives the same order.
				if (at + 1 < commentDataList.size()) {//插到对应评论所在位置之后
					commentDataList.addAll(at + 1, entry.getValue());
				} else {//直接新增
					commentDataList.addAll(entry.getValue());
				}
				// Later comments have moved down by the replies just inserted.
				poi =poi+entry.getValue().size();
			}
		}
	}

	/**
	 * 下拉刷新和上拉加载监听事件
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resets paging and empties the list before asking for page one again.
			curPage = 0;
			curPageIsLastPage = false;
			commentDataList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			refreshListView.setHasMoreData(true);
			startLoadData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!curPageIsLastPage) {
				refreshListView.setOnBottomMsg("加载中");
				startLoadData();
			}

		}
	};

	/**
	 * 开始加载数据
	 */
	public void startLoadData() {
		Map<String, String> mapParms = new HashMap<String, String>();
		mapParms.put("contentId", activityId + "");// 活动id
		mapParms.put("comeFrom", "6");
		// Page numbers sent to the server start at 1.
		mapParms.put("pageNumber", (curPage + 1) + "");
		mapParms.put("top", Constant.DEFALUT_PAGER_DATA_NUM + "");
		SysApplication.httpHelper.getHtmlByThread(Href.getCommentListWiteReply(), mapParms,
				true, "utf-8", getHandler(), handler_getCommentList);
	}

	/**
	 * 添加回复或者添加评论
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			curPostion = position;

			// The popup is built once and reused; its click handler reads curPostion at click
			// time, so it always targets the most recently tapped item.
			if (actionBasePopup == null) {
				actionBasePopup = new ActionBasePopup((Activity) context);
				TextView textView = new TextView(context);
				textView.setText("回复");
				textView.setTextColor(context.getResources().getColor(
						R.color.dialog_msg));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
						R.dimen.comment_reply_text_size));
				textView.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				actionBasePopup.initPoupWindowDefalut(textView);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ReplyCommentData commentData = null;
						// Both branches do the same work on either entry type: block replying to
						// oneself, take the entry's id as commentId, and prepare a
						// ReplyCommentData addressed to its author.
						if (commentDataList.get(curPostion) instanceof CommentData) {
							CommentData temp = (CommentData) commentDataList
									.get(curPostion);
							// Returning here leaves the popup open and commentId unchanged.
							if (isReplySelf(temp.userId)) {
								return;
							}
							commentId = temp.id;
							// 没有回复对象id 所以直接手动创建一个
							commentData = new ReplyCommentData();
							commentData.replyedUserNick = temp.userNick;
							commentData.replyedUserId = temp.userId;
							getHandler().replyCommentData = commentData;
							// An id of 0 or less is only logged; commentId has already been set,
							// so a send would still go out as a reply.
							if (commentId > 0) {
								contentET.setText("");
								contentET
										.setHint("回复:"
												+ ((CommentData) commentDataList
														.get(curPostion)).userNick);
							} else {
								L.d(TAG, "commentId出错：" + commentId);// 错误提示
							}

						} else if (commentDataList.get(curPostion) instanceof ReplyCommentData) {
							ReplyCommentData temp = (ReplyCommentData) commentDataList
									.get(curPostion);
							if (isReplySelf(temp.userId)) {
								return;
							}
							commentId = temp.id;
							commentData = new ReplyCommentData();
							commentData.replyedUserNick = temp.userNick;
							commentData.replyedUserId = temp.userId;
							getHandler().replyCommentData = commentData;
							if (commentId > 0) {
								contentET.setText("");
								contentET
										.setHint("回复:"
												+ ((ReplyCommentData) commentDataList
														.get(curPostion)).userNick);
							} else {
								L.d(TAG, "commentId出错：" + commentId);// 错误提示
							}

						}
						if (actionBasePopup != null) {
							actionBasePopup.hidePopupWindow();
						}

						contentET.requestFocus();
						// Focus is requested first, and the keyboard is forced 100 ms later
						// through the handler.
						getHandler().postDelayed(new Runnable() {

							@Override
							public void run() {
								ActionCommon.showForceInput(context, contentET);

							}
						}, 100);
					}
				});

			}
			actionBasePopup.showPopupWindow(getActivity().getWindow()
					.getDecorView(), Gravity.CENTER, 0, 0);
		}
	};

	/**
	 * 是否是自己的回复
	 * 
	 * @param userId
	 */
	private boolean isReplySelf(int userId) {
		// A user who is not signed in is never treated as replying to themselves; sending then
		// leads to login.
		boolean isSelf = false;
		if (SysApplication.getInstance().getMy(false) != null) {
			if (userId == SysApplication.getInstance().getMyUserId()) {
				SysApplication.getInstance().showTip("您老就别自言自语了");// 错误提示
				isSelf = true;
			}
		}
		return isSelf;
	}

	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void selectByUserClick() {

	}

	/**
	 * Holds the entry prepared by the last send, so only one post is tracked at a time, and a new
	 * send replaces the previous one.
	 */
	class HttpHandler extends Handler {

		public CommentData commentData;// 添加的评论临时储存数据
		public ReplyCommentData replyCommentData;// 添加的回复临时储存数据
		public boolean isReply;// 发送时是否为回复

		public HttpHandler() {

		}

		public HttpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 更新刷新列表
			if (curPage == 0) {
				// Runs for both request codes; the pull-down indicator is ended only while no page
				// has been merged yet.
				refreshListView.onPullDownRefreshComplete();
			}
			refreshListView.onPullUpRefreshComplete();

			String res = ((String) msg.obj);
			// -11111111 marks a missing or unreadable code, and then the generic failure tip is
			// shown instead of an ErrcodeInfo message.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			switch (msg.what) {
			case handler_getCommentList:
				L.d(TAG, "获取评论列表返回数据：" + res);
				if (errcode == 0) {
					total = JSONUtils.getInt(res, "total", -11111111);
					// A total of zero or less leaves the list and curPage untouched.
					if (total > 0) {
						JSONArray json = JSONUtils.getJSONArray(res,
								"list", new JSONArray());
						if (json != null) {
							List<CommentData> commentDatas = CommentData
									.getCommentList(json);
							if (commentDatas != null && commentDatas.size() > 0) {
								setAdapterData(commentDatas);
								// Covers a response arriving before initListView has created the
								// adapter.
								if (adapter == null) {
									adapter = new CommentAdapter(
											commentDataList, context);
									refreshListView
											.getRefreshableView()
											.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								curPage++;

								// Paging stops once the pages received cover the total. With a
								// page size of 10, a total of 7 stops paging after one page and a
								// total of 25 after three.
								if (curPage * Constant.DEFALUT_PAGER_DATA_NUM >= total) {
									curPageIsLastPage = true;
									refreshListView.setHasMoreData(false);
								}
							}
						}
					} else {
						L.d(TAG, "返回数据为空");
					}

				} else {
					L.d(TAG, ErrcodeInfo.get(errcode));// 错误提示
					if (errcode != -11111111) {
						SysApplication.getInstance().showTip(
								ErrcodeInfo.get(errcode));
					} else {
						SysApplication.getInstance().showTip("操作失败，请重试");
					}
				}

				break;
			case handler_addComment:
				L.d(TAG, "添加评论返回数据：" + res);
				if (errcode == 0) {
					if (commentData != null || replyCommentData != null) {
						// Reply and comment are told apart by commentId as it stood when the
						// message was sent, so a later reset by onEditDown does not change it.
						if (isReply) {// 回复
							replyCommentData.submitTime = System
									.currentTimeMillis();
							replyCommentData.id = JSONUtils.getInt(res, "id",
									-11111111);
							// The reply is placed directly after the tapped entry. For example,
							// tapping position 3 puts the new reply at 4, ahead of any older
							// replies below that entry. If the list has shrunk past curPostion
							// since the tap, the reply is not shown.
							if (curPostion < commentDataList.size()) {
								commentDataList.add(curPostion + 1,
										replyCommentData);
							}

						} else {// 评论
							commentData.submitTime = System.currentTimeMillis();
							commentData.id = JSONUtils.getInt(res, "id",
									-11111111);
							// A new top-level comment always goes to the top of the list.
							commentDataList.add(0, commentData);
						}
						if (adapter == null) {
							adapter = new CommentAdapter(commentDataList,
									context);
							refreshListView.getRefreshableView()
									.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						contentET.setText("");
						actionFace.HideCommentEdit();
					}
					// total is raised even when the entry was not inserted, and it stays -1 if no
					// list response has arrived.
					if (total >= 0) {
						total++;
					}
				} else {
					L.d(TAG, ErrcodeInfo.get(errcode));// 错误提示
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
	};

}
