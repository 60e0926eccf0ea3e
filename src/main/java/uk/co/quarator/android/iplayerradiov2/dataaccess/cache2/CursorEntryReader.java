/*
 * Adapts a database cursor over resource_locations rows to the cache's EntryCursor, turning the
 * current row into a CacheEntry.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import android.database.Cursor;

import java.net.MalformedURLException;
import java.net.URL;

public final class CursorEntryReader implements CacheStore.EntryCursor {

	private final Cursor cursor;
	private final int urlIndex;
	private final int expiryIndex;
	private final int etagIndex;
	private final int lastModifiedIndex;
	private final int locationIndex;
	private final int retainIndex;

	public CursorEntryReader(Cursor cursor) {
		// Column positions are looked up once by name, so the cursor's projection needs all six of
		// these columns; an absent one gives index -1.
		this.cursor = cursor;
		this.urlIndex = this.cursor.getColumnIndex("resource_url");
		this.expiryIndex = this.cursor.getColumnIndex("expiry_time");
		this.etagIndex = this.cursor.getColumnIndex("etag");
		this.lastModifiedIndex = this.cursor.getColumnIndex("last_modified");
		this.locationIndex = this.cursor.getColumnIndex("resource_location");
		this.retainIndex = this.cursor.getColumnIndex("retain_after_expiry");
	}

	@Override
	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	@Override
	public CacheEntry readEntry() {
		URL url;
		// A malformed stored URL is logged and passed on as null rather than thrown.
		try {
			url = new URL(cursor.getString(urlIndex));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			url = null;
		}
		return buildEntry(url);
	}			

	public CacheEntry buildEntry(URL url) {
		// The retain flag is stored as an integer, and any nonzero value reads back as true.
		CacheEntry entry = new CacheEntry(url,
				cursor.getLong(expiryIndex),
				cursor.getString(etagIndex),
				cursor.getString(lastModifiedIndex),
				cursor.getString(locationIndex),
				cursor.getInt(retainIndex) != 0);
		return entry;
	}

	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}
}
