/*
 * Immutable record of one cached stats URL with its store id and the time it was stored. BBCBeacon
 * sends the URL and then deletes the entry by this id.
 */
package bbc.beacon.android;

import java.util.Calendar;

final class IStatsUrlCacheEntry {

	private final Calendar _dateStored;
	private final long _id;
	private final String _url;

	IStatsUrlCacheEntry(long id, String url, Calendar dateStored) {
		this._id = id;
		this._url = url;
		this._dateStored = dateStored;
	}

	Calendar getDateStored() {
		return _dateStored;
	}

	long getId() {
		return _id;
	}

	String getUrl() {
		return _url;
	}

	/**
	 * Shows the stored time in GMT through Date's deprecated toGMTString.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(IStatsUrlCacheEntry.class.getName());
		buffer.append(" [ id  = ");
		buffer.append(this._id);
		buffer.append(", url = ");
		buffer.append(this._url);
		buffer.append(", date stored = ");
		buffer.append(this._dateStored.getTime().toGMTString());
		buffer.append(" ]");
		return buffer.toString();
	}
}
