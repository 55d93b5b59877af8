/*
 * Shows the signed-in user's friends in one of three modes, chosen by the "comeFrom" extra: a
 * plain list with three shortcut rows on top, a pick list for adding friends to an existing group
 * or creating a new one, and a pick list for inviting friends to an activity. Rows come first from
 * the local friend database (getDataFromDB), then from a sync thread whose results reach MyHandler
 * and are merged in by loadSyncResultToView. In the pick modes each row's select icon carries a
 * Boolean tag. getFriendsId reads those tags to build a request, and AddGroupHandler handles the
 * reply, sets the result and finishes. In list mode the activity is in MessageReceiver.ehList only
 * while resumed, and it shows a banner for unread friend messages.
 */
package cn.melsarel.sns.activity.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.db.PushMessage;
import cn.melsarel.sns.entity.response.MyFriendInfo;
import cn.melsarel.sns.entity.vo.GroupMenData;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FriendListActivity extends BaseActivity implements CommonViewGroup.ItemViewListener,
		MessageReceiver.EventHandler, SyncPagerData {
	public String TAG = "FriendListActivity";
	/**
	 * Number of pages loaded so far; getDataFromDB asks the database for page curPage+1, both
	 * loaders add one only when rows remain, and pull-down resets it to 0.
	 */
	private int curPage = 0; 
	/**
	 * Once true, getDataFromDB returns without querying, so scrolling to the bottom stops loading
	 * more pages until a pull-down clears it.
	 */
	private boolean curPageIsLastPage = false;
	/**
	 * Guards onBottom so that only one load runs at a time; setIsLoaddingMoreDataFalse clears it
	 * after a 200 ms delay.
	 */
	private boolean isLoaddingMoreData =false;
	/**
	 * Lets getDataFromHttp start the sync thread once per pull-down cycle; it is cleared after the
	 * first sync and set again only in onPullDownToRefresh.
	 */
	private boolean isNeedSyncFromHttp =true;
	private Context context;
	private MyHandler myHandler;
	private ActionPullCommonViewGroup pullCommonViewGroup;
	/**
	 * One of "ShowFriendList", "addFriendToGroup" or "shareToFriend"; many methods call equals on
	 * it, so the launching intent must supply it.
	 */
	private String comeFrom;//朋友列表/添加群组
	/**
	 * Time in milliseconds of the last accepted friend-row click, used to ignore a second click
	 * within 1000 ms.
	 */
	private long curentClick;//上次点击好友的时间
	private View inc_msg_tip_wrap;
	private ActionShowShareLayout shareDialog;
	private Dialog nameEditDialog;
	private EditText nameEdit;
	/**
	 * Current members of the group being extended, supplied by the caller; when groupId is not -1
	 * both loaders drop friends whose userId appears here.
	 */
	private ArrayList<GroupMenData> groupMenDataList;
	/**
	 * Rebuilt on every getFriendsId call; it is the member list returned to the caller after
	 * adding and the id source for setMembersId.
	 */
	private List<GroupMenData> addGroupMens;
	/**
	 * Stays -1 when creating a new group or in the other modes, and then the member filtering is
	 * skipped.
	 */
	private int groupId=-1;
	private int activityId=-1;
	
	/**
	 * Passed as msg.what with each request so that AddGroupHandler can tell which reply it
	 * received.
	 */
	private final int handler_addGroup =1;
	private final int handler_addMenToGroup=2;
	private final int handler_invateFriend =3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_frient_list);
		
		// getExtras() must be non-null here, and so must the "comeFrom" value, since equals is
		// called on it right away.
		comeFrom = getIntent().getExtras().getString("comeFrom");
		if(comeFrom.equals("ShowFriendList")){//显示好友列表
			super.getActionHeadMenu()
			.setTitle("我的好友")
			.setMentuLeft(R.drawable.select_title_drawable_left,  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else if(comeFrom.equals("addFriendToGroup")){//邀请好友到群组
			// A supplied groupId means adding to an existing group; without one, -1 selects the
			// create-group branch.
			groupId = getIntent().getExtras().getInt("groupId",-1);
			if(groupId!=-1){
				groupMenDataList = (ArrayList<GroupMenData>) getIntent().getSerializableExtra("groupMenDataList");
				super.getActionHeadMenu()
				.setTitle("添加群组好友")
				.setMentuLeft(R.drawable.select_title_drawable_left,  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				})
				.setMentuRight("确定",  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getFriendsId returns null rather than an empty list when no row is
						// selected.
						ArrayList<Integer> friendsId = getFriendsId();
						if(friendsId!=null&&friendsId.size()>0){//有选中的好友
							HashMap<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("access_token", Href.getAccessToken());
							dataMap.put("groupId", ""+groupId);
							if(friendsId!=null&&friendsId.size()>0){
								// Joins the ids into one query fragment; for example ids 5 and 9
								// give "memberUserId[]=5&memberUserId[]=9", sent under the
								// "arrays" key.
								StringBuilder s = new StringBuilder("memberUserId[]=");
		            			 for(int i=0;friendsId!=null&&i<friendsId.size();i++){
		            				 s.append(friendsId.get(i));
		            				 if(i!=friendsId.size()-1){
		            					 s.append("&memberUserId[]=");
		            				 }
		            			 }
		            			 dataMap.put("arrays", s.toString());
							}
		            		// The reply arrives on a new AddGroupHandler with what set to
		            		// handler_addMenToGroup.
		            		SysApplication.httpHelper.getHtmlByThread(Href.getAddGroupMem(), dataMap, true, "utf-8", new AddGroupHandler(),handler_addMenToGroup);
						}else{
							showTip("请选择好友");
						}
					}
				});
			}else{//创建群组
				super.getActionHeadMenu()
				.setTitle("创建群组")
				.setMentuLeft(R.drawable.select_title_drawable_left,  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				})
				.setMentuRight("确定",  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name dialog is built on the first click and reused afterwards, so
						// the keyboard prompt in createDialog fires only on that first build.
						if(nameEditDialog==null){
							createDialog();
						}
						nameEditDialog.show();
					}
				});
			}
		}else if(comeFrom.equals("shareToFriend")){//邀请好友参加活动
			activityId = getIntent().getExtras().getInt("activityId",-1);
			super.getActionHeadMenu()
			.setTitle("邀请好友")
			.setMentuLeft(R.drawable.select_title_drawable_left,  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			})
			.setMentuRight("确定",  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<Integer> friendsId = getFriendsId();
					HashMap<String, String> dataMap = new HashMap<String, String>();
					if(friendsId!=null&&friendsId.size()>0){
						// Same join as for groups but with the "userId[]=" key; for ids 5 and 9 it
						// gives "userId[]=5&userId[]=9".
						StringBuilder s = new StringBuilder("userId[]=");
            			 for(int i=0;friendsId!=null&&i<friendsId.size();i++){
            				 s.append(friendsId.get(i));
            				 if(i!=friendsId.size()-1){
            					 s.append("&userId[]=");
            				 }
            			 }
            			 
            			 dataMap.put("arrays", s.toString());
            			 dataMap.put("access_token", Href.getAccessToken());
            			 dataMap.put("activityId", ""+activityId);
            			 SysApplication.httpHelper.getHtmlByThread(Href.getInvateFriend(), dataMap, true, "utf-8", new AddGroupHandler(),handler_invateFriend);
					}else{
						showTip("亲，请选择好友哦~");
					}
				}
			});
		}
		
		// Must be built before startLoadData, which loads its list and reads its scroll view.
		pullCommonViewGroup =new ActionPullCommonViewGroup(this, this,onRefreshL,onBorderL);
		startLoadData();
	}
	
	//创建输入群组名的dialog
		public void createDialog() {
			View view_dialog = getLayoutInflater().inflate(R.layout.dialog_shared_weibo_show, null);
			TextView text_title=(TextView)view_dialog.findViewById(R.id.dialog_weibo_show_title);
			text_title.setText("请输入群组名");
			text_title.setVisibility(View.VISIBLE);

			Button btn_ok = (Button) view_dialog.findViewById(R.id.dialog_weibo_show_btn_sure2);
			Button btn_cancle = (Button) view_dialog.findViewById(R.id.dialog_weibo_show_btn_cancle);
			
			view_dialog.findViewById(R.id.dialog_weibo_show_container).setVisibility(View.GONE);
			nameEdit=(EditText) view_dialog.findViewById(R.id.dialog_weibo_show_edit);
			DialogViewBtnOnClick dialogViewBtnOnClick = new DialogViewBtnOnClick();
			btn_ok.setOnClickListener(dialogViewBtnOnClick);
			btn_cancle.setOnClickListener(dialogViewBtnOnClick);

			nameEditDialog = new Dialog(context, R.style.my_dialog);
			nameEditDialog.setContentView(view_dialog);

			Window window = nameEditDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width=SysApplication.getInstance().getScreenWidth()*9/10;
			window.setAttributes(lp);
			
			// Not cancelable, so only the two buttons in DialogViewBtnOnClick close it.
			nameEditDialog.setCancelable(false);
			// Asks for the soft keyboard 300 ms later instead of at once; the dialog is not shown
			// yet when this method returns.
			new Handler().postDelayed(new Runnable(){
				
				@Override
				public void run() {
					//显示键盘
					ActionCommon.showInput(context);
				}
				
			}, 300);
			
		}
		
	//对话框按钮监听
		class DialogViewBtnOnClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				// Buttons are told apart by view id, so one listener instance serves both.
				switch (v.getId()) {
				case R.id.dialog_weibo_show_btn_cancle:
					nameEditDialog.dismiss();
					break;
				case R.id.dialog_weibo_show_btn_sure2:
				    
				     String name = nameEdit.getText().toString();
				     // StringUtils.isBlank rejects names made only of whitespace, and the dialog
				     // stays open so the user can retry.
				     if(name==null||StringUtils.isBlank(name)){
				    	 showTip("亲，请不要输入空白字符哦");
				     }else{
				    	 ArrayList<Integer> friendsId = getFriendsId();
							HashMap<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("access_token", Href.getAccessToken());
							dataMap.put("groupName",name);
							// A group may be created with no selected friends; then the "arrays"
							// key is left out of the request.
							if(friendsId!=null&&friendsId.size()>0){
								StringBuilder s = new StringBuilder("memberUserId[]=");
		            			 for(int i=0;friendsId!=null&&i<friendsId.size();i++){
		            				 s.append(friendsId.get(i));
		            				 if(i!=friendsId.size()-1){
		            					 s.append("&memberUserId[]=");
		            				 }
		            			 }
		            			 dataMap.put("arrays", s.toString());
							}
		            		SysApplication.httpHelper.getHtmlByThread(Href.getAddGroup(), dataMap, true, "utf-8", new AddGroupHandler(),handler_addGroup);
		            		// Closes the dialog as soon as the request is queued; the outcome is
		            		// reported later by AddGroupHandler.
		            		nameEditDialog.dismiss();
				     }
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Receives replies to the three requests as JSON strings in msg.obj and chooses the branch
		 * by msg.what. On errcode 0 it sets RESULT_OK with the matching extras and finishes.
		 * Otherwise it shows the ErrcodeInfo text, or a generic retry tip when errcode is missing.
		 */
		class AddGroupHandler extends Handler{
			public AddGroupHandler() {}

			public AddGroupHandler(Looper looper) { super(looper); }

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String res = (String)msg.obj;
				// -11111111 is the fallback when the reply has no readable errcode, and later
				// branches test for it to choose the generic tip.
				int errcode=JSONUtils.getInt(res, "errcode", -11111111);
				switch(msg.what){
				case handler_addGroup:
					L.d(TAG, "创建返回数据msg:"+res);
					if(errcode==0){
						showTip("创建成功");
						// The new group's id from the reply; if it is absent, the fallback
						// -11111111 is stored and returned as groupId.
						int id = JSONUtils.getInt(res, "id", -11111111);
						// Uses addGroupMens from the getFriendsId call made when the name was
						// confirmed.
						setMembersId(id);
						Intent intent =new Intent();
						intent.putExtra("groupId", id);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						L.e(TAG, ErrcodeInfo.get(errcode));
						if(errcode!=-11111111){
							showTip(ErrcodeInfo.get(errcode));
						}else{
							showTip("操作失败，请重试");
						}
					}
					break;
				case handler_addMenToGroup:
					L.d(TAG, "添加返回数据msg:"+res);
					if(errcode==0){
						showTip("添加成功");
						Intent intent =new Intent();
						// Hands back the name and id pairs from the last getFriendsId call so that
						// the caller can update its member list without reloading.
						intent.putExtra("addGroupMens", (Serializable)addGroupMens);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						L.e(TAG, ErrcodeInfo.get(errcode));
						if(errcode!=-11111111){
							showTip(ErrcodeInfo.get(errcode));
						}else{
							showTip("操作失败，请重试");
						}
					}
					break;
					
				case handler_invateFriend:
					L.d(TAG, "邀请返回数据msg:"+res);
					if(errcode==0){
						showTip("已发送邀请");
						setResult(RESULT_OK);
						finish();
					}else{
						L.e(TAG, ErrcodeInfo.get(errcode));
						if(errcode!=-11111111){
							showTip(ErrcodeInfo.get(errcode));
						}else{
							showTip("操作失败，请重试");
						}
					}
					break;
 					}
			}
		}
		
	//返回选中的好友id列表
	public ArrayList<Integer> getFriendsId() {
		List list = pullCommonViewGroup.getCommonViewGroup().getDataList();
		List<MyFriendInfo> addFriendList = new ArrayList<MyFriendInfo>();
		addGroupMens = new ArrayList<GroupMenData>();
		for(int i=0;i<list.size();i++){
			View isSelectImg = pullCommonViewGroup.getCommonViewGroup().getChildAt(i).findViewById(R.id.friend_list_item_add);
			boolean isSelect = (Boolean)isSelectImg.getTag();
			if(isSelect){
				MyFriendInfo friendInfo = (MyFriendInfo)list.get(i);
				L.d(TAG, "点击:"+friendInfo.friendNickname);
				addFriendList.add(friendInfo);
				GroupMenData data = new GroupMenData();
				data.userId = friendInfo.friendUserId;
				data.nickName = friendInfo.friendNickname;
				addGroupMens.add(data);
			}
		}
		ArrayList<Integer> friendsId = null;
		// Leaves the result null when nothing is selected, so callers test for null as well as
		// size.
		if(addFriendList.size()!=0){
			 friendsId =new ArrayList<Integer>();
			  for(int i=0;i<addFriendList.size();i++){
				  friendsId.add(addFriendList.get(i).friendUserId);
		    }
		}
		return friendsId;
	}
	
	/**
	 * 保存新建群组的成员id
	 */
	private void setMembersId(int groupId) {
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<addGroupMens.size();i++){
			builder.append(addGroupMens.get(i).userId);
			if(i<addGroupMens.size()-1){
				builder.append(",");
			}
		}
		if(builder.toString()!=null){
			L.d(TAG, "创建群："+builder.toString());
			mSysApplication.getGroupDB().setMembersId(groupId, builder.toString(), mSysApplication.getMyUserId());
		}else{
			L.d(TAG, "创建群："+"失败");
		}
	}
	
	//显示新消息tip
	private void reInitMsgTipData() {
		if(SysApplication.getInstance().getMy(false)!=null){
			final int userId = SysApplication.getInstance().getMy(false).userId;
			final EnumType.MessageBigType messageBigType = EnumType.MessageBigType.friendAndTalent;
			final int[] msgType = messageBigType.value;
			final int showNum = 20;
			int numMsg = SysApplication.getInstance().getPushMessageDB().getSize(userId, msgType);
			L.d(TAG,"消息：大小"+numMsg);
			if(numMsg>0){
				final PushMessage minItem = SysApplication.getInstance().getPushMessageDB().getItemForMinAddTime(userId, msgType);
				PushMessage maxItem = SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(userId, msgType);
				RelativeLayout bannerLayout = pullCommonViewGroup.getPullScrollView().getBannerLayout();
				bannerLayout.setVisibility(View.VISIBLE);
				// Clears earlier banner views, because this runs on every onResume and push
				// message and would otherwise stack copies.
				bannerLayout.removeAllViews();
				bannerLayout.addView(getLayout(R.layout.inc_msg_tip), new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				inc_msg_tip_wrap = bannerLayout.findViewById(R.id.inc_msg_tip_wrap);
				inc_msg_tip_wrap.setVisibility(View.VISIBLE);
				
				RemoteImageView msgImg =(RemoteImageView)bannerLayout.findViewById(R.id.msg_tip_img);
				// The avatar comes from the "friendId" field of the newest message's param JSON,
				// with 0 when absent.
				int friendId = JSONUtils.getInt(maxItem.param, "friendId", 0);
				msgImg.setImage(Href.getHeadImg(friendId),1,360,true);
				TextView msgText =(TextView)bannerLayout.findViewById(R.id.msg_tip_text);
				if(numMsg>=showNum){
					msgText.setText(showNum+"+条新消息");
				}else{
					msgText.setText(numMsg+"条新消息");
				}
				
				View.OnClickListener click = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it =new Intent(context, MyMessageActivity.class);
						it.putExtra(EnumType.MessageBigType.UUID(), messageBigType);
						// The oldest message's addTime and the count go to MyMessageActivity;
						// request code 5002 makes onActivityResult resync friends on return.
						it.putExtra("minAddTime", minItem.addTime);
						it.putExtra("numMsg", numMsg);
						startActivityForResult(it, 5002);
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Deletes the stored messages of these types on a background
								// thread, so the count is zero the next time the banner is
								// rebuilt.
								SysApplication.getInstance().getPushMessageDB().delete(msgType);
							}
						}).start();
						
						
						// Hides the banner half a second after the click, after the new activity
						// has been started.
						getMyHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								inc_msg_tip_wrap.setVisibility(View.GONE);
							}
						}, 500);
					}
				};
				inc_msg_tip_wrap.setOnClickListener(click);
			}
		}
	}
	
	/**
	 * 
	 * @param itemView 当前点击view
	 * @param index 当前点击页面位置
	 */
	@Override
	public void itemViewClick(View itemView, int index) {
		Object obj = itemView.getTag();
		if(obj!=null){
			if(comeFrom.equals("ShowFriendList")){
				if(obj instanceof Integer){//添加好友
					if(Integer.parseInt(obj.toString())==0){
						Intent its=new Intent();
					    its.putExtra("searchType",EnumType.FriendSearchType.addFriend);
					    its.setClass(context, FriendSearchActivity.class);
					    startActivity(its);
					}
					if(Integer.parseInt(obj.toString())==1){//群组
						Intent its=new Intent();
						its.putExtra("comeFrom", "GroupList");
						its.setClass(context,MenOrGroupListActivity.class);
						startActivity(its);
						
					}
					 if(Integer.parseInt(obj.toString())==2){
						 Intent intent =new Intent(this, MenOrGroupListActivity.class);
						 intent.putExtra("comeFrom", "GoodMenList");
						 startActivity(intent);
					 }
				} else if(obj instanceof MyFriendInfo){
					 // Ignores friend clicks that come within one second of the last accepted one,
					 // so a double tap opens one user page.
					 if(curentClick==0||System.currentTimeMillis()-curentClick>1000){
							curentClick =System.currentTimeMillis();
							// The public static handler and the static avatar field let code
							// outside this instance show or hide the clicked avatar by sending
							// HeadimgHandler messages.
							if(headimgHandler==null){
								headimgHandler = new HeadimgHandler();
							}
							curHeadImg =itemView.findViewById(R.id.friend_list_item_head);
							
							// Passes the avatar's screen position and measured width with the user
							// id and nickname to UserCenterActivity.
							int[] local=new int[2];
							curHeadImg.getLocationOnScreen(local);
							L.d(TAG, "headimg left:"+local[0]);
							L.d(TAG, "headimg top:"+local[1]);
							 Intent its=new Intent();
							 its.setClass(context, UserCenterActivity.class);
							 its.putExtra("headImgLocal",local);
							 its.putExtra("userId",((MyFriendInfo)obj).friendUserId);
							 its.putExtra("nickName",((MyFriendInfo)obj).friendNickname);
							 its.putExtra("headImgSize",curHeadImg.getMeasuredWidth());
							 its.putExtra("come", 4);
							 startActivityForResult(its, 5002);
							 overridePendingTransition(-1, -1);
					 }
				}
			}else{ 
				// Toggles selection; getFriendsId reads the same tag later, so the tag and the
				// drawable must stay in step.
				View v = itemView.findViewById(R.id.friend_list_item_add);
				boolean isSelect = (Boolean) v.getTag();
			    if(isSelect){
			    	v.setBackgroundResource(R.drawable.icon_select);
			    	v.setTag(false);
			    }else{
			    	v.setBackgroundResource(R.drawable.icon_select_focus);
			    	v.setTag(true);
			    }
			}
		}else{
			showTip("获取不到数据，请返回重试");
		}
	}
