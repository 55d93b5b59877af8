/*
 * Screen for a one-to-one conversation with the user given in the relateionUserId extra. onCreate
 * resolves the per-pair table from ChatDB, creates it, builds the list and adapter, and starts
 * loading. Loading goes over HTTP through ActionChatHttpSync when the network is up, otherwise
 * from the table, and both paths merge older messages at the top through setToTopList. Sending
 * adds a local item keyed by a negative random identifyCode and posts it; httpHandler matches the
 * reply by that code to mark the item failed or record its server id. Pushed messages from this
 * friend arrive through onPushMessage while the screen is registered, between onResume and
 * onPause.
 */
package cn.melsarel.sns.activity.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.db.ChatDB;
import cn.melsarel.sns.entity.db.ChatItem;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.http.HttpHelper;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.input.ActionFace;
import cn.melsarel.sns.view.input.ResizeLayout;
import cn.melsarel.sns.view.xlistview.MsgListView;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnTouchListener ,View.OnClickListener ,
		MsgListView.IXListViewListener ,MessageReceiver.EventHandler {

	private HttpHelper httpHelper;

	private ResizeLayout inputView ;
	
	private Button sendBtn;
	
	/**
	 * Holds sent messages awaiting a server reply, keyed by identifyCode; httpHandler removes each
	 * entry when its reply arrives.
	 */
	private Map<Integer,ChatItem> mapItem = new HashMap<Integer, ChatItem>() ;
 
	private EditText msgEt; 
	
	private MsgListView mMsgListView  ;	
	private ChatAdapter adapter ;
	private int userId  ;
	
	
	private ChatDB chatDB;
	
	private ActionFace actionFace ;
	
	private View headMenu ;
	
	private int relateionUserId ;
	
	private String relationUserNick ;
	
	private String TAG = "ChatActivity" ;
	
	private String tablename = null ;

	public final static int NEW_MESSAGE=1 ;
	 
	private ActionChatHttpSync chatSyncDo ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_main);
		
		relationUserNick = this.getIntent().getStringExtra("relationUserNick");
		relateionUserId =  this.getIntent().getIntExtra("relateionUserId", -1);
	 
		if(relationUserNick==null){
			relationUserNick="";
		}
		
		ActionInitHeadMenu headAction = new ActionInitHeadMenu(this, relationUserNick);
		headAction.setMentuRightNone();
		headAction.setMentuLeftDefault();
		
		httpHelper = SysApplication.httpHelper  ;
		// A missing extra (default -1) or any non-positive id skips the rest of setup, so chatDB,
		// adapter and chatSyncDo stay null.
		if(relateionUserId<=0){
			 showAlertAndFinish("找不到对方的用户ID：" + relateionUserId);
		 
		}else{
			userId = SysApplication.getInstance().getMy(false).userId ;
			
			// If the database cannot be opened, the screen finishes before any table or view
			// setup.
			try {
				chatDB = SysApplication.getInstance().getChatDB() ;
			} catch (Exception e) {
				e.printStackTrace();
				SysApplication.getInstance().showTip("你的系统不支持，请使用其他功能！");
				this.finish();
				return  ;
			}
			tablename = chatDB.getTableName(mSysApplication.getMy(false).userId, relateionUserId) ;
			chatDB.createTable(tablename);
			mapItem = new HashMap<Integer, ChatItem>() ;
			initView();
			
			adapter = new ChatAdapter(this ,null ,mSysApplication.getScreenWidth(), userId);
			mMsgListView.setAdapter(adapter);
			mMsgListView.setSelection(adapter.getCount()-1);
			// This must run before startGetData, which calls chatSyncDo.
			this.chatSyncDo = new ActionChatHttpSync(this,this.chatDB ,this.tablename) ;
			startGetData();
		}		
	}
	private void startGetData() {
		if(isNetworkConnected()){
			L.d("adapter.getMinMsgSubmitTime()"+adapter.getMinMsgSubmitTime());
			chatSyncDo.startSync(relateionUserId,adapter.getMinMsgSubmitTime());//加当前最早消息时间
		}else{
			refreshDataFromDB();
		}
	}
	/**
	 * Also called by ActionChatHttpSync when a request fails. The count is taken before prepending
	 * so the same row stays in view: with 20 shown and 10 added, the count becomes 30 and
	 * selection 30-20=10 lands on the row that was on top.
	 */
	public void refreshDataFromDB( ){
		List<ChatItem> msgList =   chatDB.getNextList(adapter.getMinMsgSubmitTime(), tablename) ;
		int position = adapter.getCount();
		adapter.setToTopList(msgList);
		mMsgListView.stopRefresh(); 
		mMsgListView.setSelection(adapter.getCount()-position);
	}
	/**
	 * Positions the list the same way as refreshDataFromDB, but with the messages that came over
	 * HTTP.
	 */
	public void refreshDataFromHttp(final List<ChatItem> msgs){
		int position = adapter.getCount();
		adapter.setToTopList(msgs);
		mMsgListView.stopRefresh(); 
		mMsgListView.setSelection(adapter.getCount()-position);
	}
 
	private void initView() {
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		mMsgListView.setOnTouchListener(this);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);
		 
		sendBtn = (Button)findViewById(R.id.input_send_btn) ;
		msgEt = (EditText)findViewById(R.id.input_edit) ;
		inputView = (ResizeLayout)findViewById(R.id.commentWrapLayout);
		 
		
		sendBtn.setOnClickListener(this);
				
		actionFace = new ActionFace(this, inputView , findViewById(R.id.comment_scrovllivew_linear)) ;
		headMenu = findViewById(R.id.linearLayout1) ;
		// measure(0,0) measures the header with unspecified bounds, so its height is known before
		// layout and can be passed to ActionFace.
		headMenu.measure(0,0);
		actionFace.setOtherH(headMenu.getMeasuredHeight()); 
		actionFace.setOnEditTextListener(new ActionFace.OnEditTextListener() {
			
			@Override
			public void onEditUp() {
				if(mMsgListView!=null){
					mMsgListView.gotoBottom();
				}
				// isSoftUp records whether the input editor is up; onPause and onResume use it to
				// hide it or bring it back.
				isSoftUp = true ;
			}
			
			@Override
			public void onEditDown() {
				isSoftUp = false ;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_send_btn:
			
			String msg= msgEt.getText().toString() ;
			// Only exactly empty text is blocked; whitespace-only text is still sent.
			if("".equals(msg)){
				msgEt.setHint("请输入内容");
				return ;
			}
			// Math.random()*10000 casts to 0..9999, and +1 then negation gives -1..-10000, never
			// 0, which httpHandler treats as no code. For example, 0.42 gives 4200+1, so -4201.
			int identifyCode = -((int)(Math.random()*10000)+1) ;
			ChatItem chatItem = new ChatItem(identifyCode, relateionUserId, userId, msg, System.currentTimeMillis()) ;
			adapter.upDateMsg(chatItem) ;
			 
			//删除头部消息
			if(adapter.getCount()-10 > 10 ){
				// Trimming starts once the list holds more than 20 items (count-10 > 10), so the
				// 21st message drops the head one.
				L.i("begin to remove...");
				adapter.removeHeadMsg()  ;
			}
			
			mMsgListView.gotoBottom();
			msgEt.setText("");
			// httpHandler reads this code back from msg.arg1 to find the item.
			mapItem.put(identifyCode, chatItem) ;
			
			Map<String, String> map = new HashMap<String, String>() ;
			map.put("msg", msg) ;
			httpHelper.getHtmlByThread( Href.getMessageChat(relateionUserId), map, true, "utf-8" , httpHandler, 1051 ,identifyCode);
			
			
			L.d(msg);
			break;
		default:
			break;
		}
		
		
	}

 
	Handler httpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			int identifyCode = msg.arg1 ;
			if(identifyCode ==0 ){
				showTip("identifyCode为空");
				return ;
			}
			ChatItem item = mapItem.get(identifyCode) ;
			if(item==null){
				showTip("对于的item缓存为空，不用操作了");
				return ;
			}
			// The entry is removed before the reply is checked, so a second reply with the same
			// code hits the null check above and is ignored.
			mapItem.remove(identifyCode);
			String res = (String)msg.obj ;
			
			// On a failed request the item is flagged in the list and still saved locally, keeping
			// its negative code.
			if(res==null){
				showItemError(identifyCode) ;
				chatDB.save(item ,tablename);
				return ;
			}
		 
			int errcode = JSONUtils.getInt(res, "errcode", -11111111) ;
			if(errcode!=0){
				L.e(TAG, "获取http异常："+ErrcodeInfo.get(errcode));
				showTip(ErrcodeInfo.get(errcode));
				showItemError(identifyCode);
				chatDB.save(item ,tablename);
				return ;
			} 
			switch (msg.what) {
			case 1051:
				final int id = JSONUtils.getInt(res, "id", -11111111) ;
			 
				// The server id replaces the temporary code before saving. When the id is not
				// positive, the item is not saved at all.
				if(id>0){
					item.id  = id ;
					chatDB.save(item ,tablename);
				}else{
					showTip("服务器异常，返回ID，小于等于0");
				}
				
				break;
			}
		}
	} ;   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key press is consumed only when HideCommentEdit reports that it closed the
			// panel.
			if (actionFace.HideCommentEdit()){//显示了表情输入，按返回键，隐藏
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false ;
	}
	
	@Override
	public void onRefresh() {
		startGetData();
	}
	@Override
	public void onLoadMore() {
		 
	}
	
	public void showItemError( int identifyCode  ){
		adapter.setErrorItem(identifyCode);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here and registering in onResume limits pushes to the time this screen is
		// in front.
		MessageReceiver.ehList.remove(this) ;
		StatService.onPause(this);
		if (actionFace != null) { 
			if(isSoftUp){
				actionFace.HideCommentEdit();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MessageReceiver.ehList.add(this) ;
		StatService.onResume(this);
		if (isSoftUp) { 
			// When the editor was up at pause, the keyboard is forced back 100 ms after resume.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActionCommon.showForceInput(context,msgEt);
				}
			}, 100);
		}
	}
	@Override
	public int OnPushMessageGetIdentifyId() {
		// Returns the friend's id as the identify id.
		return this.relateionUserId ;
	}
	@Override
	public void onPushMessage(Long addTime,int msgType, String content2,String param ,int myUserId) {
		L.d(TAG,"=>"+relateionUserId);
		// Only type 4 pushes are handled, and only when the friendId inside param equals this
		// conversation's friend.
		if(msgType==4){
			JSONObject json = null ;
			try {
				json = new JSONObject(param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int friendId = JSONUtils.getInt(json, "friendId", 0) ;
			String content = JSONUtils.getString(json, "content", "") ;
			if(friendId==relateionUserId){
				// The two user ids go in the opposite order from onClick. The random id is
				// 0..99999, so it is never negative like a send code. Pushed items are not saved
				// to the table here.
				ChatItem chatItem = new ChatItem((int)(Math.random()*100000), this.userId, relateionUserId, content, addTime.longValue()) ;
				adapter.upDateMsg(chatItem) ;
				
				//删除头部消息
				if(adapter.getCount()-10 > 10 ){
					L.i("begin to remove...");
					adapter.removeHeadMsg()  ;
				}
				mMsgListView.gotoBottom();
			}
		}
		
	}
	private boolean isSoftUp =false ;
}
