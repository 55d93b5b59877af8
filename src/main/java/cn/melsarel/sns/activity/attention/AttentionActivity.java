/*
 * Shows the friends' activity feed and handles sharing, liking and commenting on its entries.
 * Pages come from two places: the local cache in getDataFromDB and the server sync in
 * getDataFromHttp, whose result arrives in loadSyncResultToView. In both paths only entries with
 * status 0 become AttentionItems with comment and like maps, and they are added to
 * mAttentionViewGroup and attentionItems. The no-argument toolbar callbacks act on
 * curAttentionItem, so showBtnPopup must run first. Like and comment requests go through
 * SysApplication.httpHelper with a MyHandler tied to one item, and their replies are dispatched by
 * the codes 2001 to 2004.
 */
package cn.melsarel.sns.activity.attention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.db.CommentsAndLikeDB;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.LikeData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.response.TheFriendDynamicData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.SharedPreferenceUtil;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.textview.CommentTextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 好友动态
 */
public class AttentionActivity extends BaseDiaryActivity implements
		XScrollView.OnBorderListener, AttentionViewGroup.ItemClickListener, BaseItemForDairy.ToolbarListener {

	private final String TAG = "AttentionFragment";
	
	/**
	 * Recorded at the end of selectByUserClick and compared on the next call to detect a change of
	 * user. The initial 0 never triggers that reset.
	 */
	private int curUserId;//当前用户ID
	
	/**
	 * Its height is subtracted in both scroll calculations so the header bar is not counted as
	 * visible list space.
	 */
	private View headView;
	
	public AttentionActivity() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.userCenter_content_container).setVisibility(View.VISIBLE);
		mAttentionViewGroup.setToolbarListener(this);
		mAttentionViewGroup.setItemClickListener(this);
		
		getActionHeadMenu().setTitle("好友动态")
		.setMentuRightNone();
		headView = findViewById(R.id.linearLayout1);
		
		// The first call loads data when the list is empty and records the current user id.
		selectByUserClick();
		// A missing key yields false, so the push-message cleanup runs only when the caller asks
		// for it.
		boolean hasNewMsg = getIntent().getExtras().getBoolean("hasNewMsg",
				false);
		if (hasNewMsg) {//有新消息时，删除好友动态类的推送消息
			// The delete runs on a plain background thread so the database work stays off the UI
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SysApplication.getInstance().getPushMessageDB()
							.delete(EnumType.MessageBigType.diaryFriend.value);
				}
			}).start();
		}
		
	}
	
	@Override
	public void postItemClick(Object data) {
		if(data!=null){
			AttentionItem item = (AttentionItem)data;
			L.d(TAG, "点击postItemClick:" + item.id+"  "+item.postData.eventType);
			int id=item.postData.relationId;
			Intent intent =new Intent();
			switch (item.postData.eventType) {
			case 3:
				intent.setClass(this,GameDetailActivity2.class);	
				intent.putExtra("gameTutorialsId",id);	
				startActivity(intent);	
				overridePendingTransition(R.anim.anim_activity_in,-1);
				break;
			case 4:
				intent.setClass(this,GameDetailActivity2.class);	
				intent.putExtra("gameTutorialsId",id);
				startActivity(intent);	
				break;
			case 5:
				intent.setClass(this,ProductDetailActivity.class);	
				intent.putExtra("productId",id);				
				startActivity(intent);					
				break;
			case 6:
				intent.setClass(this,MyOrganizeDetialActivity.class);	
				intent.putExtra("activityId",id);
				intent.putExtra("comeFrom", 3);
				startActivity(intent);		
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * On code 1000 or 11212111 it ends the pull refresh, resets paging and the list to empty, and
	 * shows the no-login layout. Every other code is ignored.
	 */
	class DoHandler extends Handler {
		public DoHandler() {
			super();
		}

		public DoHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			switch (msg.what) {
			case 1000:
			case 11212111:
				L.e(TAG, "三星重新登录返回数据？：" + res);
				if (mPullScrollView != null) {
					mPullScrollView.onPullDownRefreshComplete();
				}
				if (mAttentionViewGroup != null) {
					curPage = 0;
					mAttentionViewGroup.reset();
				}
				showNoLoginLayout();
				break;

			default:

				break;
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that constructs the activity.
	 */
	Handler doHandler = new DoHandler();

	/**
	 * Replaced by a new MyHandler for each like or comment request, and set back to null when that
	 * handler processes a reply.
	 */
	private MyHandler httpDoHandler = null;

	/**
	 * Set by showBtnPopup and likeEvent. MyHandler's like cases write hasLike through this field.
	 */
	private AttentionItem curAttentionItem;
	private ActionMyDialog myDialog;
	/**
	 * Reused between dialogs: it is cleared and rebuilt on every long press.
	 */
	private List<ActionMyDialog.DialogItem> dialogItemList;

	/**
	 * Attached to every item built in getDataFromDB and loadSyncResultToView.
	 */
	CommentTextView.TextViewClickListen textViewClickListen = new CommentTextView.TextViewClickListen() {//评论文字的点击回调
		@Override
		public void textViewClick(int id) {
			L.d(TAG, "11111111111111=>"+id);
		}
		
		@Override
		public void contextViewClick(final int userId,final int cId,String commentText, final int referIndex){
			if(myDialog==null){
				myDialog = new ActionMyDialog(AttentionActivity.this);
			}
			if(dialogItemList==null){
				dialogItemList = new ArrayList<ActionMyDialog.DialogItem>();
			}else{
				dialogItemList.clear();
			}
			if(commentText!=null){
				dialogItemList.add(new ActionMyDialog.DialogItem(-1, "复制", -1,false,commentText));
			}
			if (userId > 0 && cId>=0&&SysApplication.getInstance().getMy(false)!=null
					&&SysApplication.getInstance().getMy(false).userId==userId) {
				dialogItemList.add(new ActionMyDialog.DialogItem(cId, "删除", -1,false,referIndex));
			}
			myDialog.showList(1, AttentionActivity.this,null, dialogItemList, false, listSelectListener);
		}
		
		@Override
		public void commentViewClick(int clickY,
				final int userId ,final String userName,final int cId,final int cReferIndex) {
			// A reply to one's own comment is refused with a tip, and the input panel is not
			// opened.
			if(userId != SysApplication.getInstance().getMyUserId()){
				// Captured so the send button can later find the owning item in attentionItems by
				// referIndex.
				final int index = cReferIndex;
				// These fields are read later by MyHandler case 2004 to build the reply entry
				// shown locally.
				reply_name = userName;
				reply_id = userId;
				commentId = cId;
				if (resizeLayout != null) {
					resizeLayout.setVisibility(View.VISIBLE);
				}
				// Each call replaces the button's listener, so only the most recently opened reply
				// or comment target is sent.
				commentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击发表评论
						reply_msg = commentDialogET.getText().toString();				
						AttentionItem getItem = null;
						// Linear search for the first item whose referIndex matches the captured
						// index.
						for(AttentionItem temp:attentionItems){
							if(temp.referIndex == index){
								getItem = temp;
								break;
							}
						}
						L.d("AttentionFragment", "发送2：" + reply_msg+"=>ID:"+getItem.id);
						if (!StringUtils.isBlank(reply_msg)) {
							httpDoHandler = new MyHandler(getItem,reply_msg);
							Map<String, String> mapParms = new HashMap<String, String>();
							mapParms.put("contentId",
									String.valueOf(getItem.id));
							mapParms.put("msg", reply_msg);// 评论内容
							// Here commentId is the comment being answered, and the server reply
							// is routed to case 2004.
							mapParms.put("commentId",String.valueOf(commentId));// 回复的评论ID
							mapParms.put("comeFrom", "5");
							mapParms.put("access_token",
									SysApplication.storageManage.getAccessToken());
							SysApplication.httpHelper.getHtmlByThread(
									Href.getAddComment(), mapParms, true,
									"utf-8", httpDoHandler, 2004);// 回复评论
						}
					}
				});
				// Scrolls so the clicked comment sits just above the input. For example, scrollY
				// 800, clickY 900, header 120 and status bar 50 give 800+900-120-50-50 = 1480.
				mScrollView.scrollTo(0, mScrollView.getScrollY() + clickY - headView.getHeight() - 50 - mSysApplication.getStatusHeight(AttentionActivity.this));//额外偏移50
				commentDialogET.setHint("回复 " + userName);
				// A saved draft keyed by commentId is restored with emoji spans, and the caret is
				// moved to the end so typing continues the draft.
				if(commentMapCash.containsKey(commentId)){
					commentDialogET.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0).getExpressionString(AttentionActivity.this, commentMapCash.get(commentId)));
					CharSequence text = commentDialogET.getText();  
			        commentDialogET.setSelection(text.length());
				}else{
					commentDialogET.setText("");
				}
				ActionCommon.showInput(AttentionActivity.this);
				commentDialogET.requestFocus();
			}else{
				SysApplication.getInstance().showTip("您老就别自言自语了");
			}
		}
	}; 

	/**
	 * Copies the entry's content, relationId, shareType and eventType into the shared cur* fields
	 * that getShareLinkUrl and the share panel read. It then sets the image URL from the first
	 * picture entry that parses.
	 */
	public void shareEvent(BaseItemForDairy that) {
		TheFriendDynamicData data=((AttentionItem)that).postData;
		curContent = data.content;
		curPostId = data.relationId;
		curShareType = data.shareType;
		curContentImgUrl = null;
		curItemEventType = data.eventType;
		L.d(TAG, "type:"+data.pics);
		if (data.pics != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(data.pics);
				if(jsonArray!=null&&jsonArray.length() > 0){
					// A picture entry that fails to convert is skipped. If the whole pics string
					// fails to parse, curContentImgUrl stays null.
					for(int j =0;j<jsonArray.length();j++){
						Pics pics = null;
						try {
							pics = (Pics) JSONUtils.fromJsonToJava(jsonArray.getJSONObject(j), Pics.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(pics != null){
							curContentImgUrl = pics.picUrl;
							break;
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		getActionShowShare(afterShareSuccessListener,this).show();
		StatService.onEvent(this, "10002", "调用分享--好友动态", 1);
	}

	/**
	 * Only for logged-in users. When hasLike is 1 the request cancels the like and its reply comes
	 * back as 2003; otherwise it adds a like and the reply comes back as 2001. The local state is
	 * changed only when the reply arrives.
	 */
	public void likeEvent(BaseItemForDairy that) {
		if (getMy() != null) {
			curAttentionItem = (AttentionItem) that;
			// A new handler bound to this item is made for each request. MyHandler sets
			// httpDoHandler back to null after every reply.
			httpDoHandler = new MyHandler((AttentionItem) that);
			Map<String, String> mapParms = new HashMap<String, String>();
			// The feed is identified by the item's id here, while comments use postData.feedId.
			mapParms.put("feedId", String.valueOf(that.id));
			mapParms.put("access_token",
					SysApplication.storageManage.getAccessToken());
			if (((AttentionItem) that).postData.hasLike == 1) {// 取消点赞
				SysApplication.httpHelper.getHtmlByThread(
						Href.getFriendDynCancleLike(), mapParms, true, "utf-8",
						httpDoHandler, 2003);
			} else {
				SysApplication.httpHelper.getHtmlByThread(
						Href.getFriendDynLike(), mapParms, true, "utf-8",
						httpDoHandler, 2001);
			}
		} else {
			getActionCommon().showLoginTip(
					getResources().getString(R.string.login_show_tip_zan));
		}
	}

	/**
	 * Opens the input for a top-level comment on the entry and sets commentId to its feedId. The
	 * draft is looked up by that.id. The send listener checks the login state at send time, not
	 * when the input opens.
	 */
	public void commentEvent(BaseItemForDairy that) {
		L.d("AttentionFragment", "发送1：=>ID:" + that.id);
		if (resizeLayout != null) {
			resizeLayout.setVisibility(View.VISIBLE);
		}
		commentDialogET.setHint("说点什么吧！");
		commentId = ((AttentionItem) that).postData.feedId;
		if(commentMapCash.containsKey(that.id)){
			commentDialogET.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0).getExpressionString(AttentionActivity.this, commentMapCash.get(that.id)));
			CharSequence text = commentDialogET.getText();
	        commentDialogET.setSelection(text.length());
		}else{
			commentDialogET.setText("");
		}
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击发表评论
				String text = commentDialogET.getText().toString();
				L.d("AttentionFragment", "发送2：" + text+"=>ID:"+that.id);
				// Blank text only shows a tip, and no request is sent.
				if (!StringUtils.isBlank(text)) {
					if (getMy() != null) {
						httpDoHandler = new MyHandler((AttentionItem)that,text);
						Map<String, String> mapParms = new HashMap<String, String>();
						mapParms.put("contentId",
								String.valueOf(((AttentionItem)that).postData.feedId));
						mapParms.put("msg", text);// 评论内容
						mapParms.put("comeFrom", "5");
						mapParms.put("access_token",
								SysApplication.storageManage.getAccessToken());
						SysApplication.httpHelper.getHtmlByThread(
								Href.getAddComment(), mapParms, true,
								"utf-8", httpDoHandler, 2002);// 添加评论（需要用户登录）
					} else {
						actionFace.hideFaceView();
						getActionCommon().showLoginTip(
								getResources().getString(
										R.string.login_show_tip_comment));
					}
				} else {
					mSysApplication.showTip("请不要输入空字符串");
				}
			}
		});
		
		// A footer height of 0 means it has not been measured yet. In that case it is measured and
		// the scroll waits 100 ms.
		if (commentFooterLayout.getMeasuredHeight() != 0) {
			//滚动使当前条目位于输入框上方
			int inputH = new SharedPreferenceUtil(this).getPrefInt("KeyLayoutH", -1);
			if(inputH!=-1){
				mScrollView.scrollTo(0, that.mContainer.getBottom() + commentFooterLayout.getMeasuredHeight()
						- (mSysApplication.getScreenHeight() - mSysApplication.getStatusHeight(AttentionActivity.this) - inputH - headView.getHeight()));
			}else{
				// Without a known keyboard height it falls back to 100 px above the item's bottom.
				mScrollView.scrollTo(0, that.mContainer.getBottom() - 100);
			}	
		} else {
			// measure(0,0) passes unspecified specs, so the footer reports its natural height
			// before the delayed scroll reads it.
			commentFooterLayout.measure(0, 0);
			baseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//滚动使当前条目位于输入框上方
					int inputH = new SharedPreferenceUtil(AttentionActivity.this).getPrefInt("KeyLayoutH", -1);
					if(inputH!=-1){
						mScrollView.scrollTo(0, that.mContainer.getBottom() + commentFooterLayout.getMeasuredHeight()
								- (mSysApplication.getScreenHeight() - mSysApplication.getStatusHeight(AttentionActivity.this) - inputH - headView.getHeight()));
					}else{
						mScrollView.scrollTo(0, that.mContainer.getBottom() - 100);
					}	
				}
			}, 100);
		}
		ActionCommon.showInput(AttentionActivity.this);
		commentDialogET.requestFocus();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1010 reloads the feed. Every result, whatever its code, is also passed to the
		// weibo share handler when the share panel exists.
		case 1010:
			startLoadData();
			break;
		}
		if(actionShowShare!=null&&actionShowShare.weibo!=null){
			actionShowShare.weibo.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public String getShareLinkUrl(){
		String linkStr = "";
		if(curPostId <= 0){
			linkStr = "";
		}else{
			switch(curItemEventType){
			case 3:
			case 4:
				linkStr = HrefShare.getShareForGame(curPostId);
				break;
			case 6:
				linkStr = HrefShare.getShareForActivity(curPostId);
				break;
			default:
				linkStr = HrefShare.getShareUrl(curPostId);
				break;
			}
		}
		return linkStr;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		L.onDestroy(TAG);
	}

	@Override
	public void getDataFromHttp() {
		L.onLoadFromHttp(TAG, "线程开始,curpage:" + curPage);
		isLoaddingMoreData = true;
		SysApplication.getInstance().getTheFriendDynamicDB()
				.startSyncByThread("TheFriendDynamic",
						SysApplication.getInstance().getMyUserId(),
						getMyHandler(), curPage + 1, curPage + 1);
	}

	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		// Nothing is read once the last page has been reached, but the header check below still
		// runs.
		if(!curPageIsLastPage){
			// Reads the cached page curPage+1 for the current user. curPage is not advanced here;
			// only a non-empty sync result advances it.
			List<TheFriendDynamicData> myList = SysApplication
					.getInstance()
					.getTheFriendDynamicDB()
					.getList(
							"TheFriendDynamic",
							curPage + 1,
							SysApplication.getInstance()
									.getMyUserId());
			CommentsAndLikeDB commentsAndLikeDB = null;
			L.d(TAG, "加载本地个数(不包含已删除)："
					+ (myList != null ? myList.size() : 0));
			if (myList != null && myList.size() > 0) {// 有缓存数据则加载
				List<AttentionItem> list = new ArrayList<AttentionItem>();
				AttentionItem item;
				for (int i = 0; i < myList.size(); i++) {
					// An item is created for every row, but rows the server marked as deleted
					// (status not 0) are dropped.
					item = new AttentionItem(AttentionActivity.this);
					item.postData = myList.get(i);
					if(item.postData.status!=0){//服务器上已删除
						L.d(TAG, "在服务器上，已删除此条：" +item.postData.feedId);
					}else{
						item.setPostData(myList.get(i));
						LinkedHashMap<Integer, String[]> commentMap;
						// The comments-and-likes DB is fetched once per call, on the first entry
						// kept.
						if(commentsAndLikeDB==null){
							commentsAndLikeDB = SysApplication.getInstance().geCommentsAndLikeDB();
						}
						commentMap = new LinkedHashMap<Integer, String[]>();
						LinkedHashMap<Integer, String> likeMap = new LinkedHashMap<Integer, String>();
						// Comments are keyed by comment id and likes by user id. LinkedHashMap
						// keeps the DB's row order.
						List<CommentData> commentList = commentsAndLikeDB.getCommentDataList(item.postData.feedId);
						if (commentList != null && commentList.size() > 0) {
							for (CommentData commentData : commentList) {
								commentMap.put(commentData.id, commentData.getArray());
							}
						}
						
						List<LikeData> liketList = commentsAndLikeDB.getLikeDataList(item.postData.feedId);
						if (liketList != null && liketList.size() > 0) {
							for (LikeData likeData : liketList) {
								likeMap.put(likeData.userId, likeData.nickname);
							}
						}
						item.setCommentsLikesValue(commentMap, likeMap);
						item.setTextViewClickListen(textViewClickListen);
						list.add(item);
					}
				}
				mAttentionViewGroup.loadList(list);
				attentionItems.addAll(list);
				mPullScrollView.showFooterLayoutTipForLoadding();
			} else {
				// An empty cache shows the network error layout only when offline. When online,
				// the sync result is left to fill the list.
				if(!SysApplication.getInstance().isNetworkConnected()){
					L.e(TAG, "本地读取不到数据且网络没有连接");
					showNetworkErrorLayout();
				}
			}
		}
		// On the first page, once anything is shown, the top refresh row is hidden.
		if (curPage <= 1 && mAttentionViewGroup.getList() != null
				&& mAttentionViewGroup.getList().size() > 0) {
			mPullScrollView.hiddeTopViewLoadding();// 隐藏刷新行
		}
	}
	
	/**
	 * This holds items built from server sync results and from the local DB, and reply lookups by
	 * referIndex search this list.
	 */
	List<AttentionItem> attentionItems = new ArrayList<AttentionItem>();

	@Override
	public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
		if (syncResult != null) {
			mPullScrollView.showFooterLayoutTip("加载中",null);
			JSONArray jaonArray = (JSONArray) syncResult.jsonList;
			List<TheFriendDynamicData> myList = TheFriendDynamicData
					.getList(jaonArray);
			List<AttentionItem> list = new ArrayList<AttentionItem>();
			AttentionItem item;
			for (int i = 0; i < myList.size(); i++) {
				if(myList.get(i).status!=0){//则已删除
					L.d(TAG, "在服务器上，已删除此条：" +myList.get(i).feedId);
				}else{
					item = new AttentionItem(AttentionActivity.this);
					item.setPostData(myList.get(i));
					LinkedHashMap<Integer, String[]> commentMap = null;
					try {
						commentMap = getCommentMap(jaonArray.getJSONObject(i));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					LinkedHashMap<Integer, String> likeMap = null;
					try {
						likeMap = getLikeMap(jaonArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					item.setCommentsLikesValue(commentMap, likeMap);
					item.setTextViewClickListen(textViewClickListen);
					list.add(item);
				}
			}
			// Only a non-empty page advances paging. For example, curPage 0 with 10 rows on page 1
			// becomes 1, so the next request is page 2.
			if(myList.size()>0){
				curPage++;
			}
			// A non-empty first page from the server replaces whatever the cache had shown, so
			// cached entries are not shown twice.
			if (syncResult.pageNumber == 1
					&& myList != null && myList.size() > 0) {
				// 第一页时先清除已加载的本地数据
				L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:"+mAttentionViewGroup.getList().size());
				mAttentionViewGroup.reset();
				attentionItems.clear();
			}
			mAttentionViewGroup.loadList(list);
			
			attentionItems.addAll(list);
			if (syncResult.pageNumber == 1) {//第一页时重绘
				mAttentionViewGroup.postInvalidate();
			}
		}
	}

	/**
	 * Loads when the list is empty, and resets and reloads when the list holds another user's
	 * feed. It then records the current user and forces a redraw. getMy(false) is dereferenced
	 * directly, so a logged-in user is expected here.
	 */
	public void selectByUserClick(){
		if (mAttentionViewGroup != null
				&& mAttentionViewGroup.getList().size() == 0 ) {
			curPage = 0;
			curPageIsLastPage = false;
			startLoadData();
		}
		L.d(TAG,"curUserId:"+curUserId+","+SysApplication.getInstance().getMy(false).userId);
		if (mAttentionViewGroup != null
				&& mAttentionViewGroup.getList().size() > 0
				&& curUserId > 0
				&& curUserId != SysApplication.getInstance().getMy(false).userId) {//即清空，之前用户不是当前用户
			curPage = 0;
			curPageIsLastPage = false;
			mAttentionViewGroup.reset();
			startLoadData();
		}
		curUserId = SysApplication.getInstance().getMy(false).userId;//更新用户ID
		if (mAttentionViewGroup != null) {
			mAttentionViewGroup.forceRefresh();//强制刷新
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Each instance is bound to one item and, for comments, the text sent. The errcode defaults to
	 * -11111111 when it is absent. Every reply ends by clearing httpDoHandler, whatever its code.
	 */
	class MyHandler extends Handler {
		AttentionItem that;
		String sendMsg;
		public MyHandler(AttentionItem t) {
			super();
			that = t;
		}
		public MyHandler(AttentionItem t,String msg) {
			super();
			that = t;
			sendMsg = msg;
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			switch (msg.what) {
			case 2001:// 点赞
				L.d(TAG, "点赞【返回值】：" + "==>" + msg.obj+"=>"+that.id);
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					// *****刷新点赞数字，头像
					actionShowDairyItemBtnPopu.setLikedState();
					that.addLike(((SysApplication) getApplicationContext())
							.getMy(false).userId,
							((SysApplication) getApplicationContext())
							.getMy(false).nickName);
					curAttentionItem.postData.hasLike = 1;
				} else {
					// An "already liked" error is treated like success for the local state: the
					// item is marked liked and the user added. The error tip is still shown.
					if (errcode == Constant.ERROR_CODE_HAD_LIKE) {
						actionShowDairyItemBtnPopu.setLikedState();
						that.addLike(((SysApplication) getApplicationContext())
								.getMy(false).userId,
								((SysApplication) getApplicationContext())
								.getMy(false).nickName);
						curAttentionItem.postData.hasLike = 1;
					}
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					((SysApplication) getApplication()).showTip(ErrcodeInfo
							.get(errcode));
				}
				break;
			case 2003:// 取消点赞
				L.d(TAG, "取消点赞【返回值】：" + "==>" + msg.obj+"=>"+that.id);
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					// *****刷新点赞数字，头像
					actionShowDairyItemBtnPopu.cancleLikedState();
					// hasLike is reset so the next likeEvent on this item sends a like again.
					curAttentionItem.postData.hasLike = 0;
					that.delLike(((SysApplication) getApplicationContext())
							.getMy(false).userId);
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					((SysApplication) getApplication()).showTip(ErrcodeInfo
							.get(errcode));
				}
				break;
			case 2002:// 添加评论（需要用户登录）

				L.d(TAG, "评论【返回值】：" + "==>" + msg.obj+"=>"+that.id);
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					// When the response has no id, -99 is used as the new comment's id.
					int commentPostId = JSONUtils.getInt(res, "id", -99);
					that.addComment(commentPostId, sendMsg);
					commentDialogET.setText("");
					// The draft under commentId is dropped after a successful send so it is not
					// restored next time.
					if(commentMapCash.containsKey(commentId))commentMapCash.remove(commentId);
					actionFace.HideCommentEdit();
					L.d(TAG, "隐藏所有的。。");
					// The panel is hidden 100 ms later, after the comment editor has been hidden.
					baseHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							resizeLayout.setVisibility(View.GONE);
						}
					}, 100);
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					// The -11111111 default means no errcode could be read, so a generic retry tip
					// replaces the errcode lookup.
					if (errcode != -11111111) {
						((SysApplication) getApplication())
								.showTip(ErrcodeInfo.get(errcode));
					} else {
						((SysApplication) getApplication()).showTip("操作失败，请重试");
					}
				}

				break;
			case 2004://回复别人评论
				L.d(TAG, "回复别人评论【返回值】：" + "==>" + msg.obj);
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					int id = JSONUtils.getInt(res, "id", -11111111);
					// Order: own nickname, own id, reply text, target name, target id. The fields
					// are read when the reply arrives, so they reflect the latest
					// commentViewClick.
					String[] arr = {SysApplication.getInstance().getMy(false).nickName,String.valueOf(SysApplication.getInstance().getMyUserId()),reply_msg,reply_name,String.valueOf(reply_id)};
					that.addCommentReply(id,arr);
					commentDialogET.setText("");
					if(commentMapCash.containsKey(commentId))commentMapCash.remove(commentId);
					actionFace.HideCommentEdit();
					L.d(TAG, "隐藏所有的。。");
					baseHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							resizeLayout.setVisibility(View.GONE);
						}
					}, 100);
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					SysApplication.getInstance().showTip(
							ErrcodeInfo.get(errcode));
				}
				break;
			default:
				break;
			}
			httpDoHandler = null;
		}
	}

	@Override
	public void showBtnPopup(BaseItemForDairy data) {
		curAttentionItem = (AttentionItem)data;
	}

	@Override
	public void shareEvent() {
		actionShowDairyItemBtnPopu.hidePopupWindowAnim();
		shareEvent(curAttentionItem);
	}

	@Override
	public void likeEvent() {
		actionShowDairyItemBtnPopu.hidePopupWindowAnim();
		likeEvent(curAttentionItem);
	}

	@Override
	public void commentEvent() {
		actionShowDairyItemBtnPopu.hidePopupWindowAnim();
		commentEvent(curAttentionItem);
	}

	@Override
	public void deleteEvent() {
		
	}
	
}
