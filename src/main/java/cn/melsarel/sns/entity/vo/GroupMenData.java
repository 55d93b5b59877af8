/*
 * Holds a group member's id, nickname and avatar, and passes it between Android components as a
 * Parcelable.
 */
package cn.melsarel.sns.entity.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMenData implements Parcelable{
	public int userId;	//'用户Id'
	public String nickName; //'用户昵称'
	public String headImage; 	//'用户头像'
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match createFromParcel: id, then nickname, then avatar. Reordering
	 * either side shifts the values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(nickName);
		dest.writeString(headImage);
	}
	public static final Parcelable.Creator<GroupMenData> CREATOR = new Parcelable.Creator<GroupMenData>() {
		public GroupMenData[] newArray(int size) {
			return new GroupMenData[size];
		}

		public GroupMenData createFromParcel(Parcel source) {
			GroupMenData data = new GroupMenData();
			data.userId = source.readInt();
			data.nickName = source.readString();
			data.headImage = source.readString();
			return data;
		}
	};

}
