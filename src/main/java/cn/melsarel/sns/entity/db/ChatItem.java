/*
 * Holds a chat message record with an id, both user ids, its text, the time it was added and an
 * error flag.
 */
package cn.melsarel.sns.entity.db;

import cn.melsarel.sns.entity.response.BaseData;

public class ChatItem extends BaseData {
	public int id;
	public int userId;
	public int relateionUserId;
	public String msgContent;
	public long addTime;
	public boolean isError; 
	public ChatItem() {
	}
	/**
	 * isError always starts false, so only later code can mark a message as failed.
	 */
	public ChatItem(int id,int userId,int relateionUserId, String msgContent,long addTime) {
		this.id=id;
		this.userId=userId;
		this.relateionUserId=relateionUserId;
		this.msgContent = msgContent;
		this.addTime=addTime;
		this.isError = false;
	}
}