// 头像动画视图
	public static  HeadimgHandler headimgHandler;
	/**
	 * Handles the show and hide messages for curHeadImg; INVISIBLE keeps the avatar's layout
	 * space, unlike GONE, and the null checks cover the time after onDestroy clears the field.
	 */
	public class HeadimgHandler extends Handler {
		public HeadimgHandler() {}

		public HeadimgHandler(Looper looper) { super(looper); }

		@Override
		public void handleMessage(Message msg) { // 如果有消息处理，则会执行此方法
			if (msg.what == Constant.handler_msg_showHeadImg) {// 显示头像
				if (curHeadImg != null) {
					curHeadImg.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == Constant.handler_msg_hidenHeadImg) {//隐藏头像
				if (curHeadImg != null) {
					curHeadImg.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	/**
	 * This is static and holds the avatar view of the most recently clicked friend. It is only
	 * replaced on the next friend click and cleared when the activity is destroyed.
	 */
	private static  View curHeadImg;
	
	
	@Override
	public View itemInitViewAndReturn(View itemView, Object data,
			int columnWidth, int dataSize,final int itemIndex) {
				if(comeFrom.equals("ShowFriendList")){//好友列表
					if(itemIndex<=2){
						if(itemView==null){
							itemView = getLayout(R.layout.activity_friend_list_item_first);
						}
						TextView tv =(TextView)itemView.findViewById(R.id.friend_list_item_first_tv);
						ImageView btn =(ImageView)itemView.findViewById(R.id.friend_list_item_first_btn);
						if(itemIndex==0){
							tv.setText("添加好友");
							btn.setImageResource(R.drawable.icon_friend_add);
						}
						if(itemIndex==1){
							tv.setText("群组");
							btn.setImageResource(R.drawable.icon_friend_group);
							
						}
						if(itemIndex==2){
							tv.setText("关注的达人");
							btn.setImageResource(R.drawable.icon_friend_talent);
						}
						itemView.setTag(itemIndex);
					}else{	
						if(itemView==null){
							itemView = getLayout(R.layout.activity_friend_list_item);
						}
						RemoteImageView headIV =(RemoteImageView)itemView.findViewById(R.id.friend_list_item_head);
						View typeIV = itemView.findViewById(R.id.friend_list_item_type);
						TextView nameTV =(TextView)itemView.findViewById(R.id.friend_list_item_tv);
						((TextView)itemView.findViewById(R.id.friend_list_item_distance_tv)).setVisibility(View.GONE);
					
						if(data instanceof MyFriendInfo){
							MyFriendInfo f=(MyFriendInfo)data;
							ImageLoader.getInstance().displayImage(Href.getHeadImg(f.friendUserId), headIV, UilConfig.builerForHeadImg.build());
			    			if(Constant.debug){
			    				nameTV.setText(f.friendNickname+"-"+f.friendUserId);
			    			}else{
			    				nameTV.setText(f.friendNickname);
			    			}
			    			// friendType 0 hides the badge and 1 shows it; any other value leaves
			    			// the badge as a recycled view had it.
			    			if(f.friendType==0){//普通用户
			    				typeIV.setVisibility(View.GONE);
			    			}else if(f.friendType==1){//达人
			    				typeIV.setVisibility(View.VISIBLE);
							}	
			    			itemView.setTag(data);
						}
					}
				}else{//添加群组及邀请好友
					if(itemView==null){
						itemView = getLayout(R.layout.activity_friend_list_item);
					}
					RemoteImageView headIV =(RemoteImageView)itemView.findViewById(R.id.friend_list_item_head);
					View typeIV = itemView.findViewById(R.id.friend_list_item_type);
					TextView nameTV =(TextView)itemView.findViewById(R.id.friend_list_item_tv);
					TextView distanceTv = (TextView)itemView.findViewById(R.id.friend_list_item_distance_tv);
					ImageView isSelect = (ImageView)itemView.findViewById(R.id.friend_list_item_add);
					isSelect.setVisibility(View.VISIBLE);
					// Each bind resets the selection to false, so a refilled row starts
					// unselected.
					isSelect.setTag(false);
					distanceTv.setVisibility(View.GONE);
				
					if(data instanceof MyFriendInfo){
						MyFriendInfo f=(MyFriendInfo)data;
						headIV.setDefaultImage(R.drawable.icon_people_min2);
						// Pick-mode rows load avatars through RemoteImageView with a placeholder,
						// while list-mode rows use ImageLoader with the head image options.
						headIV.setImage(Href.getHeadImg(f.friendUserId),1,1440,true);
		    			if(Constant.debug){
		    				nameTV.setText(f.friendNickname+"-"+f.friendUserId);
		    			}else{
		    				nameTV.setText(f.friendNickname);
		    			}
		    			if(f.friendType==0){//普通用户
		    				typeIV.setVisibility(View.GONE);
		    			}else if(f.friendType==1){//达人
		    				typeIV.setVisibility(View.VISIBLE);
						}	
		    			itemView.setTag(data);
					}
				}
		return itemView;
	}
	
	@Override
	public void itemInitWidth(View itemView, int columnWidth,
			int dataSize, int itemIndex) {
		View userinfo_wrap = itemView.findViewById(R.id.friend_list_item_line);
		ViewGroup.LayoutParams lp = userinfo_wrap.getLayoutParams();
		if(lp!=null){
			lp.width=columnWidth;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5002 comes from both the message banner and the user page; returning from
		// either resyncs friends starting at page 1 with page size 10, and the results arrive in
		// MyHandler.
		if(requestCode==5002){//从消息或用户中心返回，重新同步好友
			L.d(TAG, "request_result_deleteFriend");
			SysApplication.getInstance().getMyFriendInfoDB().startSyncByThread(getMyHandler(),1,10);
		}else{
			// Any other request code is forwarded to the share dialog's weibo object when it
			// exists.
			if(shareDialog.weibo != null){
                shareDialog.weibo.onActivityResult(requestCode, resultCode, data);
            }
		}
	}
	
	/**
	 * Switches the footer between the last-page tip, hidden right away, and the loading tip.
	 */
	public void setCurPageIsLastPage(boolean is) {
		if(is){
			curPageIsLastPage=true;
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLastPage().setVisibility(View.GONE);
			
		}else{
			curPageIsLastPage=false;
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLoadding();
		}
	}
	
	@Override
	 public void onDestroy(){
		 super.onDestroy();
		 headimgHandler = null;
		 curHeadImg = null;
	 }
	
	@Override
	public void onPushMessage(Long addTime, int msgType, String content2,
			String param, int uid) {
		L.d(TAG, "推送消息到这里了");
		getMyHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(comeFrom.equals("ShowFriendList")){
					reInitMsgTipData();
				}
			}
		}, 1000);
	}
	
	@Override
	public int OnPushMessageGetIdentifyId() {
		// Fixed identifier 0 is reported to MessageReceiver for this handler.
		return 0;
	}
	
	/**
	 * 页面不可见时停止统计并取消接收推送消息
	 */
	@Override
	 public void onPause(){
		 L.d(TAG, "onPause");
		 super.onPause();
		StatService.onPause(this);
		// Removal mirrors the add in onResume; both happen only in list mode, so other modes never
		// register.
		if(comeFrom.equals("ShowFriendList")){
			MessageReceiver.ehList.remove(this);
		}
	}
	
	@Override
	public void onResume(){
		L.d(TAG, "onResume");
		super.onResume();
		StatService.onResume(this);
		if(comeFrom.equals("ShowFriendList")){
			reInitMsgTipData();
			MessageReceiver.ehList.add(this);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void refreshData() {
		
	}
	
	/**启动加载数据
	 * 
	 * */
	@Override
	public void startLoadData() {
		if(comeFrom.equals("ShowFriendList")){
			if(curPage==0&&!curPageIsLastPage){
				List<Object> list = new ArrayList<Object>();
				list.add("");
				list.add("");
				list.add("");
				pullCommonViewGroup.getCommonViewGroup().loadList(list);
			}
		}
		getDataFromDB(true);
		getDataFromHttp();
	}
	/**
	 * 从服务器加载上一页数据
	 */
	@Override
	public void getDataFromHttp() {
		L.onLoadFromHttp(TAG);
		// Syncs only when allowed for this cycle and the network is up; otherwise the view shows
		// database data only.
		if(isNeedSyncFromHttp&&SysApplication.getInstance().isNetworkConnected()){	
			SysApplication.getInstance().getMyFriendInfoDB().startSyncByThread(getMyHandler(), 1, 10);
			isNeedSyncFromHttp =false;
		}
	}
	
	/**从db中先加载缓存的上一页数据
	 * 
	 */
	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		L.onLoadFromDB(TAG);
		if(!curPageIsLastPage){
			List<MyFriendInfo> myListAll = SysApplication.getInstance().getMyFriendInfoDB().getList(SysApplication.getInstance().getMy(false).userId,curPage+1,-1);
			List<MyFriendInfo> myList = new ArrayList<MyFriendInfo>();
			if(groupId!=-1){
				if(myListAll!=null&&myListAll.size()>0){
					for(int i=0;i<myListAll.size();i++){
						boolean isHad = false;
						for(int j=0;j<groupMenDataList.size();j++){
							if(myListAll.get(i).friendUserId==groupMenDataList.get(j).userId){
								isHad = true;
								break;
							}
						}
						if(!isHad){
							myList.add(myListAll.get(i));
						}
					}
				}
			}else{
				myList = myListAll;
			}
			
			if(myList!=null&&myList.size()>0){
				curPage=curPage+1;
				pullCommonViewGroup.getCommonViewGroup().loadList(myList);
			}
			L.d(TAG, "myList:"+myList.size());
            if(myList!=null&&myList.size()<SysApplication.getInstance().getMyFriendInfoDB().getPageSizeForHttpAndDB()){
				//已经到最后一页
            	setCurPageIsLastPage(true);
			}
           finishLoadData();
           
		}
	}
	//在获取到数据后
	@Override
	public void finishLoadData() {
		pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
		if(curPageIsLastPage){
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTip("", null).setVisibility(View.GONE);
		}
		setIsLoaddingMoreDataFalse();
	}
	
	@Override
	public void setIsLoaddingMoreDataFalse() {
		// During the 200 ms before the flag clears, onBottom calls are still ignored.
		getMyHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 200);
		
	}
	

	//listview到边界的监听器
	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {
		@Override
		public void onTop() {
			
		}
		@Override
		public void onBottom() {
			// The guard stops repeated bottom events from starting overlapping loads.
			if(!isLoaddingMoreData){
				isLoaddingMoreData =true;
				startLoadData();
			}
		}
	};
	
	//响应加载更多数据 和 刷新功能
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
            	// Resets paging, the loading flags and the list view before reloading; this is the
            	// only place the network sync is allowed again.
            	curPage = 0;
            	setCurPageIsLastPage(false);
            	isLoaddingMoreData = false;
            	isNeedSyncFromHttp = true;
                pullCommonViewGroup.reset();
                
                startLoadData();
        } 
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
        	
        }
    };
	
	//--------------------------------对errorview的操作------------------------------------------------
	@Override
	public void showErrorTipInBottom(int type) {
		
	}

	//--------------------------------处理同步返回数据--------------------------------------------------
	
	public MyHandler getMyHandler() {
		if (myHandler == null) {
			myHandler = new MyHandler();
		}
		return myHandler;
	}
	/**
	 * Receives sync results by code. 3001, 3003 and 3004 mean empty data and 3002 means a bad
	 * state: both show a failure title, hide the footer and end the refresh. 3005 is a middle
	 * page, 3006 the final page and 3007 late data for the final page; each is merged into the
	 * view. Every code, unknown ones included, ends with finishLoadData.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {}

		public MyHandler(Looper L) {
			super(L);
		}
		// 接收同步结果
		@Override
		public void handleMessage(Message msg) {
			// 消息队列中取出msg
			switch (msg.what) {
			case 3001:
			case 3003:
			case 3004:
				L.d(TAG, "http:数据为空");
				pullCommonViewGroup.getPullScrollView().setLastUpdatedTitle("操作失败，数据为空，请重试");
				pullCommonViewGroup.getPullScrollView().showFooterLayoutTip("", null).setVisibility(View.GONE);
				pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
				break;
			case 3002:// 状态异常
				L.d(TAG, "http:状态出错");
				pullCommonViewGroup.getPullScrollView().setLastUpdatedTitle("操作失败，状态非正常，请重试");
				pullCommonViewGroup.getPullScrollView().showFooterLayoutTip("", null).setVisibility(View.GONE);
				pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
				break;
			case 3005:
				L.d(TAG, "sync_pager_isMiddle");
				// 返回当前页数据，并隐藏提示加载条
				loadSyncResultToView(msg.obj, false);
				setCurPageIsLastPage(false);
				break;
			case 3006:
				L.d(TAG, "sync_pager_isEnd");
				// 最后一页数据，并隐藏提示加载条
				loadSyncResultToView(msg.obj, false);
				setCurPageIsLastPage(true);
				
				break;
			case 3007:
				L.d(TAG, "sync_pager_isLast");
				// 最后一页的延迟数据，并隐藏提示加载条
				loadSyncResultToView(msg.obj, true);
				setCurPageIsLastPage(true);
				
				break;
			}
			finishLoadData();
		};
	}

	/**
	 * Expects a SyncDB.SyncResult whose jsonList is a JSONArray of friends; it filters out
	 * existing group members in add-to-group mode and advances curPage when rows remain. The slice
	 * it replaces is shifted by the three shortcut rows in list mode: with a page size of 10, page
	 * 1 maps to 3 to 13 there and to 0 to 10 in the pick modes.
	 */
	public void loadSyncResultToView(Object obj,boolean isLastPage) {
		if (obj != null) {
			SyncDB.SyncResult syncResult = (SyncDB.SyncResult) obj;
			if (syncResult.jsonList != null) {
				List<MyFriendInfo> myListAll = MyFriendInfo.get((JSONArray) syncResult.jsonList); 
				List<MyFriendInfo> myList = new ArrayList<MyFriendInfo>();
				if(groupId!=-1){
					if(myListAll!=null&&myListAll.size()>0){
						for(int i=0;i<myListAll.size();i++){
							boolean isHad = false;
							for(int j=0;j<groupMenDataList.size();j++){
								if(myListAll.get(i).friendUserId==groupMenDataList.get(j).userId){
									isHad=true;
								}
							}
							if(!isHad){
								myList.add(myListAll.get(i));
							}
						}
					}
				}else{
					myList=myListAll;
				}
				
				if(myList!=null&&myList.size()>0){
					curPage = curPage + 1;
				}
				
				if(comeFrom.equals("ShowFriendList")){
					int startIndex =(syncResult.pageNumber - 1)*SysApplication.getInstance().getMyFriendInfoDB().getPageSizeForHttpAndDB()+3;
					int endIndex = syncResult.pageNumber*SysApplication.getInstance().getMyFriendInfoDB().getPageSizeForHttpAndDB()+3;
					pullCommonViewGroup.getCommonViewGroup().syncListToView(myList, startIndex, endIndex,isLastPage);
				}else{
					int startIndex =(syncResult.pageNumber - 1)*SysApplication.getInstance().getMyFriendInfoDB().getPageSizeForHttpAndDB();
					int endIndex = syncResult.pageNumber*SysApplication.getInstance().getMyFriendInfoDB().getPageSizeForHttpAndDB();
					pullCommonViewGroup.getCommonViewGroup().syncListToView(myList, startIndex, endIndex,isLastPage);
				}
			}
		}
	}
	
	@Override
	public void showNoDataLayout() {
		
	}
	@Override
	public void showNoLoginLayout() {
		
	}
	@Override
	public void showNetworkErrorLayout() {
		
	}
}
