package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the JSON entity beans. The static helpers fill any bean class from JSON by public
 * field name (see JSONUtils.fromJsonToJava); subclasses reach them as Xxx.get(json, Xxx.class).
 */
public class BaseData {

	public BaseData() {
	}

	/**
	 * Returns null when json is null or the class cannot be built.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(JSONObject json, Class<T> clazz) {
		return (T) JSONUtils.fromJsonToJava(json, clazz);
	}

	/**
	 * Never returns null: a null array gives an empty list. Elements that are not objects, or
	 * that give no bean, are skipped.
	 */
	public static <T> ArrayList<T> getDateList(JSONArray array, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		if (array == null)
			return list;
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null)
				continue;
			T t = get(obj, clazz);
			if (t != null) {
				list.add(t);
			}
		}
		return list;
	}
}
