/*
 * Holds an activity's listing data, such as title, cover, place, time, limits, cost, creator and
 * age range, and passes it between Android components as a Parcelable. writeToParcel and
 * createFromParcel must walk the same fields in the same order. hasJoin, activityPics and
 * participators are left out of the parcel, so after unparcelling hasJoin is 0 and the two arrays
 * are null.
 */
package cn.melsarel.sns.entity.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

/**
 * 活动信息的主体
 *
 */
public class OrganizeListData implements Parcelable{
	public String activityTitle; //活动标题
	public String themeImg; //活动封面
	public int themeImageHeight; //活动封面高
	public int themeImageWidth; //活动封面宽
	public int activityId; //活动id
	public double latitude; //纬度
	public double longitude; //经度
	public int publicType; //活动公开类型
	/**
	 * 1 好友
	 * 2 关注用户
	 * 3 所有人
	 */
	public int createUser; //活动创建者id
	public long deadline; //活动截止时间
	public long activityTime; //活动时间
	public double distance; //距离
	public int joinNum;  //已报名数量
	public String activityAddress; //活动地点
	public String activityInfo; //活动信息
	public int relationGameId;  //关联游戏id
	public int _dataIndex;
	public long _updateTime;
	public String createUserNick; //创建的用户昵称
	public int status;
	/*
	 * 活动状态
	0.默认状态    |
	1.关注的人    |
	2.进行中      |
	3.结束        |
	当活动状态为1时，isinterested下面的字段modifyTime 有值
	当活动状态为2时，isjoin、activityTime下面的字段modifyTime 有值
	当活动状态为3时，ishaslike、isFeedback下面的字段modifyTime 有值
	以上均包括此字段
	{
		modifyTime 关注的人数
	}
	 */
	
	public int activityType; //活动类型 1官方活动 2个人活动
	public String activityCustomStr;//自定义类型名称
	/**
	 * Because 0 means no limit, any check of joinNum against joinLimitNum has to treat 0 as
	 * unlimited rather than full.
	 */
	public int joinLimitNum;//活动报名人数限制（0表示没有限制）
	public double activityCosts;//活动费用(元)
	public int hasJoin;//0表示没有参加活动,1表示已参加活动
	public JSONArray activityPics;
	public JSONArray participators;
	public int minAge;
	public int maxAge;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 26 values in declaration order, skipping only the three unparcelled fields.
	 * createFromParcel reads them back in this same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(activityTitle);
		dest.writeString(themeImg);
		dest.writeInt(themeImageHeight);
		dest.writeInt(themeImageWidth);
		dest.writeInt(activityId);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(publicType);
		dest.writeInt(createUser);
		dest.writeLong(deadline);
		dest.writeLong(activityTime);
		dest.writeDouble(distance);
		dest.writeInt(joinNum);
		dest.writeString(activityAddress);
		dest.writeString(activityInfo);
		dest.writeInt(relationGameId);
		dest.writeInt(_dataIndex);
		dest.writeLong(_updateTime);
		dest.writeString(createUserNick);
		dest.writeInt(status);
		dest.writeInt(activityType);
		dest.writeString(activityCustomStr);
		dest.writeInt(joinLimitNum);
		dest.writeDouble(activityCosts);
		dest.writeInt(minAge);
		dest.writeInt(maxAge);
	}
	public static final Parcelable.Creator<OrganizeListData> CREATOR = new Parcelable.Creator<OrganizeListData>() {
		public OrganizeListData[] newArray(int size) {
			return new OrganizeListData[size];
		}

		// Each read must use the same type as its matching write. latitude, longitude, distance
		// and activityCosts are doubles; deadline, activityTime and _updateTime are longs. A
		// mismatch misreads every later value.
		public OrganizeListData createFromParcel(Parcel in) {
			OrganizeListData msg = new OrganizeListData();
			msg.activityTitle = in.readString();
			msg.themeImg = in.readString();
			msg.themeImageHeight = in.readInt();
			msg.themeImageWidth = in.readInt();
			msg.activityId = in.readInt();
			msg.latitude = in.readDouble();
			msg.longitude = in.readDouble();
			msg.publicType = in.readInt();
			msg.createUser = in.readInt();
			msg.deadline = in.readLong();
			msg.activityTime = in.readLong();
			msg.distance = in.readDouble();
			msg.joinNum = in.readInt();
			msg.activityAddress = in.readString();
			msg.activityInfo = in.readString();
			msg.relationGameId = in.readInt();
			msg._dataIndex = in.readInt();
			msg._updateTime = in.readLong();
			msg.createUserNick = in.readString();
			msg.status = in.readInt();
			msg.activityType = in.readInt();
			msg.activityCustomStr = in.readString();
			msg.joinLimitNum = in.readInt();
			msg.activityCosts = in.readDouble();
			msg.minAge = in.readInt();
			msg.maxAge = in.readInt();

			return msg;
		}
	};
	
}
