/*
 * Models one diary post with its text, attachment, location, weather, tags, like counts and
 * picture list, plus client-side bookkeeping fields. Static helpers turn server JSON into posts:
 * get maps an object directly, the getAttention pair unwraps a "post" object from each feed item,
 * and getPics maps a picture array to Pics objects. Each helper catches parse errors and prints
 * them instead of throwing.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryData {
	public int postId;
	public int gameId;
	public String content;
	public int attachmentType;
	public String attachment;
	/**
	 * Defaults to 2 unless the mapped JSON or the full constructor sets another value.
	 */
	public int shareType = 2;
	public int imageWidth;
	public int imageHeight;
	public String longitude; // 经度
	public String latitude; // 纬度
	public String loc; // 位置信息
	public String diaryWeather; // 天气
	public String tags; // 标签
	public String audioPath;
	public String userNickname;
	public int userId;
	public int hasLike;
	public int likeNum;
	public long submitTime;

	/**
	 * 客户端使用标记
	 */
	public long _updateTime;
	/**
	 * Stored as a long, while the full constructor takes it as an int that is widened on
	 * assignment.
	 */
	public long _dataIndex;
	public String defaultImg;
	public JSONArray pics;
	public int status;
	
	public DiaryData() {
		
	}
	

	/**
	 * Each parameter is assigned to the field of the same name, so callers must pass arguments in
	 * exactly this order.
	 */
	public DiaryData(int postId, int gameId, String content,
			int attachmentType, String attachment, int shareType,
			int imageWidth, int imageHeight, String longitude, String latitude,
			String loc, String diaryWeather, String tags, String audioPath,
			String userNickname, int userId, int hasLike, int likeNum,
			long submitTime, long _updateTime, int _dataIndex,
			String defaultImg, JSONArray pics, int status) {
		super();
		this.postId = postId;
		this.gameId = gameId;
		this.content = content;
		this.attachmentType = attachmentType;
		this.attachment = attachment;
		this.shareType = shareType;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.longitude = longitude;
		this.latitude = latitude;
		this.loc = loc;
		this.diaryWeather = diaryWeather;
		this.tags = tags;
		this.audioPath = audioPath;
		this.userNickname = userNickname;
		this.userId = userId;
		this.hasLike = hasLike;
		this.likeNum = likeNum;
		this.submitTime = submitTime;
		this._updateTime = _updateTime;
		this._dataIndex = _dataIndex;
		this.defaultImg = defaultImg;
		this.pics = pics;
		this.status = status;
	}



	public String getSubmitTime() {
		String ret = "";
		// A non-positive timestamp gives an empty string.
		if (submitTime <= 0) {
			return ret;
		}
		ret = TimeUtils.getTime(submitTime, TimeUtils.DATE_FORMAT_DATE2);
		return ret;
	}

	public static DiaryData get(JSONObject json) {
		DiaryData obj = null;
		try {
			obj = (DiaryData) JSONUtils.fromJsonToJava(json, DiaryData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static DiaryData getAttention(JSONObject json) {
		DiaryData obj = null;
		try {
			JSONObject jsonObject = null;
			// A null or blank object returns null. Otherwise the post body must sit under "post";
			// a missing key is caught and also yields null.
			if (json != null && !StringUtils.isBlank(json.toString())) {
				jsonObject = json.getJSONObject("post");
			}
			if (jsonObject != null) {
				obj = (DiaryData) JSONUtils.fromJsonToJava(jsonObject, DiaryData.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static ArrayList<Pics> getPics(JSONArray array) {
		ArrayList<Pics> picsList = new ArrayList<Pics>();
		for (int i = 0; i < array.length(); i++) {
			try {
				// Each element is converted to text and parsed again, so both nested objects and
				// strings holding a JSON object are accepted. Elements that fail are skipped and
				// the rest are kept.
				Pics picItem = (Pics) JSONUtils.fromJsonToJava(new JSONObject(array
						.get(i).toString()), Pics.class);
				picsList.add(picItem);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return picsList;
	}

	public static List<DiaryData> getAttention(JSONArray json) {

		List<DiaryData> list = new ArrayList<DiaryData>();
		// A null or empty array gives an empty list. Elements that are not objects are skipped,
		// while items without a usable "post" add a null entry.
		if (json != null && json.length() > 0)
			for (int i = 0; i < json.length(); i++) {
				try {
					list.add(getAttention(json.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		else {
			return list;
		}
		return list;

	}
}
