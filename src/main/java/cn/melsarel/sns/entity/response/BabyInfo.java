/*
 * Describes one baby profile of a user, is parcelable for passing between components, and builds
 * profiles from server JSON. In that JSON, each item wraps the profile under "babyInfo" next to a
 * "babyImpressions" array. getListWithImpress walks the array and hands each item to
 * getDataWithImpress; getBabySex maps the numeric sex code to a display label.
 */
package cn.melsarel.sns.entity.response;

import android.os.Parcel;
import android.os.Parcelable;

import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyInfo extends BaseData implements Parcelable{
	public int id;
	public int userId;
	public int babySex;
	public String babyNickname;
	public String babyBirthday;
	public String babyRelationName;
	public String headImageUrl;
	public JSONArray babyImpressions;//宝贝印象
	/**
	 * 客户端使用标记
	 */
	public long _updateTime;
	/**
	 * Like _updateTime, this is client-side bookkeeping and is not carried through the parcel.
	 */
	public int _dataIndex;
	
	public static final Parcelable.Creator<BabyInfo> CREATOR = new Parcelable.Creator<BabyInfo>() {

		@Override
		public BabyInfo[] newArray(int size) {
			return new BabyInfo[size];
		}

		@Override
		public BabyInfo createFromParcel(Parcel source) {
			// Reads the seven fields in writeToParcel's order; babyImpressions, _updateTime and
			// _dataIndex are not in the parcel and come back with their defaults.
			BabyInfo babyInfo = new BabyInfo();
			babyInfo.id = source.readInt();
			babyInfo.userId = source.readInt();
			babyInfo.babySex = source.readInt();
			babyInfo.babyNickname = source.readString();
			babyInfo.babyBirthday = source.readString();
			babyInfo.babyRelationName = source.readString();
			babyInfo.headImageUrl = source.readString();
			return babyInfo;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(userId);
		dest.writeInt(babySex);
		dest.writeString(babyNickname);
		dest.writeString(babyBirthday);
		dest.writeString(babyRelationName);
		dest.writeString(headImageUrl);
	}

	/**
	 * A null array gives null, and an empty one gives an empty list. Items that are not JSON
	 * objects are skipped, while an item whose inner parse fails is added as null.
	 */
	public static List<BabyInfo> getListWithImpress(JSONArray json) {

		List<BabyInfo> list = null;
		if (json == null)
			return list;
		else
			list = new ArrayList<BabyInfo>();
		if (json != null && json.length() > 0)
			for (int i = 0; i < json.length(); i++) {
				try {
					list.add(getDataWithImpress(json.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		return list;

	}

	public static BabyInfo getDataWithImpress(JSONObject json) {
		BabyInfo obj = null;
		try {
			obj = (BabyInfo) JSONUtils.fromJsonToJava(json.getJSONObject("babyInfo"),
					BabyInfo.class);
			// An empty JSONArray is passed as the fallback for a missing "babyImpressions" key. If
			// this step throws, the already-parsed profile is still returned, without impressions.
			obj.babyImpressions = JSONUtils.getJSONArray(json, "babyImpressions", new JSONArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public String getBabySex(){
		// Code 1 maps to "男", 2 to "女", and any other value to an empty string.
		if(this.babySex==1) return "男";
		else if(this.babySex==2) return "女";
		else
			return "";
				
	}
	
}
