package com.sina.weibo.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user, as users/show answers.
 */
public class User {
	/** Nickname */
	public String screen_name;
	/** m: male, f: female, n: unknown */
	public String gender;
	/** Avatar (50x50) */
	public String profile_image_url;
	/** Place, e.g. "北京 朝阳区" */
	public String location;

	/**
	 * The user of the JSON answer, or null when the text is not a user.
	 */
	public static User parse(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (!jsonObject.has("screen_name")) {
				return null;
			}
			User user = new User();
			user.screen_name = jsonObject.optString("screen_name", "");
			user.gender = jsonObject.optString("gender", "");
			user.profile_image_url = jsonObject.optString("profile_image_url", "");
			user.location = jsonObject.optString("location", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
