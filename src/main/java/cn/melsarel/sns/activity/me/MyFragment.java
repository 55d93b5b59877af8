/*
 * Shows the user's "me" page: a profile header plus shortcut rows whose thumbnails come from the
 * newest stored push message of each kind, and a tip mark when a system message is stored.
 * onCreateView inflates the layout once and hands back the cached view on later calls, and
 * reInitMsgTipData fills it from SysApplication's profile and push-message database. onResume
 * refreshes the page and registers the fragment in MessageReceiver.ehList, and onPause unregisters
 * it, so onPushMessage refreshes only while the fragment is resumed. Every click first checks for
 * a logged-in profile and sends the user to LoginActivity when there is none.
 */
package cn.melsarel.sns.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowPopMenu;
import cn.melsarel.sns.activity.attention.AttentionActivity;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;
import cn.melsarel.sns.activity.settting.SettingSoftActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.db.PushMessage;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Implementing MessageReceiver.EventHandler lets the receiver call onPushMessage for as long as
 * this instance sits in MessageReceiver.ehList.
 */
public class MyFragment extends XFragment implements MessageReceiver.EventHandler{
	/**
	 * Static, so it outlives this instance; it is created anew on each click of the head
	 * area, on the UI thread, and so binds to the main Looper.
	 */
	public static HeadimgHandler headimgHandler;
	private String TAG = "MyFragment";
	/**
	 * Set in onCreate, which runs before onCreateView, so it is already assigned when the
	 * popup-menu listener builds its ActionShowPopMenu.
	 */
	private Context context;
	/**
	 * Inflated on the first onCreateView and then kept, so the view lookups and click listeners
	 * wired there are done only once per fragment instance.
	 */
	private View parentView;
	/**
	 * Time in milliseconds of the last accepted click on the head area. 0 means none yet; it is
	 * used to drop repeat clicks within 1000 ms.
	 */
	private long curentClick;
	private View title_msg_tip;
	private ActionInitHeadMenu head;
	private RemoteImageView setting_head_img;
	private TextView setting_my_name,setting_my_sign;
	private RemoteImageView setting_my_diary_img,setting_my_friend_img,setting_my_friendMsg_img,setting_my_activity_img;
	private View setting_my_diary_img_wrap,setting_my_friend_img_wrap,setting_my_friendMsg_img_wrap,setting_my_activity_img_wrap;
	/**
	 * Cached profile, reloaded in reInitMsgTipData and on every click. Null means no user is
	 * logged in, which onWatchForFirst also relies on.
	 */
	private UserProfile my;
	

	public MyFragment() {
		super();
		L.constructor(TAG);
	}


	@Override
	public void onCreate(Bundle savedInstanceState){
		L.onCreate(TAG);
		super.onCreate(savedInstanceState);
		context=getActivity();
	}
	
