/*
 * Wraps org.json parsing and field access so callers get defaults instead of JSONException, and
 * maps JSON objects onto plain Java beans by reflection. jsonToBean walks the class and its
 * superclasses field by field and calls jsonToList for list fields. jsonToList in turn calls
 * jsonToBean for each element, so nested lists of objects are filled recursively.
 */
package com.dalroro.android.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json helpers. The getters give null (or 0, false) where a value is missing or the text is
 * not JSON; jsonToBean and jsonToList throw on a bean they cannot fill.
 */
public class JSONOpUtils {

	public static JSONObject getJSONObject(String json) {
		try {
			// Valid JSON that is not an object, e.g. "[1]", also gives null.
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(String json) {
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		// optJSONObject gives null for a missing key or a value that is not an object, e.g. a
		// string.
		return obj == null ? null : obj.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJSONArray(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONArray(key);
	}

	/** Numbers may come as strings ("12"). */
	public static int getIntData(JSONObject obj, String key) {
		// optInt gives 0 for a missing key and converts numeric strings; a fraction is truncated,
		// e.g. 3.9 becomes 3.
		return obj == null ? 0 : obj.optInt(key);
	}

	public static long getLongData(JSONObject obj, String key) {
		return obj == null ? 0 : obj.optLong(key);
	}

	public static boolean getBoleanData(JSONObject obj, String key) {
		// Accepts true, or the strings "true" and "false" in any case; anything else, including 1,
		// is false.
		return obj != null && obj.optBoolean(key);
	}

	/** Null when the key is missing or holds null. */
	public static String getString(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return null;
		}
		// isNull is tested first because optString would turn a JSON null into the text "null";
		// numbers come back as text, e.g. 12 as "12".
		return obj.optString(key);
	}

	public static void addObjToJSONObject(JSONObject obj, String key, Object value) {
		try {
			// put throws for a null key or a non-finite number such as NaN; the error is logged
			// and obj is left unchanged.
			obj.put(key, value);
		} catch (Exception e) {
			LogCat.e("JSONOpUtils", "addObjToJSONObject " + key, e);
		}
	}

	/**
	 * Fills the fields of a new T (public or private, declared on T or its superclasses) from the
	 * keys of the same name, case-sensitively: String (any value as text), int, long (numbers
	 * may come as strings), boolean and List fields. Static and final fields and fields whose key is
	 * missing or null keep their values. A List field is filled only from an array of objects, as
	 * beans of its element type.
	 */
	public static <T> T jsonToBean(JSONObject obj, Class<T> clazz) throws Exception {
		// newInstance needs an accessible no-argument constructor; otherwise it throws and the
		// whole call fails.
		T bean = clazz.newInstance();
		// Stopping at Object skips its fields. A subclass field that shadows a superclass field of
		// the same name is visited too, and both are set from the same key.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String name = f.getName();
				int mod = f.getModifiers();
				// E.g. for {"a":null}, a field a keeps its initializer value; keys with no
				// matching field are ignored.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !obj.has(name) || obj.isNull(name)) {
					continue;
				}
				f.setAccessible(true);
				Class<?> type = f.getType();
				if (type == String.class) {
					// optString turns other values into text, e.g. true becomes "true" and a
					// nested object becomes its JSON text.
					f.set(bean, obj.optString(name));
				} else if (type == int.class) {
					// The field's current value is the fallback, so a value that cannot be read as
					// a number, e.g. "abc", leaves the initializer value in place.
					f.setInt(bean, obj.optInt(name, f.getInt(bean)));
				} else if (type == long.class) {
					f.setLong(bean, obj.optLong(name, f.getLong(bean)));
				} else if (type == boolean.class) {
					f.setBoolean(bean, obj.optBoolean(name, f.getBoolean(bean)));
				} else if (List.class.isAssignableFrom(type)) {
					JSONArray array = obj.optJSONArray(name);
					Type g = f.getGenericType();
					// An array holding any non-object, e.g. [1,2], leaves the list field
					// untouched, and so does a raw List with no type argument.
					if (array != null && isObjects(array) && g instanceof ParameterizedType) {
						Type item = ((ParameterizedType) g).getActualTypeArguments()[0];
						// A type argument that is not a plain class, e.g. List<List<X>> or a
						// wildcard, is skipped.
						if (item instanceof Class) {
							f.set(bean, jsonToList(array, (Class<?>) item));
						}
					}
				}
			}
		}
		return bean;
	}

	public static <T> ArrayList<T> jsonToList(JSONArray array, Class<T> clazz) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws for an element that is not an object, which ends the whole
			// call; jsonToBean runs isObjects first, so this does not happen for bean fields.
			list.add(jsonToBean(array.getJSONObject(i), clazz));
		}
		return list;
	}

	private static boolean isObjects(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			// An empty array counts as all objects, so the list field becomes an empty list.
			if (array.optJSONObject(i) == null) {
				return false;
			}
		}
		return true;
	}
}
