/*
 * An immutable-by-API string pair. fromMap builds one KeyValue per map entry in the map's
 * iteration order, and a null map gives an empty list.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class KeyValue {

	String key;
	String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public KeyValue(final String k, final String v){
		key = k;
		value = v;
	}

	public static List<KeyValue> fromMap(final Map<String, String> parameters){
		List<KeyValue> l = new ArrayList<KeyValue>();
		if (parameters != null){
			for(final Map.Entry<String, String> e : parameters.entrySet()){
				l.add(new KeyValue(e.getKey(), e.getValue()));
			}
		}

		return l;
	}

}
