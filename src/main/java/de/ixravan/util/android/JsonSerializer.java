/*
 * Converts a BufferObject to and from JSON text holding a two-element array of its wrapped object
 * and create time. serialize and deserialize pass the work to transformOut and transformIn, which
 * recurse through nested values. Numbers, booleans and strings pass through unchanged, and null
 * maps to JSONObject.NULL and back. Collections and Java arrays become JSON arrays, and maps
 * become JSON objects. Read back, JSON arrays come out as Object[] and JSON objects as HashMap, so
 * element order survives but the original collection or map type does not. Any other type, and
 * every JSONException, ends in a RuntimeException.
 */
package de.ixravan.util.android;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonSerializer implements ObjectSerializer {

	@Override
	public String serialize(Object object) {
		BufferObject bo = (BufferObject) object;
		// The wrapped object goes first and the create time second, and deserialize reads them
		// back by these two positions.
		List<Object> list = new ArrayList<Object>();
		list.add(bo.getObject());
		list.add(bo.getCreateTime());
		return ((JSONArray) transformOut(list)).toString();
	}

	@Override
	public Object deserialize(String data) {
		try {
			// The text must parse to a JSON array or the cast throws ClassCastException;
			// transformIn turns that array into an Object[].
			Object[] array = (Object[]) transformIn((JSONArray) new JSONTokener(data).nextValue());
			return new BufferObject(array[0], (Long) array[1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Object transformIn(Object o) {
		if (o instanceof Number || o instanceof Boolean || o instanceof String) {
			return o;
		} else if (o == JSONObject.NULL) {
			return null;
		} else if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				try {
					list.add(transformIn(a.get(i)));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			return list.toArray();
		} else if (o instanceof JSONObject) {
			JSONObject jo = (JSONObject) o;
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<?> i = jo.keys();
			while (i.hasNext()) {
				String key = i.next().toString();
				try {
					map.put(key, transformIn(jo.get(key)));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			return map;
			
		} else {
			throw new RuntimeException("unsupported class for json deserialization: " + o.getClass().getName());
		}
	}

	public Object transformOut(Object object) {
		if (object instanceof Number || object instanceof Boolean || object instanceof String) {
			return object;
		} else if (object == null) {
			return JSONObject.NULL;
		} else if (object instanceof Collection || object.getClass().isArray()) {
			JSONArray array = new JSONArray();
			// Java arrays, primitive ones included, are read through reflection, so an int[] {1,
			// 2} becomes [1,2] with boxed elements.
			Collection<?> c = object.getClass().isArray() ? arrayToList(object) : (Collection<?>) object;
			for (Object o : c) {
				array.put(transformOut(o));
			}
			return array;
		} else if (object instanceof Map) {
			JSONObject jo = new JSONObject();
			Map<?, ?> map = (Map<?, ?>) object;
			for (String key : (Set<String>) map.keySet()) {
				try {
					jo.put(key, transformOut(map.get(key)));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			return jo;
		} else {
			throw new RuntimeException("unsupported class for json serialization: " + object.getClass().getName());
		}
	}

	private static List<Object> arrayToList(Object array) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(array); i++) {
			list.add(Array.get(array, i));
		}
		return list;
	}

}
