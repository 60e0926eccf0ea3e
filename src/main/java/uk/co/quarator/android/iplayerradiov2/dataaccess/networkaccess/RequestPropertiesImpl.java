/*
 * A mutable, HashMap-backed RequestProperties: callers add or remove headers, and readers get a
 * read-only view.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestPropertiesImpl implements RequestProperties {

	HashMap<String, String> mMap = new HashMap<String, String>();
	
	/**
	 * Null field names are rejected, but null values are stored. Returns the field's previous
	 * value, or null.
	 */
	public String putRequestProperty(String field, String value) throws NullPointerException {
		if(field == null){
			throw new NullPointerException("Request property field must not be null.");
		}
		return mMap.put(field, value);
	}
	
	public String removeRequestProperty(String field){
		return mMap.remove(field);
	}

	@Override
	public String getRequestProperty(String field) {
		return mMap.get(field);
	}

	@Override
	public Map<String, String> getRequestProperties() {
		// The returned view is live, so later puts show through it, yet it cannot itself be
		// modified.
		return Collections.unmodifiableMap(mMap);
	}
}
