/*
 * Keeps an ordered list of key/value pairs that can be read by index or iterated.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.KeyValue;

public final class DynamicParams implements Iterable<KeyValue>{

	private List<KeyValue> dynamicParams;
	
	public DynamicParams() {
		dynamicParams = new ArrayList<KeyValue>();
	}
	
	/**
	 * Appends without checking for an existing key, so a repeated key gives two entries in
	 * insertion order.
	 */
	public void put(final String key, final String value) {
		dynamicParams.add(new KeyValue(key,value));
	}
	public int size() {
		return dynamicParams.size();
	}
	
	public KeyValue get(final int index) {
		return dynamicParams.get(index);
	}

	@Override
	public Iterator<KeyValue> iterator() {
		return dynamicParams.iterator();
	}

}
