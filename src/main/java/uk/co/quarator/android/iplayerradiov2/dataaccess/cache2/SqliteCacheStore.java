/*
 * Keeps cache entries as rows of resource_locations, keyed by a 64-bit value derived from the
 * URL's MD5 digest. open must run before anything else, since every operation uses the database it
 * obtains. Insert, lookup and delete pass through tryAcquire and release, which count active
 * operations. forEachEntry waits for that count to reach zero, then walks all rows by most recent
 * access, an order that lookups keep current by refreshing last_accessed.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SqliteCacheStore implements CacheStore {

	private SQLiteDatabase database;
	private CacheDatabaseHelper helper;
	/**
	 * Operations admitted by tryAcquire and not yet released; read and written only under this
	 * object's monitor.
	 */
	private int activeOps = 0;
	private boolean blocked = false;
	
	public SqliteCacheStore(Context context)
	{
		if(null!=context)
		{
			helper = new CacheDatabaseHelper(context);		
		}
	}
	
	@Override
	public synchronized void open() {
		try
		{
			// The helper creates or upgrades the schema as needed; an SQLException is rethrown
			// unchecked as CacheException.
			database = helper.getWritableDatabase();
			blocked = false;
		}
		catch(SQLException e)
		{
			throw new CacheException(e);
		}
	}
	
	private synchronized boolean tryAcquire()
	{
		// The count rises only on admission, so callers must call release exactly once, and only
		// after a true result.
		if( ! blocked)
		{
			activeOps++;
		}
		return ! blocked;
	}
	
	private synchronized void release()
	{
		activeOps--;
		notifyAll();
	}
	
	private void awaitIdle()
	{
		synchronized(this)
		{
			// wait gives up the monitor so release can run and notify; an interrupt is logged and
			// waiting resumes until the count is zero.
			while(activeOps > 0)
			{
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}
	}
	
	@Override
	public void insertEntry(CacheEntry entry, int cacheClearancePriority)
	{		
		if( ! tryAcquire())
		{
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("id", urlKey(entry.getUrl()));
		values.put("resource_url", entry.getUrl().toExternalForm());
		values.put("resource_location", entry.getResourceLocation());
		values.put("expiry_time", entry.getExpiryTime());
		
		values.put("etag", entry.getEtag());
		values.put("last_modified", entry.getLastModified());
		values.put("last_accessed", System.currentTimeMillis());
		values.put("retain_after_expiry", entry.isRetainAfterExpiry());
		
		// If this throws, release still runs, so awaitIdle is not left waiting.
		try
		{
			// CONFLICT_REPLACE makes a repeat insert for the same URL key replace the earlier row,
			// resetting last_accessed to now.
			database.insertWithOnConflict("resource_locations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		finally
		{
			release();
		}
	}

	@Override
	public CacheEntry getEntry(URL url)
	{
		if( ! tryAcquire())
		{
			return null;
		}
		
		CacheEntry result;
		try
		{
			Cursor cursor = queryByUrl(url);
			try
			{
				CursorEntryReader entryCursor = new CursorEntryReader(cursor);		
				// No row gives null, which is also what a refused lookup returns.
				result = entryCursor.moveToFirst() ? entryCursor.readEntry() : null;
			}
			finally
			{
				cursor.close();
			}
			
			if(null!=result)
			{
				ContentValues values = new ContentValues();
				values.put("last_accessed", System.currentTimeMillis());
							
				String whereClause = "id" + "=" + urlKey(url);
				database.update("resource_locations", values, whereClause, null);
			}
		}
		finally
		{
			release();
		}
		return result;
	}

	private Cursor queryByUrl(URL url)
	{
		String whereClause = "id" + "=" + urlKey(url);
		return database.query("resource_locations", CacheDatabaseHelper.columns, whereClause, null, null, null, null);
	}
	
	@Override
	public void removeEntry(CacheEntry entry)
	{
		if(null!=entry)
		{
			deleteEntry(entry);
		}
	}
	
	private void deleteEntry(CacheEntry entry)
	{
		if( ! tryAcquire())
		{
			return;
		}
		
		String whereClause = "id" + "=" + urlKey(entry.getUrl());
		try
		{
			database.delete("resource_locations", whereClause, null);
		}
		finally
		{
			release();
		}
	}


	private long urlKey(URL url) {
		
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				digest.reset();
				digest.update(url.toExternalForm().getBytes());
				
				ByteBuffer wrap = ByteBuffer.wrap(digest.digest());
				// digest yields 16 bytes and getLong(i) reads eight big-endian bytes from byte i,
				// so the overlapping reads at offsets 0 to 3 cover bytes 0 to 10 and are XORed
				// into one long.
				return wrap.getLong(3) ^ wrap.getLong(2) ^ wrap.getLong(1) ^ wrap.getLong(0); 
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		
		// Reached only when MD5 is unavailable.
		return 0;
	}

	@Override
	public void forEachEntry(EntryVisitor visitor) 
	{
		awaitIdle();
		iterateEntries(visitor);
	}

	private void iterateEntries(EntryVisitor visitor) {
		
		Cursor cursor = database.query("resource_locations", CacheDatabaseHelper.columns, null, null, null, null, "last_accessed DESC");
		
		CursorEntryReader reader = new CursorEntryReader(cursor);
		// The visitor drives the reader, calling moveToNext before each readEntry; the cursor is
		// closed once visit returns.
		visitor.visit(reader);
		
		cursor.close();
	}

	@Override
	public OwnershipState checkOwnership(String resourceLocation, int id)
	{
		String[] selectionArgs = new String[]{resourceLocation};
		String[] columns = new String[]{"id"};
		Cursor cursor = database.query("resource_locations", columns, "resource_location=?", selectionArgs, null, null, null);
		
		OwnershipState result;	
					
		// Example: ids 5 and 9 at this location with id 5 give OwnedByIdShared; only 5 gives
		// OwnedByIdOnly; only 9 gives OwnedByOther; no rows gives NotOwned.
		int count = cursor.getCount();
		if( count == 0 )
		{
			result = OwnershipState.NotOwned;
		}
		else
		{
			boolean found = false;
			while(cursor.moveToNext())
			{
    				int entryId = cursor.getInt(0);					
				if(entryId == id)
				{
					found = true;
					break;
				}
			}
			
			if(found)
			{
				result = count == 1 ? OwnershipState.OwnedByIdOnly : OwnershipState.OwnedByIdShared;
			}
			else
			{
				result = OwnershipState.OwnedByOther;
			}
		}
		
		cursor.close();
		return result;
	}
}
