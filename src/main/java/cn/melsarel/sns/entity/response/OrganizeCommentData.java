package cn.melsarel.sns.entity.response;

/**
* 组织评论实体
*/

public class OrganizeCommentData {
	/**
	 * No constructor, so fields stay zero or null until assigned.
	 */
	public int id; //评论ID
	public int activityId; //活动ID
	public int userId; //评论用户ID
	public String content; //评论内容
	public String headImg; //用户头像
	public String nickName; //用户昵称
	public long submitTime; //添加时间
}
