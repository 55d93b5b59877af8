/*
 * Plain holder for one activity participant's fields, with no behaviour of its own.
 */
package cn.melsarel.sns.entity.vo;

/**
 * 
 * 活动参与者信息类
 *
 */
public class ParticipatorsData {

	public int userId;
	public String name;
	public String babyNick;
	public int activityId;
	public int comeFrom;
	public int age;
	public long joinTime;
	public long phone;
}
