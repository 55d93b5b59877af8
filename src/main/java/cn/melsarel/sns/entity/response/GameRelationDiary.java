/*
 * Holds a short diary item linked to a game (author, text, pictures and picture size) and is
 * parcelable for passing between components. It is built from JSON through JSONUtils by two get
 * overloads that return null on any parse error.
 */
package cn.melsarel.sns.entity.response;

import android.os.Parcel;
import android.os.Parcelable;

import cn.melsarel.sns.util.json.JSONUtils;

import org.json.JSONObject;

public class GameRelationDiary implements Parcelable {
	public int postId;
	public int userId;
	public String nickName;
	public String headImage;
	public String text;
	public String pic;
	public String pics;
	public int picWidth;
	public int picHeight;

	public static final Parcelable.Creator<GameRelationDiary> CREATOR = new Creator<GameRelationDiary>() {
		@Override
		public GameRelationDiary createFromParcel(Parcel in) {
			// Field order must match writeToParcel: two ints, five strings, then width and height.
			GameRelationDiary msg = new GameRelationDiary();
			msg.postId = in.readInt();
			msg.userId = in.readInt();
			msg.nickName = in.readString();
			msg.headImage = in.readString();
			msg.text = in.readString();
			msg.pic = in.readString();
			msg.pics = in.readString();
			msg.picWidth = in.readInt();
			msg.picHeight = in.readInt();
			return msg;
		}

		@Override
		public GameRelationDiary[] newArray(int size) {
			return new GameRelationDiary[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(postId);
		dest.writeInt(userId);
		dest.writeString(nickName);
		dest.writeString(headImage);
		dest.writeString(text);
		dest.writeString(pic);
		dest.writeString(pics);
		dest.writeInt(picWidth);
		dest.writeInt(picHeight);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static GameRelationDiary get(JSONObject json) {
		GameRelationDiary obj = null;
		try {

			obj = (GameRelationDiary) JSONUtils.fromJsonToJava(json, GameRelationDiary.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Works like get(JSONObject) but maps with the given class; the result is still cast to
	 * GameRelationDiary.
	 */
	public static GameRelationDiary get(JSONObject json,
			Class<GameRelationDiary> clazz) {
		GameRelationDiary obj = null;
		try {
			obj = (GameRelationDiary) JSONUtils.fromJsonToJava(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
