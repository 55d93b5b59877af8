/*
 * Base screen for a paged diary list. A pull-to-refresh scroll view hosts an AttentionViewGroup.
 * startLoadData picks a local-database read, an HTTP fetch or both, and the results come back as
 * message codes to MySynHandler, which renders them and updates the footer. Paging state is kept
 * in curPage, curPageIsLastPage and isLoaddingMoreData, shared by the refresh listener, onBottom,
 * finishLoadData and the handler. The class also runs a comment input panel that caches unsent
 * drafts per commentId, deletes comments through CommentAndLikeHandler, and supplies text and
 * images for sharing.
 */
package cn.melsarel.sns.activity.attention;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.login.ActionLoginBase;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.ReplyCommentData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.ActionFace;
import cn.melsarel.sns.view.input.ResizeLayout;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志列表的基类，封装了一些基本的操作
 */
public abstract class BaseDiaryActivity extends BaseActivity implements
		XScrollView.OnBorderListener, SyncPagerData,
		ActionShowShareLayout.ShareData,ActionShowDairyItemBtnPopu.DiaryItemBtnListener {
	/**
	 * Log tag used by this class and by its inner handlers.
	 */
	private String TAG = "BaseDiaryActivity";

	protected PullToRefreshScrollView mPullScrollView;
	protected XScrollView mScrollView;
	protected AttentionViewGroup mAttentionViewGroup;
	/**
	 * Key under which the unsent draft is stored in commentMapCash; it starts at -1.
	 */
	protected int commentId = -1;
	/**
	 * Once true, startLoadData fetches nothing; only a pull-down refresh or message 3005/3006
	 * clears it.
	 */
	public boolean curPageIsLastPage = false;
	/**
	 * Guards onBottom against starting overlapping loads; it is cleared 200 ms after a load
	 * finishes.
	 */
	public boolean isLoaddingMoreData = false;
	private MySynHandler mySynHandler;
	protected int curPage = 0;// 当前是第几页了
	private CommentAndLikeHandler commentAndLikeHandler;
	protected View commentFooterLayout;
	protected EditText commentDialogET;
	protected Button commentBtn;
	protected ResizeLayout resizeLayout;
	protected ActionFace actionFace;
	// 暂存评论框中输入的内容
	protected HashMap<Integer, String> commentMapCash;
	protected int reply_id;
	protected String reply_name;// 回复某位用户的名字
	protected String reply_msg;// 回复某位用户的留言
	/**
	 * curContent, curContentImgUrl and curPostId feed getShareContent,
	 * getShareBitmap/getShareImgUrl and the share report in afterShareSuccessListener.
	 */
	protected String curContent;//用于分享
	protected String curContentImgUrl;
	protected int curPostId;
	protected int curShareType;
	protected int curItemEventType;//当前点击信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because initScrollview and initCommentInput look up their
		// views in it by id.
		setContentView(R.layout.activity_usercneter);
		initScrollview();
		commentMapCash = new HashMap<Integer, String>();
		getActionHeadMenu().setMentuLeft(R.drawable.select_title_drawable_left,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseDiaryActivity.this.finish();
					}
				});
		initCommentInput();
		// The popup is taken from getIntence, and this activity becomes its listener; onDestroy
		// hides it again.
		actionShowDairyItemBtnPopu = ActionShowDairyItemBtnPopu.getIntence(this);
		actionShowDairyItemBtnPopu.setDiaryItemBtnListener(this);
	}
	@Override
	protected void onDestroy() {
		// The popup is hidden before the activity is torn down so that its window does not stay
		// shown over a destroyed activity.
		if (actionShowDairyItemBtnPopu != null) {
			actionShowDairyItemBtnPopu.hidePopupWindow();
		}
		super.onDestroy();
	}
	//日志列表item按钮的弹出框
	protected ActionShowDairyItemBtnPopu actionShowDairyItemBtnPopu;
	/**
	 * Creates a popup with the constructor only when the field is still null; onCreate normally
	 * fills it already.
	 */
	protected ActionShowDairyItemBtnPopu getActionShowDairyItemBtnPopu(){
		if (actionShowDairyItemBtnPopu == null) {
			actionShowDairyItemBtnPopu = new ActionShowDairyItemBtnPopu(this);
		}
		return actionShowDairyItemBtnPopu;
	}
	private void initCommentInput() {
		resizeLayout = (ResizeLayout) findViewById(R.id.commentWrapLayout);
		View view =  findViewById(R.id.comment_scrovllivew_linear);
		actionFace = new ActionFace(this, resizeLayout,view);
		commentDialogET = (EditText) findViewById(R.id.input_edit);
		commentBtn = (Button) findViewById(R.id.input_send_btn);
		commentFooterLayout = findViewById(R.id.input_bottom_linear);
		// Tapping the area behind the input saves any non-blank draft under the current commentId
		// and hides the face/keyboard input. The wrapper itself is hidden 100 ms later on
		// baseHandler rather than at once.
		view.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String str_edit = commentDialogET.getText().toString();
						if (str_edit != null && !StringUtils.isBlank(str_edit)) {
							commentMapCash.put(commentId, str_edit);
						}
						actionFace.HideCommentEdit();
						L.d(TAG, "隐藏所有的。。");
						baseHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								resizeLayout.setVisibility(View.GONE);
							}
						}, 100);
					}
				});
	}

	/**
	 * 设置滚动视图
	 */
	protected void initScrollview() {
		mPullScrollView = (PullToRefreshScrollView) findViewById(R.id.usercenter_pullscrollview);
		// Pull-down refresh is on and pull-up is off; loading on scroll is on, and it reaches this
		// class as onBottom through the border listener.
		mPullScrollView.setPullRefreshEnabled(true);
		mPullScrollView.setPullLoadEnabled(false);
		mPullScrollView.setScrollLoadEnabled(true);
		// The view group is sized to the screen and starts by showing the current user's own id.
		mAttentionViewGroup = new AttentionViewGroup(this, mPullScrollView,
				mSysApplication.getScreenWidth(), SysApplication.getInstance()
						.getScreenHeight());
		mAttentionViewGroup.setCurShowUserId(mSysApplication.getMyUserId());
		mPullScrollView.setView(mAttentionViewGroup);
		mScrollView = mPullScrollView.getScrollView();
		// The view group receives every scroll change, while this activity receives the top and
		// bottom border events.
		mScrollView.setOnScrollChangedListener(mAttentionViewGroup);
		mScrollView.setOnBorderListener(this);
		mPullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<XScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<XScrollView> refreshView) {
						// 下拉刷新
						curPage = 0;
						curPageIsLastPage = false;
						isLoaddingMoreData = false;
						startLoadData();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<XScrollView> refreshView) {
					}
				});
	}
	@Override
	public void finishLoadData() {
		// Ends the refresh spinner, hides the top loader for the first page or two, and sets the
		// footer to either a tap-to-load-more prompt or the last-page tip. The loading flag is
		// released last.
		mPullScrollView.onPullDownRefreshComplete();// 完成加载
		if (curPage <= 1) {
			mPullScrollView.hiddeTopViewLoadding();
		}
		if (!curPageIsLastPage) {
			mPullScrollView.showFooterLayoutTip("下拉加载更多",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
		} else {
			mPullScrollView.showFooterLayoutTipForLastPage();
		}
		setIsLoaddingMoreDataFalse();
	}
	@Override
	public void refreshData() {
	}
	@Override
	public void setIsLoaddingMoreDataFalse() {
		// 延迟重置加载标志
		getMyHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 200);
	}
	@Override
	public void showErrorTipInBottom(int type) {
		// Case 1 holds only an empty statement and falls through, so types 1 and 2 both show the
		// "load failed" retry tip. Type 3 shows a data-error tip; any other value changes nothing.
		switch (type) {
		case 1:
			;
		case 2:
			mPullScrollView.showFooterLayoutTip("加载失败，点击重试",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
			break;
		case 3:
			mPullScrollView.showFooterLayoutTip("数据异常，点击重试",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
			break;
		}
	}
	/**
	 * Created lazily under the lock. The no-argument Handler constructor binds it to the looper of
	 * the thread that makes the first call.
	 */
	protected synchronized MySynHandler getMyHandler() {
		if (mySynHandler == null) {
			mySynHandler = new MySynHandler();
		}
		return mySynHandler;
	}
	@Override
	public void onBottom() {
		// Only one scroll-triggered load starts at a time. When offline, the footer shows a retry
		// tip, and its click calls getDataFromHttp directly, and only if the network is back and
		// the user's own profile is available.
		if (!isLoaddingMoreData) {
			isLoaddingMoreData = true;
			if (SysApplication.getInstance().isNetworkConnected()) {
				L.d(TAG, "加载更多");
				startLoadData();
			} else {
				mPullScrollView.showFooterLayoutTip("网络异常，请点击重试",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								L.d(TAG, "网络异常,点击重新获取数据");
								if (SysApplication.getInstance()
										.isNetworkConnected()) {
									if (SysApplication.getInstance().getMy(
											false) != null) {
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
	@Override
	public void onTop() {
	}

	/**
	 * 获取数据，必须在登录之后使用
	 */
	@Override
	public void startLoadData() {
		// The big top loader is shown only when the first page loads into an empty list; in every
		// other case the footer shows loading.
		if (curPage == 0 && mAttentionViewGroup.getList().size() <= 0) {
			mPullScrollView.showTopViewLoadding();// 第一页加载，显示加载的框
		} else {
			mPullScrollView.showFooterLayoutTipForLoadding();
		}
		L.d(TAG, "startLoadData");
		// The user's own profile must exist before anything is fetched; without it the method only
		// runs finishLoadData. Example: curPage 0, no children, online gives a database read and
		// then HTTP. The same case offline gives a database read only. A later page offline only
		// ends the refresh, and only when curPage is at most 1.
		if (curPageIsLastPage) {
			L.d(TAG, "最后一页了");
			showNoDataLayout();
			mPullScrollView.hiddeTopViewLoadding();
		} else if (SysApplication.getInstance().getMy(false) != null) {// 获取本人信息成功，在获取数据
			if (!SysApplication.getInstance().isNetworkConnected()) {
				SysApplication.getInstance().showTip("网络异常");
				L.d(TAG, "网络异常：判断是否要从本地加载：curPage-->" + curPage);
				if (curPage == 0 && mAttentionViewGroup.getChildCount() == 0) {
					L.d(TAG, "第一页且界面上没有数据,加载本地数据");
					getDataFromDB(false);
				} else {
					if (curPage <= 1) {
						mPullScrollView.onPullDownRefreshComplete();
						SysApplication.getInstance().showTip("网络异常");
					}
				}
			} else {
				L.d(TAG, "从网络加载");
				if (curPage == 0
						&& mAttentionViewGroup.getChildCount() == 0) {
					L.d(TAG, "网络加载前，第一页，先加载本地数据,条件为当前页面没有数据");
					getDataFromDB(false);
				} else {
					if (curPage == 0) {
						L.d(TAG, "网络加载前，第一页有数据");
					}
				}
				getDataFromHttp();
			}
		} else {
			finishLoadData();
		}
	}
	/**
	 * 显示没有数据的UI
	 */
	@Override
	public void showNoDataLayout() {
		// An empty list gets the full-height empty view; a list that already has items only gets
		// the last-page footer.
		mPullScrollView.onPullDownRefreshComplete();// 完成加载
		if (mAttentionViewGroup.getList().size() == 0) {// 如果没有数据
			if (mPullScrollView != null) {
				mPullScrollView.showNoDataLayout(
						mPullScrollView.getMeasuredHeight(), "暂无信息",
						"多邀请些朋友吧", null);
			}
		} else {
			mPullScrollView.showFooterLayoutTipForLastPage();
		}
	}
	/**
	 * 显示未登录的界面
	 */
	@Override
	public void showNoLoginLayout() {
		L.d(TAG, "showNotLoginLayout");
		if (mPullScrollView != null) {
			// Tapping the not-logged-in view opens LoginActivity with request code 1010.
			mPullScrollView.showNoLoginLayout(
					mPullScrollView.getMeasuredHeight(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转到登录页面
							Intent intent = new Intent();
							intent.setClass(BaseDiaryActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, 1010);
						}
					});
		}
	}
	/**
	 * 显示网络异常
	 */
	@Override
	public void showNetworkErrorLayout() {
		L.d(TAG, "showNetworkErrorLayout");
		if (curPage == 0) {
			mPullScrollView.onPullDownRefreshComplete();
			mPullScrollView.hiddeTopViewLoadding();
		}
		if (mAttentionViewGroup.getList().size() == 0) {
			if (mPullScrollView != null) {
				// The height of the error view is 300 times the app's integer density value.
				mPullScrollView.showNetworkErrorLayout(
						300 * mSysApplication.getDensityDpiInt(),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								L.d(TAG, "网络异常界面点击事件，重新获取");
								startLoadData();
							}
						});
			}
		} else {
			mPullScrollView.showFooterLayoutTip("网络异常，请检查",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
		}
	}

	/**
	 * 填充评论内容
	 *
	 * @param jsonObject
	 */
	protected LinkedHashMap<Integer, String[]> getCommentMap(
			JSONObject jsonObject) {
		// Walks the "comment" array from its last entry to its first, so the last JSON comment
		// comes first in the map. Each comment is followed by its replies, keyed by reply id.
		// Example: [A id 1, B id 2 with reply 5] yields keys 2, 5, 1. A repeated id replaces the
		// value but keeps its first position. A null comment is skipped; a reply parse error skips
		// the rest of that comment's replies. A JSONException returns what was built so far, and
		// an empty map if "comment" is absent.
		LinkedHashMap<Integer, String[]> commentMap = new LinkedHashMap<Integer, String[]>();
		try {
            JSONArray commentJson = jsonObject.getJSONArray("comment");
            if (commentJson != null
                    && !StringUtils.isBlank(commentJson
                    .toString())) {
                for (int m = commentJson.length() - 1; m > -1; m--) {
                    CommentData data = CommentData.get(commentJson
                            .getJSONObject(m));
                    if (data != null) {
                        commentMap.put(data.id, data.getArray());
                        try {
                            if(data.replyList != null){
                                ArrayList<ReplyCommentData> arrayList = CommentData.getReplyCommentList(data.replyList);
                                for(int j = 0 ; j < arrayList.size() ; j++){
                                    ReplyCommentData commentData = arrayList.get(j);
                                    String [] arr5 = CommentData.getArrayV2(commentData);
                                    commentMap.put(commentData.id, arr5);
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        // 这种情况，跳过
                        L.e(TAG, "网络返回数据：commentJson data null");
                    }
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentMap;
	}

	/**
	 * 填充点赞数据
	 *
	 * @param jsonObject
	 */
	protected LinkedHashMap<Integer, String> getLikeMap(JSONObject jsonObject) {
		// Maps userId to nickname in array order. A missing "likeUser" gives an empty map, and a
		// malformed entry stops parsing with the earlier entries kept.
		LinkedHashMap<Integer, String> likeMap = new LinkedHashMap<Integer, String>();
		try {
			JSONArray likeJson = jsonObject.getJSONArray("likeUser");
			if (likeJson != null) {
				for (int m = 0; m < likeJson.length(); m++) {
					JSONObject l = likeJson.getJSONObject(m);
					likeMap.put(l.getInt("userId"), l.getString("nickname"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return likeMap;
	}

	/**
	 * Subclasses turn one page of synced results into items in the view group.
	 */
	protected abstract void loadSyncResultToView(SyncDB.SyncResult syncResult);

	/**
	 * Receives load results by message code and updates the view and the paging flags.
	 */
	public class MySynHandler extends Handler {

		public MySynHandler() {
			super();
		}

		public MySynHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Empty result (3001/3004) and status error (3002) are handled the same way. The
			// refresh ends, and if the first page is still empty the local data is shown instead.
			case 3001:
			case 3004:
				L.d(TAG, "http:数据为空");
				mPullScrollView.onPullDownRefreshComplete();// 完成加载
				setIsLoaddingMoreDataFalse();
				if (curPage == 0 && mAttentionViewGroup != null
						&& mAttentionViewGroup.getList().size() == 0) {
					L.d(TAG, "第一页，加载本地数据");
					getDataFromDB(false);
				}
				break;
			case 3002:
				L.d(TAG, "http:状态出错");
				mPullScrollView.onPullDownRefreshComplete();// 完成加载
				setIsLoaddingMoreDataFalse();
				if (curPage == 0 && mAttentionViewGroup != null
						&& mAttentionViewGroup.getList().size() == 0) {
					L.d(TAG, "第一页，加载本地数据");
					getDataFromDB(false);
				}
				break;
			// Renders the final page if one is attached, marks the list finished, and then lets
			// finishLoadData show the last-page footer.
			case 3007:// 最后一页了
				L.d(TAG, "sync_pager_isLast");
				if (msg.obj != null) {
					loadSyncResultToView((SyncDB.SyncResult) msg.obj);
				} else {
					mPullScrollView.showFooterLayoutTipForLastPage();
				}
				curPageIsLastPage = true;
				finishLoadData();
				break;
			// Another page follows. finishLoadData is not called here, so isLoaddingMoreData stays
			// set while syncing continues.
			case 3005:// 有下一页....
				L.d(TAG, "sync_pager_isMiddle");
				SyncDB.SyncResult syncResult = (SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("正在同步", null);
				loadSyncResultToView(syncResult);
				curPageIsLastPage = false;
				break;
			// End of the local pages. Because curPageIsLastPage is false, finishLoadData then
			// shows the load-more prompt.
			case 3006:// 本地最后一页
				L.d(TAG, "sync_pager_isEnd");
				SyncDB.SyncResult syncEndResult = (SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("加载", null);
				loadSyncResultToView(syncEndResult);
				curPageIsLastPage = false;
				finishLoadData();
				break;
			// Only logs; a banner result changes nothing here.
			case 5901:
				if (msg.obj != null) {
					L.d(TAG, "request_result_syncBanner");
				}
				break;
			}
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first saves any non-blank draft. If the input panel is open, it is closed and the
		// event is consumed; otherwise back falls through to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && commentDialogET != null) {
			String str_edit = commentDialogET.getText().toString();
			if (str_edit != null && !StringUtils.isBlank(str_edit)) {
				commentMapCash.put(commentId, str_edit);
			}
			if (resizeLayout.getVisibility() == View.VISIBLE) {
				actionFace.HideCommentEdit();
				resizeLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After a successful share, reports relationType 0, the share method and curPostId through
	 * setShare.
	 */
	protected ActionLoginBase.AfterShareSuccessListener afterShareSuccessListener = new ActionLoginBase.AfterShareSuccessListener() {
		@Override
		public void setAfterShareSuccess(int method) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("relationType", "0");
			map.put("shareType", method + "");
			map.put("relationId", "" + curPostId + "");
			setShare(map);
		}
		@Override
		public void getShareNum(int i) {
		}
	};
	public class CommentAndLikeHandler extends Handler {
		public CommentAndLikeHandler() {
			super();
		}

		public CommentAndLikeHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			// The response body is read before the switch; only code 7004, a comment deletion, is
			// acted on.
			String res = (String) msg.obj;
			switch (msg.what) {
			case 7004:
				// A missing errcode reads as -11111111, so it goes to the error branch.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {// 删除评论成功
					// arg1 carries the deleted comment id and arg2 the index of the diary item;
					// these are set by the request in listSelectListener.
					int commentId = msg.arg1;
					int referIndex = msg.arg2;
					if (referIndex >= 0) {
						if (mAttentionViewGroup.getList().size() > referIndex) {
							List<BaseItemForDairy> items = mAttentionViewGroup.getList();
							cn.melsarel.sns.activity.me.AttentionItem item = null;
							// The scan does not stop at the first match, so the last item with a
							// matching referIndex wins. That item is cast to AttentionItem before
							// the comment is removed.
							for (BaseItemForDairy item1 : items) {
								if (item1.referIndex == referIndex) {
									item = (cn.melsarel.sns.activity.me.AttentionItem) item1;
								}
							}
							if (item != null) {
								item.deleteComment(commentId);
							}
						}
					}
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					mSysApplication.showTip(ErrcodeInfo.get(errcode));
				}
				break;
			}
		}
	}
	/**
	 * For each checked entry, a positive id starts a delete request for that comment, with obj
	 * parsed as the item index (-1 when obj is null). An id of -1 copies obj's text to the
	 * clipboard instead.
	 */
	protected ActionMyDialog.ListSelectListener listSelectListener = new ActionMyDialog.ListSelectListener() {
		@Override
		public void MyDialog_onFinishListSelect(int dialogid,
				List<ActionMyDialog.DialogItem> listItems) {
			// The handler is made on the first selection so that delete responses come back to
			// this thread.
			if (commentAndLikeHandler == null) {
				commentAndLikeHandler = new CommentAndLikeHandler();
			}
			for (ActionMyDialog.DialogItem sel : listItems) {
				if (sel.checked && sel.id > 0) {
					int referIndex = -1;
					if (sel.obj != null) {
						referIndex = Integer.parseInt(sel.obj.toString());
					}
					SysApplication.httpHelper.getHtmlByThread(
							Href.getCommentDelete(sel.id), null, true, "utf-8",
							commentAndLikeHandler,
							7004, sel.id, referIndex);
				}
				if (sel.checked && sel.id == -1) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(String.valueOf(sel.obj));
				}
			}
		}
	};
	//分享内容
	@Override
	public String getShareTitle() {
		return "分享一篇亲子日记";
	}
	@Override
	public String getWBShareContent() {
		return getShareContent();
	}
	@Override
	public String getShareContent() {
		String s;
		// Blank or null content falls back to a fixed promotional text. Longer content is cut to
		// its first 100 characters, so 150 characters give 100.
		if (curContent == null || curContent.trim().equals("")) {
			L.e(TAG, "用户没有内容。。。");
			s = "来吧，一起加入玩出品！告诉您什么是宝宝的最爱,怎么和孩子一起玩、一起成长！";
		} else {
			if (curContent.length() > 100) {
				s = curContent.substring(0, 100);
			} else {
				s = curContent;
			}
		}
		return s;
	}
	@Override
	public Bitmap getShareBitmap() {
		Bitmap bitmap = null;
		if (curContentImgUrl != null) {
			// Tries the 100, then the 200, then the full-size image variant in turn. An
			// IOException leaves the bitmap null, and the default is used.
			try {
				bitmap = SysApplication.fileHelper.getBitmap(Href
						.getImg100(curContentImgUrl));
				if (bitmap == null) {
					bitmap = SysApplication.fileHelper.getBitmap(Href
							.getImg200(curContentImgUrl));
				}
				if (bitmap == null) {
					bitmap = SysApplication.fileHelper.getBitmap(Href
							.getImg(curContentImgUrl));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//防止没有获取得到，影响加载默认
		if (this.actionShowShare == null) {
			getActionShowShare(afterShareSuccessListener,this);
		}
		//没有图片，显示默认图片
		if(bitmap == null){
			bitmap = this.actionShowShare.getDefaultBitmap();
		}
		return bitmap;
	}
	@Override
	public String getShareImgUrl() {
		if (this.actionShowShare == null) {
			getActionShowShare(afterShareSuccessListener,this);
		}
		// Without an image URL this returns the share helper's default URL; otherwise it returns
		// the full-size image link.
		return curContentImgUrl == null?this.actionShowShare.getDefaultImgUrl():Href.getImg(curContentImgUrl);
	}
}
