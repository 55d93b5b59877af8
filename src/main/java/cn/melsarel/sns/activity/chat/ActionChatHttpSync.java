/*
 * Fetches one page of private messages with a friend over HTTP and hands it to the chat screen and
 * the local table. startSync chooses between a first-page request and a request keyed on the
 * earliest message time already shown. Both requests route their reply to httpHandler under code
 * 1052. On a null body or a non-zero errcode the handler falls back to
 * ChatActivity.refreshDataFromDB. Otherwise it parses the "list" array into ChatItem objects,
 * reverses their order, passes them to refreshDataFromHttp, and saves them to tablename on a
 * background thread.
 */
package cn.melsarel.sns.activity.chat;

import android.os.Handler;
import android.os.Message;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.db.ChatDB;
import cn.melsarel.sns.entity.db.ChatItem;
import cn.melsarel.sns.util.http.HttpHelper;
import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionChatHttpSync {

	String tablename ;
	private ChatActivity context ;
	HttpHelper httpHelper ;
	ChatAdapter adapter ;
	ChatDB chatDB ;
	public ActionChatHttpSync(ChatActivity context, ChatDB chatDB ,String tablename) {
		super();
		this.context = context;
		 
		SysApplication application = (SysApplication)context.getApplication() ;
		httpHelper = SysApplication.httpHelper  ;
		
		this.adapter = adapter ;
		
		this.chatDB = chatDB ;
		
		this.tablename = tablename ;
		
	}
	/**
	 * When the caller has no earliest time (null or 0), page 1 is requested. Otherwise the request
	 * is built from that time with type 0.
	 */
	public void startSync(final int friendId ,  final Long minMsgSubmitTime ){
		if(minMsgSubmitTime==null||minMsgSubmitTime==0){
			int pageIndex =1 ;
			httpHelper.getHtmlByThread( Href.getMessagePrivate(pageIndex, friendId), null, true, "utf-8" , httpHandler, 1052);
		}else{
			int type = 0 ;
			httpHelper.getHtmlByThread( Href.getMessagePrivate(friendId,minMsgSubmitTime, type) , null, true, "utf-8" , httpHandler, 1052);
		}
	}
	/**
	 * The no-argument Handler binds to the thread that builds this object; ChatActivity builds it
	 * in onCreate, so replies are handled on the UI thread.
	 */
	Handler httpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			String res = (String)msg.obj ;
			if(res==null){
				context.showTip("操作失败(请求数据为空)，请稍后再试");
				context.refreshDataFromDB() ;
				return ;
			}
			// The default of -11111111 makes a reply without an errcode field count as a failure,
			// so it also falls back to the database.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111) ;
			if(errcode!=0){
				context.showTip(ErrcodeInfo.get(errcode));
				context.refreshDataFromDB() ;
				return ;
			} 
			switch (msg.what) {
			case 1052://获取私信列表 
				JSONArray list = JSONUtils.getJSONArray(res, "list", null);
				final List<ChatItem> msgs = new ArrayList<ChatItem>() ;
				if(list!=null&&list.length()>0){
					// A JSONException stops the loop at the bad element, but items parsed before
					// it are still shown and saved.
					try {
						for(int i=0;i<list.length();i++ ){
							JSONObject obj = (JSONObject)list.get(i) ;
							ChatItem item = ChatItem.get(obj, ChatItem.class);
							msgs.add(item) ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Collections.reverse(msgs);
				context.refreshDataFromHttp(msgs) ;
				// The save runs on its own thread so the handler returns without waiting for the
				// database write.
				new Thread(new Runnable() {
					@Override
					public void run() {
						chatDB.save(msgs,tablename);
					}
				}).start();
				break;
			}
		}
	};
}