	/**
	 * Needs onCreateView to have run first because it dereferences the view fields; both callers
	 * wrap it in try/catch and log any exception.
	 */
	public void reInitMsgTipData(){
		my=SysApplication.getInstance().getMy(false);
		//未登录
		if(my==null){
			
			// The logged-out branch resets every row and clears the thumbnails, so avatars from an
			// earlier session do not stay on screen.
			setting_head_img.setImageResource(R.drawable.icon_people_min2);
			setting_my_name.setText("未登录");
			setting_my_sign.setText("");
			setting_my_sign.setHint("登录后更精彩");
			
			setting_my_diary_img_wrap.setVisibility(View.GONE);
			setting_my_diary_img.setImageBitmap(null);
			
			setting_my_friend_img_wrap.setVisibility(View.GONE);
			setting_my_friend_img.setImageBitmap(null);
			
			setting_my_friendMsg_img_wrap.setVisibility(View.GONE);
			setting_my_friendMsg_img.setImageBitmap(null);
			
			setting_my_activity_img_wrap.setVisibility(View.GONE);
			setting_my_activity_img.setImageBitmap(null);
			
			title_msg_tip.setVisibility(View.GONE);
		}else{
			
			ImageLoader.getInstance().displayImage(Href.getHeadImg(my.userId),setting_head_img, UilConfig.builerForHeadImg.build());
			setting_my_name.setText(my.nickName);
			if(!StringUtils.isBlank(my.signInfo)){
				setting_my_sign.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0).getExpressionString(getActivity(),my.signInfo));
			}else{
				setting_my_sign.setText("");
			}
			// The hint appears only when the signature text set above is empty.
			setting_my_sign.setHint("可以设置签名哦");

//			列出我的最新一条宝宝日记信息
			PushMessage item=SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(my.userId,EnumType.MessageBigType.diary.value);
			// If a diary item exists but has no positive friendId, the wrap is hidden.
			if(item!=null){
				// friendId is read from the message's JSON param with 0 as the default. For
				// example, param {"friendId":12} shows head image 12, and a missing key gives 0,
				// which hides the row.
				int friendId=JSONUtils.getInt(item.param, "friendId", 0);
				if(friendId>0){
					setting_my_diary_img_wrap.setVisibility(View.VISIBLE);
					setting_my_diary_img.setDefaultImage(R.drawable.icon_people_min2);
					setting_my_diary_img.setImage(Href.getHeadImg(friendId),1,true);
				}else{
					setting_my_diary_img_wrap.setVisibility(View.GONE);
					setting_my_diary_img.setImageBitmap(null);
				}
			}else{
				setting_my_diary_img_wrap.setVisibility(View.GONE);
			}
//			列出我的最新一条好友/达人信息
			item=SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(my.userId,EnumType.MessageBigType.friend.value);
			// A friend message with a positive friendId takes priority. If none exists, or its
			// friendId is 0 or below, the newest talent message is used instead.
			int newestFriendId=item!=null?JSONUtils.getInt(item.param, "friendId", 0):0;
			if(newestFriendId>0){
				setting_my_friend_img_wrap.setVisibility(View.VISIBLE);
				setting_my_friend_img.setDefaultImage(R.drawable.icon_people_min2);
				// Width is density times 40 and is set only in this branch. For example, a density
				// value of 2 gives 80.
				setting_my_friend_img.setWillWidth(SysApplication.getInstance().getDensityDpiInt()*40);
				setting_my_friend_img.setImage(Href.getHeadImg(newestFriendId),1,true);
			}else{
				item=SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(my.userId,EnumType.MessageBigType.talent.value);
				if(item!=null){
					int friendId=JSONUtils.getInt(item.param, "friendId", 0);
					// Unlike the diary row, a talent message keeps the row visible even without a
					// positive friendId; the logo is shown in place of an avatar.
					setting_my_friend_img_wrap.setVisibility(View.VISIBLE);
					if(friendId>0){
						setting_my_friend_img.setDefaultImage(R.drawable.icon_people_min2);
						L.d(TAG, "setting_my_goodMen_img:"+Href.getHeadImg(friendId));
						setting_my_friend_img.setImage(Href.getHeadImg(friendId),1,true);
					}else{
						setting_my_friend_img.setImageResource(R.drawable.logo);
					}
				}else{
					setting_my_friend_img_wrap.setVisibility(View.GONE);
				}
			}
//			列出我的最新一条好友日记信息
			item=SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(my.userId,EnumType.MessageBigType.diaryFriend.value);
			if(item!=null){
				int friendId=JSONUtils.getInt(item.param, "friendId", 0);
				// Same rule as the talent row: a stored message keeps the row visible, and the
				// logo stands in when friendId is not positive.
				setting_my_friendMsg_img_wrap.setVisibility(View.VISIBLE);
				if(friendId>0){
					setting_my_friendMsg_img.setDefaultImage(R.drawable.icon_people_min2);
					L.d(TAG, "setting_my_friendMsg_img:"+Href.getHeadImg(friendId));
					setting_my_friendMsg_img.setImage(Href.getHeadImg(friendId),1,true);
				}else{
					setting_my_friendMsg_img.setImageResource(R.drawable.logo);
				}
			}else{
				setting_my_friendMsg_img_wrap.setVisibility(View.GONE);
			}
//			列出最新一条活动相关信息
			item=SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(my.userId,EnumType.MessageBigType.organ.value);
			if(item!=null){
				int friendId=JSONUtils.getInt(item.param, "friendId", 0);
				// Same visibility rule applied to organ-type messages.
				setting_my_activity_img_wrap.setVisibility(View.VISIBLE);
				if(friendId>0){
					setting_my_activity_img.setDefaultImage(R.drawable.icon_people_min2);
					L.d(TAG, "setting_my_activity_img:"+Href.getHeadImg(friendId));
					setting_my_activity_img.setImage(Href.getHeadImg(friendId),1,true);
				}else{
					setting_my_activity_img.setImageResource(R.drawable.logo);
				}
			}else{
				setting_my_activity_img_wrap.setVisibility(View.GONE);
			}
//			列出是否有系统信息
			item=SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(my.userId,EnumType.MessageBigType.sysmsg.value);
			if(item!=null){
				// Any stored system message for this user shows the tip, regardless of its
				// content.
				title_msg_tip.setVisibility(View.VISIBLE);
			}else{
				title_msg_tip.setVisibility(View.GONE);
			}
			
		}
			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.onCreateView(TAG);
		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned; adding it to a new container while still attached would throw
		// IllegalStateException.
		if(parentView!=null){
			ViewGroup parent=(ViewGroup)parentView.getParent();
			if(parent!=null){
				parent.removeView(parentView);
			}
		}else if(parentView==null){
			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself.
			parentView=inflater.inflate(R.layout.fragment_my, container,false);
			title_msg_tip=parentView.findViewById(R.id.title_msg_tip);	
			// 初始化操作栏头部
			if (head == null) {
				head = new ActionInitHeadMenu(getActivity(), parentView)
						.setTitle("我的")
						.setMentuLeftNone()
						.setMentuRight(R.drawable.select_my_organ_detial_menu_set, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The system-message lookup runs only for a logged-in user. When a
								// message is found, the first menu entry gets 0 in place of -1 in
								// the array passed to setListString.
								PushMessage item=null;
								if (SysApplication.getInstance().getMy(false)!=null) {
									item=SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(SysApplication.getInstance().getMyUserId(),EnumType.MessageBigType.sysmsg.value);
								}
								String[]t={"我的消息","应用设置"};
								int[]i={R.drawable.icon_me_9,R.drawable.icon_me_8};
								int[] msg={-1,-1};
								if (item!=null) {
									msg[0]=0;
								}
								new ActionShowPopMenu(context).setListString(t,i,msg).setListener(new ActionShowPopMenu.PopMenuListener() {
									@Override
									public void click(int position) {
										Intent it=new Intent();
										switch (position) {
										case 0:
											// Without a profile, the user goes to login with
											// request code 1020, and the break skips the message
											// screen.
											if (SysApplication.getInstance().getMy(false)==null) {
												Intent its = new Intent();
												its.setClass(getActivity(), LoginActivity.class);
												startActivityForResult(its,1020);
												break;
											}
											
											//隐藏提示
											if(title_msg_tip.getVisibility()==View.VISIBLE){
												title_msg_tip.setVisibility(View.GONE);
												new Thread(new Runnable() {
													@Override
													public void run() {
														SysApplication.getInstance().getPushMessageDB().delete(EnumType.MessageBigType.sysmsg.value);
													}
												}).start();
											}
											
											it.setClass(getActivity(), MyMessageActivity.class);
											startActivity(it);
											break;
										case 1:
											it.setClass(getActivity(), SettingSoftActivity.class);
											// Settings is started with request code 1021.
											startActivityForResult(it,1021);
											break;
										default:
											break;
										}
									}
								}).show(head.getMenuRight(),0,2);
								
							}
						});
			}
			
			setting_head_img=(RemoteImageView)parentView.findViewById(R.id.setting_head_img);
			setting_my_name=(TextView)parentView.findViewById(R.id.setting_my_name);
			setting_my_sign=(TextView)parentView.findViewById(R.id.setting_my_sign);
			setting_my_diary_img_wrap=parentView.findViewById(R.id.setting_my_diary_img_wrap);
			setting_my_diary_img=(RemoteImageView)parentView.findViewById(R.id.setting_my_diary_img);
			setting_my_friend_img_wrap=parentView.findViewById(R.id.setting_my_friend_img_wrap);
			setting_my_friend_img=(RemoteImageView)parentView.findViewById(R.id.setting_my_friend_img);
			setting_my_friendMsg_img_wrap=parentView.findViewById(R.id.setting_my_friendMsg_img_wrap);
			setting_my_friendMsg_img=(RemoteImageView)parentView.findViewById(R.id.setting_my_friendMsg_img);
			setting_my_activity_img_wrap=parentView.findViewById(R.id.setting_my_activity_img_wrap);
			setting_my_activity_img=(RemoteImageView)parentView.findViewById(R.id.setting_my_activity_img);
			// All seven rows share itemClickListener, which tells them apart by view id.
			parentView.findViewById(R.id.setting_my_head_wrap).setOnClickListener(itemClickListener);
			parentView.findViewById(R.id.setting_my_diary_wrap).setOnClickListener(itemClickListener);
			parentView.findViewById(R.id.setting_my_friend_wrap).setOnClickListener(itemClickListener);
			parentView.findViewById(R.id.setting_my_friend_msg).setOnClickListener(itemClickListener);
			parentView.findViewById(R.id.setting_my_collect_wrap).setOnClickListener(itemClickListener);
			parentView.findViewById(R.id.setting_baby_plan).setOnClickListener(itemClickListener);
			parentView.findViewById(R.id.setting_my_activity).setOnClickListener(itemClickListener);
			
			
		}
		// Returns either the newly inflated view or the cached one detached from its old parent.
		return parentView;
	}
	
	View.OnClickListener itemClickListener=new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			// The profile is read again at click time, so a login or logout done elsewhere since
			// the last refresh is respected.
			my=((SysApplication)getActivity().getApplication()).getMy(false);
			if(my==null){
				Intent its = new Intent();
				its.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(its,1020);
			}else{
				switch (v.getId()) {
				case R.id.setting_my_head_wrap:
					// Debounce check. A click at 5000 is accepted, one at 5800 is dropped (800 <=
					// 1000), and one at 6100 is accepted; dropped clicks do not move curentClick.
					if(curentClick!=0 && System.currentTimeMillis()-curentClick<=1000){
						break;
					}
					curentClick=System.currentTimeMillis();
					Intent it = new Intent();
					// Replaces the static handler with a new one bound to the main Looper, since
					// this runs on the UI thread. Messages sent to it show or hide curHeadImg.
					headimgHandler=new HeadimgHandler();
					if(curHeadImg==null)
						curHeadImg=parentView.findViewById(R.id.setting_head_img);
					int[] local = new int[2];
					// The head image's screen position and measured width go into the intent so
					// the started screen knows where the image sits.
					curHeadImg.getLocationOnScreen(local);
					it.putExtra("headImgLocal", local);
					it.putExtra("headImgSize", curHeadImg.getMeasuredWidth());
					it.putExtra("come",6);
					it.setClass(getActivity(), SetBabyActivity.class);
					startActivity(it);
					break;
				case R.id.setting_my_friend_wrap:
					Intent intent=new Intent(getActivity(),FriendListActivity.class);
					intent.putExtra("comeFrom", "ShowFriendList");
					startActivity(intent);
					break;
				case R.id.setting_my_diary_wrap:
					intent = new Intent(getActivity(),UserCenterActivity.class);
					startActivity(intent);
					break;
				case R.id.setting_baby_plan:
					intent = new Intent(getActivity(),BabyPlanActivity.class);
					startActivity(intent);
					break;
				case R.id.setting_my_activity://我的活动
					it = new Intent();
					it.setClass(getActivity(),MyOrganizetListActivity.class);
					startActivity(it);
					break;
				case R.id.setting_my_friend_msg:
					intent = new Intent(getActivity(),AttentionActivity.class);
					if(setting_my_friendMsg_img.getVisibility()==View.VISIBLE)
						intent.putExtra("hasNewMsg", true);
					else
						intent.putExtra("hasNewMsg", false);
					startActivity(intent);
					break;
				case R.id.setting_my_collect_wrap:
					startActivity(new Intent(getActivity(),MyFavoriteActivity.class));
					
					
					break;
					
				default:
					break;
				}
			}			
		}
		
	};

	@Override
	public void onPushMessage(Long addTime, int msgType, String content,
			String param,int uid) {
		//收到推送消息
		L.d(TAG, "推送消息到这里了");
		// The refresh is posted 1000 ms later through a Handler bound to the calling thread's
		// Looper, so that thread must have one. Exceptions during the refresh are logged, not
		// thrown.
		if(this.isAdded()){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						reInitMsgTipData();							
					} catch (Exception e) {
						L.e(TAG, "出错了。。。");
						e.printStackTrace();
					}
				}
			}, 1000);
		}
	}
	
	
	@Override
	public int OnPushMessageGetIdentifyId() {
		return 0;
	}
	
	@Override
	public void onPause() {
		L.onPause(TAG);
		super.onPause();
		// Paired with the add in onResume, so push messages do not trigger refreshes while the
		// fragment is paused.
		MessageReceiver.ehList.remove(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.onActivityCreated(TAG);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		L.onStart(TAG);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		L.onResume(TAG);
		super.onResume();
		try {
			// Refreshing on every resume updates the page after returning from login, settings or
			// the other screens started here.
			if(isAdded()){
				reInitMsgTipData();
			}
		} catch (Exception e) {L.e(TAG, "出错了。。。");e.printStackTrace();}
		// Registered after the refresh, so an exception inside reInitMsgTipData does not prevent
		// registration.
		MessageReceiver.ehList.add(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		L.onDestroy(TAG);
	}
	
	@Override
	public void selectByUserClick() {}
	
	/**
	 * Header image view, looked up lazily on the first head click; HeadimgHandler toggles it and
	 * checks it for null first.
	 */
	private View curHeadImg;
	@Override
	public void onWatchForFirst() {
		L.onWatchForFirst(TAG);
		// Only logs when a sync is due. my stays null until reInitMsgTipData or a click has loaded
		// it.
		if(my!=null){
			if(SysApplication.getInstance().getSpUtil().getSyncMsg_MyFriend().isNeedSync(1)){
				L.d(TAG, "同步相关信息");
			}
		}
	}
	
	/**
	 * Inner class, so each instance holds this fragment. It acts only on the show and hide message
	 * codes from Constant and ignores any other what value.
	 */
	public class HeadimgHandler extends Handler {
		public HeadimgHandler() {}

		/**
		 * Lets a caller bind the handler to a Looper other than the current thread's.
		 */
		public HeadimgHandler(Looper looper) { super(looper); }

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.handler_msg_showHeadImg) {
				if (curHeadImg != null)
					curHeadImg.setVisibility(View.VISIBLE);
			} else if (msg.what == Constant.handler_msg_hidenHeadImg) {
				if (curHeadImg != null)
					curHeadImg.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public View getParentView() {
		return parentView;
	}
}
