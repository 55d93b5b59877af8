package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of a post, game step or activity: relative image path, caption and pixel size.
 */
public class Pics {
	public String picUrl; //图片地址
	public String info; //图片说明
	public int width; //宽
	public int height; //高

	public Pics() {
	}

	/**
	 * Returns null for a null object.
	 */
	public static Pics getPics(JSONObject json) {
		return (Pics) JSONUtils.fromJsonToJava(json, Pics.class);
	}

	/**
	 * Reads a JSON array text of pictures. Never returns null: null, blank or broken text
	 * gives an empty list, and elements that are not objects are skipped.
	 */
	public static List<Pics> getPicList(String json) {
		List<Pics> list = new ArrayList<Pics>();
		if (json == null || json.trim().length() == 0)
			return list;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					Pics pics = getPics(obj);
					if (pics != null)
						list.add(pics);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
