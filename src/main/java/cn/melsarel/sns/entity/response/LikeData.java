/*
 * Holds one like (who liked which post, and their nickname) and builds it from JSON. getLikeList
 * reads the response's "likeUser" array and passes each element to get, which hands the mapping to
 * JSONUtils. Elements that fail to map are skipped.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞model
 */
public class LikeData {

	public int    userId;
	public int    postId;
	public String nickname;

	public LikeData(int userId, int postId, String nickname) {
		super();
		this.userId = userId;
		this.postId = postId;
		this.nickname = nickname;
	}

	public LikeData() {
		super();
	}

	public static LikeData get(JSONObject json) {
		LikeData obj = null;
		try {
			obj = (LikeData) JSONUtils.fromJsonToJava(json, LikeData.class);
		} catch (Exception e) {
			// Any mapping failure is only logged and gives null, so callers must check the result.
			e.printStackTrace();
		}

		return obj;
	}

	public static ArrayList<LikeData> getLikeList(JSONObject json) {

		ArrayList<LikeData> arrayList = new ArrayList<LikeData>();

		try {

			// org.json throws when "likeUser" is missing or is not an array; the catch below then
			// returns the list empty.
			JSONArray array = json.getJSONArray("likeUser");

			if (array != null && array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {

					JSONObject jsonObject = array.getJSONObject(i);

					LikeData likeData = get(jsonObject);

					if (likeData != null) {
						arrayList.add(likeData);
					}
				}

				return arrayList;
			}

		} catch (Exception e) {
			// If element i is not an object, the likes already added before it are still returned.
			e.printStackTrace();
		}

		return arrayList;
	}

}
