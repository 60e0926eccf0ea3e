/*
 * Keeps preferences as one in-memory JSON object, built empty or parsed from bytes, and turned
 * back into bytes by getData; both directions use the platform default charset. Typed getters
 * return the given default, or null, when a key is missing or its value cannot be read as that
 * type. Puts replace any existing key, and every accessor locks the instance.
 */
package com.cytavex.tools.data.utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefFile {
	JSONObject mObj = null;

	public PrefFile() {
		mObj = new JSONObject();
	}

	/**
	 * Throws JSONException if the bytes are not a JSON object, so corrupt data fails at load
	 * rather than on a later read.
	 */
	public PrefFile(byte[] data) throws JSONException {
		mObj = new JSONObject(new String(data));
	}

	public synchronized String getValueString(String key) {
		try {
			return mObj.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	//check if the key exists
	public synchronized boolean hasKey(String key) {
		return mObj.has(key);
	}

	public synchronized int getValueInt(String key, int default_value) {
		try {
			return mObj.getInt(key);
		} catch (JSONException e) {
			return default_value;
		}
	}

	public synchronized long getValueLong(String key, long default_value) {
		try {
			return mObj.getLong(key);
		} catch (JSONException e) {
			return default_value;
		}
	}

	public synchronized boolean getValueBool(String key, boolean default_value) {
		try {
			return mObj.getBoolean(key);
		} catch (JSONException e) {
			return default_value;
		}
	}

	public synchronized double getValueDouble(String key, double default_value) {
		try {
			return mObj.getDouble(key);

		} catch (JSONException e) {
			return default_value;	
		}
	}

	/**
	 * The key is removed before the put, and a JSONException on put is ignored, which leaves the
	 * key absent.
	 */
	public synchronized void putString(String key, String value) {
		mObj.remove(key);
		try {
			mObj.put(key, value);
		} catch (JSONException e) {			
		}
	}

	public synchronized void putInt(String key, int value) {
		mObj.remove(key);
		try {
			mObj.put(key, value);
		} catch (JSONException e) {			
		}
	}

	public synchronized void putLong(String key, long value) {
		mObj.remove(key);
		try {
			mObj.put(key, value);
		} catch (JSONException e) {			
		}
	}

	public synchronized void putDouble(String key, double value){		
		mObj.remove(key);
		try {
			mObj.put(key,value);
		} catch (JSONException e) {			
		}
	}


	public synchronized void putBoolean(String key, boolean value){
		mObj.remove(key);
		try {
			mObj.put(key, value);
		} catch (JSONException e) {			
		}
	}

	/**
	 * Bytes are stored as a JSON array of signed numbers, so 0xFF becomes -1; getByteArray casts
	 * each back with (byte), restoring the same bits.
	 */
	public void putByteArray(String key, byte[] arr) {
		synchronized (this) {
			mObj.remove(key);
			ArrayList<Byte> list = new ArrayList<Byte>();
			for (int i = 0; i < arr.length; i++) {
				list.add(Byte.valueOf(arr[i]));
			}
			try {
				mObj.put(key, new JSONArray(list));
			} catch (JSONException e) {

			}
		}
	}

	public synchronized byte[] getByteArray(String key){
		try {
			// Returns null when the key is missing or is not an array, or when any element is not
			// a number.
			JSONArray arr = mObj.getJSONArray(key);
			byte[] b = new byte[arr.length()];
			for(int i = 0; i < b.length; i++) {
				b[i] = (byte) arr.getInt(i);
			}
			return b;
		} catch (JSONException e) {
			return null;
		}
	}

	public synchronized void putStringArray(String key, String[] arr) {
		mObj.remove(key);
		try {
			mObj.put(key, new JSONArray(Arrays.asList(arr)));
		} catch (JSONException e) {

		}
	}

	public synchronized String[] getStringArray(String key){
		try {
			JSONArray arr = mObj.getJSONArray(key);
			String[] s = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++){
				s[i] = arr.getString(i);
			}
			return s;
		} catch (JSONException e) {
			e.getMessage();
			return null;
		}
	}
	
	public synchronized void removeValue(String key){
		mObj.remove(key);
	}

	/**
	 * Serializes the current state; passing the result to PrefFile(byte[]) rebuilds it.
	 */
	public synchronized byte[] getData() {
		return mObj.toString().getBytes();
	}

}
