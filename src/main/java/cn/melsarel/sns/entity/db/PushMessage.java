/*
 * Holds a push message record with the time it was added, its type code, its content, an extra
 * parameter string and a user id.
 */
package cn.melsarel.sns.entity.db;

import cn.melsarel.sns.entity.response.BaseData;

public class PushMessage extends BaseData {
	public long addTime;
	public int msgType;
	public String content;
	public String param;
	public int uid;
	public PushMessage() {
	}
	/**
	 * The arguments map one to one onto the public fields, in the same order.
	 */
	public PushMessage(long addTime, int msgType,String content, String param, int uid) {
		this.addTime = addTime;
		this.msgType = msgType;
		this.content = content;
		this.param = param;
		this.uid = uid;
	}
}
