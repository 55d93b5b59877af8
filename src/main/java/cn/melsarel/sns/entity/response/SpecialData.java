/*
 * Album record shared by albums and featured albums. get builds one from a wrapper object holding
 * a "type" number and an "album" object, and getPlaySpecialList applies it to each element of an
 * array. The class is also Parcelable: writeToParcel and CREATOR write and read the same fields in
 * the same order, including _updateTime and _dataIndex, which get never sets.
 */
package cn.melsarel.sns.entity.response;

import android.os.Parcel;
import android.os.Parcelable;

import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑和精选专辑  通用 model <br>
 */
public class SpecialData implements Parcelable {

	public int    id; //id
	public int    type; //类型
	public String albumName; //专辑名称
	public int    minAge; //适合年龄（月） 小
	public int    maxAge; //适合年龄（月） 大
	public String albumDesc; //专辑描述
	public int    likeNum; //点赞数量
	public int    shareNum; //分享数量
	public int    commentNum; //评论数量
	public String coverImage; //封面图
	/**
	 * These 640×400 defaults hold for any instance made with new until the fields are overwritten;
	 * reading from a parcel replaces them with the written values.
	 */
	public int    coverImageWidth  = 640; // 封面图的宽
	public int    coverImageHeight = 400; // 封面图的高
	public int    hasLike; //是否点赞

	public long _updateTime; //请求数据库缓存时间
	public int  _dataIndex; //List显示序号

	public static SpecialData get(JSONObject json, Class<SpecialData> clazz) {

		SpecialData obj = null;
		try {

			// Read first: a missing or non-numeric "type" throws before the album is mapped, and
			// the catch turns that into null.
			int type = json.getInt("type");

			JSONObject dataObject = json.getJSONObject("album");

			obj = (SpecialData) JSONUtils.fromJsonToJava(dataObject, clazz);

			if (obj != null) {
				// Set after mapping, so the wrapper's "type" replaces any "type" field inside the
				// album object.
				obj.type = type;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	public static ArrayList<SpecialData> getPlaySpecialList(JSONArray json) {

		ArrayList<SpecialData> list = new ArrayList<SpecialData>();

		if (json != null && json.length() > 0) {
			for (int i = 0; i < json.length(); i++) {
				try {

					// get catches its own errors and returns null, so only getJSONObject can throw
					// here, and that drops just this element.
					SpecialData data = get(json.getJSONObject(i), SpecialData.class);

					if (data != null) {
						list.add(data);
					}

				} catch (JSONException e) {

					e.printStackTrace();

				}
			}

			return list;
		}

		return list;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	public static final Parcelable.Creator<SpecialData> CREATOR = new Parcelable.Creator<SpecialData>() {
		@Override
		public SpecialData createFromParcel(Parcel source) {
			SpecialData data = new SpecialData();

			data.id = source.readInt();
			data.albumName = source.readString();
			data.minAge = source.readInt();
			data.maxAge = source.readInt();
			data.albumDesc = source.readString();
			data.likeNum = source.readInt();
			data.shareNum = source.readInt();
			data.commentNum = source.readInt();
			data.coverImage = source.readString();
			data.coverImageWidth = source.readInt();
			data.coverImageHeight = source.readInt();
			data.hasLike = source.readInt();

			data.type = source.readInt();
			data._updateTime = source.readLong();
			data._dataIndex = source.readInt();

			return data;
		}

		@Override
		public SpecialData[] newArray(int size) {
			return new SpecialData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(id);
		dest.writeString(albumName);
		dest.writeInt(minAge);
		dest.writeInt(maxAge);

		dest.writeString(albumDesc);
		dest.writeInt(likeNum);
		dest.writeInt(shareNum);
		dest.writeInt(commentNum);
		dest.writeString(coverImage);

		dest.writeInt(coverImageWidth);
		dest.writeInt(coverImageHeight);
		dest.writeInt(hasLike);

		// The wrapper-level type and the two cache fields go last; CREATOR reads them back in this
		// same order.
		dest.writeInt(type);
		dest.writeLong(_updateTime);
		dest.writeInt(_dataIndex);

	}

}
