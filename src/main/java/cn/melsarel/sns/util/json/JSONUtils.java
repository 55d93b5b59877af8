package cn.melsarel.sns.util.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe org.json accessors and field-name mapping of JSON onto entity classes.
 * <p>
 * The getters take either JSON text (often a raw HTTP response, possibly null) or a JSONObject,
 * and return the given default when the text is null, blank or broken, the key is missing or
 * its value is JSON null or of another type.
 * <p>
 * Entities are filled by name: every public, non-static, non-final field whose name is a key
 * of the object takes that key's value. Missing keys and JSON null leave the field as the
 * constructor set it.
 */
public class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * Parses JSON text into an object, or returns null for null, blank or broken text.
	 */
	private static JSONObject toObject(String json) {
		if (json == null || json.trim().length() == 0)
			return null;
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int getInt(String json, String key, int defaultValue) {
		return getInt(toObject(json), key, defaultValue);
	}

	/**
	 * Numbers and numeric strings are read; a fractional value is truncated.
	 */
	public static int getInt(JSONObject json, String key, int defaultValue) {
		if (json == null || key == null || json.isNull(key))
			return defaultValue;
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static String getString(String json, String key, String defaultValue) {
		return getString(toObject(json), key, defaultValue);
	}

	/**
	 * Strings come back as they are; numbers, booleans, objects and arrays as their JSON text.
	 */
	public static String getString(JSONObject json, String key, String defaultValue) {
		if (json == null || key == null || json.isNull(key))
			return defaultValue;
		Object value = json.opt(key);
		return value == null ? defaultValue : value.toString();
	}

	public static JSONArray getJSONArray(String json, String key, JSONArray defaultValue) {
		return getJSONArray(toObject(json), key, defaultValue);
	}

	public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
		if (json == null || key == null)
			return defaultValue;
		JSONArray array = json.optJSONArray(key);
		return array == null ? defaultValue : array;
	}

	public static JSONObject getJSONObject(String json, String key, JSONObject defaultValue) {
		JSONObject obj = toObject(json);
		if (obj == null || key == null)
			return defaultValue;
		JSONObject value = obj.optJSONObject(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Builds an instance of clazz with its no-argument constructor (any visibility) and fills
	 * it from json by field name. Returns null when json or clazz is null or the class cannot
	 * be instantiated.
	 * <p>
	 * Field types: int/long/double/float/boolean and their boxed forms take numbers (numeric
	 * strings too; booleans also accept 0/1 and "true"/"false"); String takes strings as they
	 * are and any other value as its JSON text; JSONArray/JSONObject take arrays/objects, or a
	 * string holding one. A value that does not fit its field is skipped.
	 */
	public static Object fromJsonToJava(JSONObject json, Class<?> clazz) {
		if (json == null || clazz == null)
			return null;
		Object obj;
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			obj = constructor.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		for (Field field : clazz.getFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
				continue;
			String name = field.getName();
			if (!json.has(name) || json.isNull(name))
				continue;
			try {
				Object value = convert(json, name, field.getType());
				if (value != null) {
					field.set(obj, value);
				}
			} catch (Exception e) {
				// The value does not fit the field: the field keeps its initial value.
			}
		}
		return obj;
	}

	/**
	 * Reads json[key] as the given field type, or returns null when it cannot.
	 */
	private static Object convert(JSONObject json, String key, Class<?> type) throws JSONException {
		Object value = json.get(key);
		if (type == String.class) {
			return value.toString();
		} else if (type == int.class || type == Integer.class) {
			return json.getInt(key);
		} else if (type == long.class || type == Long.class) {
			return json.getLong(key);
		} else if (type == double.class || type == Double.class) {
			return json.getDouble(key);
		} else if (type == float.class || type == Float.class) {
			return (float) json.getDouble(key);
		} else if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean)
				return value;
			if (value instanceof Number)
				return ((Number) value).doubleValue() != 0;
			String s = value.toString().trim();
			if ("true".equalsIgnoreCase(s) || "1".equals(s))
				return Boolean.TRUE;
			if ("false".equalsIgnoreCase(s) || "0".equals(s))
				return Boolean.FALSE;
			return null;
		} else if (type == JSONArray.class) {
			if (value instanceof JSONArray)
				return value;
			if (value instanceof String)
				return new JSONArray((String) value);
			return null;
		} else if (type == JSONObject.class) {
			if (value instanceof JSONObject)
				return value;
			if (value instanceof String)
				return new JSONObject((String) value);
			return null;
		} else if (type == Object.class) {
			return value;
		}
		return null;
	}

	/**
	 * Maps the "list" array of a response (for example {"errcode":0,"list":[...]}) onto
	 * instances of clazz. Items that are not objects are skipped. Returns null for null, blank
	 * or broken text and an empty list when there is no "list" array.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getListForAnalyzeJson(String json, Class<T> clazz) {
		JSONObject obj = toObject(json);
		if (obj == null)
			return null;
		List<T> list = new ArrayList<T>();
		JSONArray array = obj.optJSONArray("list");
		if (array == null)
			return list;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			T t = (T) fromJsonToJava(item, clazz);
			if (t != null) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * Returns a new array holding every item of array except the one at index (an index out of
	 * range removes nothing). A null array gives an empty one.
	 */
	public static JSONArray removeJsonArrayItem(JSONArray array, int index) {
		JSONArray ret = new JSONArray();
		if (array == null)
			return ret;
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				ret.put(array.opt(i));
			}
		}
		return ret;
	}
}
