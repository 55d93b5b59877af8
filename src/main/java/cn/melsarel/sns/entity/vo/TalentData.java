/*
 * Holds a talent's profile and counters such as fans, favorites and visits, and moves it between
 * Android components as a Parcelable; writeToParcel and createFromParcel must keep one shared
 * field order. The three-argument constructor fills only id, nickname and head image, leaving the
 * counters zero and the other strings null.
 */
package cn.melsarel.sns.entity.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 佳人（达人）信息data
 *
 */
public class TalentData implements Parcelable {
	public int talentId;// int 佳人id		
	public String nickName;// String
	public int fansNum;// int  粉丝数	
	public int favoriteNum;// int  收藏数
	public int visitNum;// int  访问量
	public int spaceVisitNum;//空间访问量
	public String talentHeadImg;// String  头像URL		
	public String talentSpaceImg;// String  主页顶部图片URL
	public int followed;// 是否被关注
	public String signInfo;
	public int _dataIndex; //数据索引
	public long _updateTime;
	
	public static final Parcelable.Creator<TalentData> CREATOR = new Parcelable.Creator<TalentData>() {
		
		@Override
		public TalentData[] newArray(int size) {
			return new TalentData[size];
		}
		
		@Override
		public TalentData createFromParcel(Parcel in) {
			TalentData msg = new TalentData();
			msg.talentId = in.readInt();
			msg.nickName = in.readString();
			msg.fansNum = in.readInt();
			msg.favoriteNum = in.readInt();
			msg.visitNum = in.readInt();
			msg.spaceVisitNum = in.readInt();
			msg.talentHeadImg = in.readString();
			msg.talentSpaceImg = in.readString();
			msg.followed = in.readInt();
			// signInfo is read last, after _dataIndex and _updateTime, mirroring where
			// writeToParcel puts it rather than where it is declared; a new field must be added at
			// the same place on both sides.
			msg._dataIndex = in.readInt();
			msg._updateTime = in.readLong();
			msg.signInfo = in.readString();
			return msg;
		}
	};
	
	public TalentData (int talentId, String nickName , String headUrl) {
		this.talentId = talentId;
		this.nickName = nickName;
		this.talentHeadImg = headUrl;
	}
	
	public TalentData () {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(talentId);
		dest.writeString(nickName);
		dest.writeInt(fansNum);
		dest.writeInt(favoriteNum);
		dest.writeInt(visitNum );
		dest.writeInt(spaceVisitNum);
		dest.writeString(talentHeadImg);
		dest.writeString(talentSpaceImg);
		dest.writeInt(followed);
		dest.writeInt(_dataIndex);
		dest.writeLong(_updateTime);
		// Kept last to match the read side.
		dest.writeString(signInfo);
	}		

}
