/*
 * Plain data holder for one favorited item: owner, content type, title, content, picture and
 * status.
 */
package cn.melsarel.sns.entity.response;

public class FavoriteData {

	public int userId;
	public int contentType;
	public String title;
	public String content;
	public String pic;
	public int contentId;
	public long updateTime;
	public int status;
	public int id;

}
