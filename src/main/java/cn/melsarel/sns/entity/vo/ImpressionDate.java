/*
 * Plain public-field record of a baby id, a tag id and name, and a number.
 */
package cn.melsarel.sns.entity.vo;

public class ImpressionDate {
	
	public int id;
	public int babyId;
	public int num;
	public int tagId;
	public String tagName;
}
