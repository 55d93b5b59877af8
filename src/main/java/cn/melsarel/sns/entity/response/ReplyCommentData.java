package cn.melsarel.sns.entity.response;

/**
 * 回复评论实体  <br>
 */

public class ReplyCommentData {

	/**
	 * No constructor, so fields stay zero or null until assigned.
	 */
	public int    id; //回复评论ID
	public int    userId; //回复评论用户ID
	public String userNick; //回复评论用户昵称
	public int    replyedUserId; //被回复评论用户ID
	public String replyedUserNick; //被回复评论用户昵称
	public String message; //回复评论内容
	public long   submitTime; //添加时间
}
