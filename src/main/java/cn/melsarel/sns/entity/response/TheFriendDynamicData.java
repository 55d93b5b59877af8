/*
 * Holds one friend-feed entry as public fields and builds these entries from JSON through
 * JSONUtils reflection mapping. getList walks an array, takes each element's "feeds" object and
 * hands it to getTheFriendDynamicData, which maps it and, when mapping gives null, maps a nested
 * "feeds" object instead.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友动态
 *
 */
public class TheFriendDynamicData {
	public int feedId;
	public String content;
	public String link;
	public String pics;
	public int eventType;
	public int shareType;
	public int userId;
	public long addTimeline;
	public int status;
	public String friendNick;
	public int hasLike;
	public long _dataIndex;
	public long _updateTime;
	public int friendUserId;
	public int relationId;
	
	/**
	 * Returns an empty list for a null or empty array. An element whose lookup throws is skipped,
	 * but a null result from the parser is still added.
	 */
	public static List<TheFriendDynamicData> getList(JSONArray json) {
		List<TheFriendDynamicData> list = new ArrayList<TheFriendDynamicData>();
		if (json != null && json.length() > 0) {
			for (int i = 0; i < json.length(); i++) {
				JSONObject jo;
				try {
					jo = json.getJSONObject(i);
					TheFriendDynamicData obj = getTheFriendDynamicData(jo.getJSONObject("feeds"));
					list.add(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 解析动态数据，失败时再尝试其中的 "feeds" 对象
	 */
	public static TheFriendDynamicData getTheFriendDynamicData(JSONObject json) {
		TheFriendDynamicData obj = null;
		try {
			if (json != null && !StringUtils.isBlank(json.toString())) {
				obj = (TheFriendDynamicData) JSONUtils.fromJsonToJava(json,
						TheFriendDynamicData.class);
			}
			// A null json also reaches this lookup and throws there. The catch-all prints the
			// trace and null is returned.
			if (obj == null) {
				json = json.getJSONObject("feeds");
				if (json != null && !StringUtils.isBlank(json.toString())) {
					obj = (TheFriendDynamicData) JSONUtils.fromJsonToJava(json,
							TheFriendDynamicData.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
