/*
 * Plain holder for one message or notice. The full constructor sets every field; the no-argument
 * one leaves the ints and addTime at 0 and the strings null.
 */
package cn.melsarel.sns.entity.response;

/**
 * 消息model
 */
public class MessageData {

	public int    id; //消息ID
	public int    msgType; //消息类型
	public int    noticeType; //通知类型
	public int    userId; //用户ID
	public int    relateionUserId; //关系用户ID
	public String relationUserNick; //关系用户昵称
	public String msgContent; //消息内容
	public long   addTime; //添加时间
	public int    opt; //操作

	/**
	 * Arguments are assigned in parameter order, so relateionUserId and relationUserNick must be
	 * passed as a matching pair.
	 */
	public MessageData(int id, int msgType, int noticeType, int userId, int relateionUserId, String relationUserNick, String msgContent, long addTime, int opt) {
		super();
		this.id = id;
		this.msgType = msgType;
		this.noticeType = noticeType;
		this.userId = userId;
		this.relateionUserId = relateionUserId;
		this.relationUserNick = relationUserNick;
		this.msgContent = msgContent;
		this.addTime = addTime;
		this.opt = opt;
	}

	public MessageData() {
		super();
	}

}
