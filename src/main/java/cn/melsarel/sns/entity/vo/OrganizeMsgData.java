/*
 * Carries the details of an organized activity (title, time, place, coordinates, visibility and
 * participant limits) and lets Android pass it between components by flattening it into a Parcel
 * and rebuilding it through CREATOR in the same field order.
 */
package cn.melsarel.sns.entity.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class OrganizeMsgData implements Parcelable{
	
	public String activityTitle; // 活动标题
	public String activityTime; // 活动时间
	public String activityAddrss; // 活动地点
	public double latitude; // 活动地点的经纬度
	public double longitude;

	public int isPublic; // 是否公开

	/**
	 * Minus one is the starting value for each of these four limits and stays so unless a caller
	 * sets it.
	 */
	public int maxAge = -1; // 参与者最大年龄
	public int minAge = -1; // 参与者最小年龄
	public int numLimit = -1; // 人数限制
	public int price =  -1; // 活动单价
	public String time;
	
	
	public static final Parcelable.Creator<OrganizeMsgData> CREATOR = new Parcelable.Creator<OrganizeMsgData>() {

		@Override
		public OrganizeMsgData[] newArray(int size) {
			return new OrganizeMsgData[size];
		}
		
		@Override
		public OrganizeMsgData createFromParcel(Parcel source) {
			// Reads must follow exactly the order writeToParcel writes, since a Parcel holds no
			// field names; swapping two int reads would silently swap their values.
			OrganizeMsgData msg = new OrganizeMsgData();
			msg.activityTitle = source.readString();
			msg.activityTime = source.readString();
			msg.activityAddrss = source.readString();
			msg.latitude = source.readDouble();
			msg.longitude = source.readDouble();
			msg.isPublic = source.readInt();
			msg.maxAge = source.readInt();
			msg.minAge = source.readInt();
			msg.numLimit = source.readInt();
			msg.price = source.readInt();
			msg.time = source.readString();
			return msg;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(activityTitle);
		dest.writeString(activityTime);
		dest.writeString(activityAddrss);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(isPublic);
		dest.writeInt(maxAge);
		dest.writeInt(minAge);
		dest.writeInt(numLimit);
		dest.writeInt(price);
		dest.writeString(time);
	}

}
