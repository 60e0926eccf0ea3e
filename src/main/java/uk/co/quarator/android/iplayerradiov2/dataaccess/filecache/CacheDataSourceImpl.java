/*
 * Stores cache records for downloaded URLs in one SQLite table, keyed by a 64-bit value folded
 * from the MD5 digest of the URL text, alongside the local file location, expiry, validators, last
 * access time and priority. Each read, write and delete runs between startAction and endAction,
 * which count operations in flight under the object's monitor. close waits for that count to reach
 * zero before marking the source closed and closing the helper; after that, those operations do
 * nothing and lookups return null. open must be called first, and again after close, because it
 * supplies the database handle that all queries use.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.filecache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class CacheDataSourceImpl implements CacheDataSource {
	private static final String TAG = CacheDataSourceImpl.class.getName();

	private CacheSQLiteHelper dbHelper;
	private SQLiteDatabase database;

	private static final String REFEREE_LOOKUP_WHERE = CacheSQLiteHelper.RESOURCE_LOCATION_COLUMN_NAME + "=?";
	/**
	 * Number of operations currently between startAction and endAction; close and
	 * getCachedResourcesInClearanceOrder block until it drops to zero.
	 */
	private int mActionCount = 0;
	private boolean mClosed = false;

	/**
	 * With a null context no helper is created, so open cannot be used on such an instance.
	 */
	public CacheDataSourceImpl(Context context) {
		if (context != null) {
			dbHelper = new CacheSQLiteHelper(context);
		}
	}

	@Override
	public synchronized void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		mClosed = false;
	}
	
	/**
	 * Counts the action only while not closed; callers skip their work when this returns false and
	 * then do not call endAction.
	 */
	private synchronized boolean startAction(){
		if(!mClosed){
			mActionCount++;
		}
		return !mClosed;
	}
	
	/**
	 * notifyAll wakes threads parked in waitForActionsToFinish so they recheck the count.
	 */
	private synchronized void endAction(){
		mActionCount--;
		notifyAll();
	}

	@Override
	public synchronized void close() {
		if (!mClosed) {
			waitForActionsToFinish();
			mClosed = true;
			dbHelper.close();
		}
	}

	/**
	 * wait releases this monitor, which lets endAction run even while close holds it. An interrupt
	 * is printed and the loop keeps waiting.
	 */
	private synchronized void waitForActionsToFinish() {
		while (mActionCount > 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void putCachedResource(CachedResource cr, int priority) {
		// CONFLICT_REPLACE on the id primary key means putting the same URL again replaces its
		// whole row, priority included, and last_accessed restarts at the current time.
		if(startAction()){
			float diff = cr.getExpiryTime() - System.currentTimeMillis();
	
			ContentValues values = new ContentValues();
			values.put(CacheSQLiteHelper.RESOURCE_ID_COLUMN_NAME, idFromUrl(cr.getUrl()));
			values.put(CacheSQLiteHelper.RESOURCE_URL_COLUMN_NAME, cr.getUrl().toExternalForm());
			values.put(CacheSQLiteHelper.RESOURCE_LOCATION_COLUMN_NAME, cr.getResourceLocation());
			values.put(CacheSQLiteHelper.EXPIRY_TIME_COLUMN_NAME, cr.getExpiryTime());
			values.put(CacheSQLiteHelper.ETAG_COLUMN_NAME, cr.getEtag());
			values.put(CacheSQLiteHelper.LAST_MODIFIED_COLUMN_NAME, cr.getLastModified());
			values.put(CacheSQLiteHelper.LAST_ACCESSED_COLUMN_NAME, System.currentTimeMillis());
			values.put(CacheSQLiteHelper.PRIORITY_COLUMN_NAME, priority);
	
			database.insertWithOnConflict(CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			endAction();
		}
	}

	@Override
	public CachedResource getCachedResource(URL url) {
		CachedResource ret = null;
		if (startAction()) {
			long hashedUrl = idFromUrl(url);
			// Both the lookup and the later last-access update key on the hashed id, not on the
			// stored URL text.
			String where = CacheSQLiteHelper.RESOURCE_ID_COLUMN_NAME + "=" + idFromUrl(url);
			Cursor c = database.query(CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME, CacheSQLiteHelper.ALL_COLUMNS, where, null, null, null, null);
			CachedResourceCursor crc = new CachedResourceCursor(c);
			if (crc.getCursor().moveToFirst()) {
				// The record is built with the caller's URL rather than the stored string.
				ret = crc.get(url);
			}
			crc.close();
			// Only a hit refreshes last_accessed, which moves the row within the clearance
			// ordering.
			if (ret != null) {
				ContentValues values = new ContentValues();
				values.put(CacheSQLiteHelper.LAST_ACCESSED_COLUMN_NAME, System.currentTimeMillis());
				String updateWhere = CacheSQLiteHelper.RESOURCE_ID_COLUMN_NAME + "=" + hashedUrl;
				database.update(CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME, values, updateWhere, null);
			}
			endAction();
		}
		return ret;
	}

	/**
	 * Removes the resource if expired.
	 * 
	 * @param cr
	 *            - the resource to delete.
	 * @return - the cached resource, or null if expired
	 */
	@Override
	public CachedResource deleteResourceIfExpired(CachedResource cr) {
		CachedResource ret = null; 
		if(startAction()){
			ret = cr;
			// A null input is returned as null, and an expiry equal to the current time counts as
			// not expired.
			if (cr != null && cr.getExpiryTime() < new Date().getTime()) {
				deleteCachedResource(cr);
				ret = null;
			}
			endAction();
		}
		return ret;
	}
	
	@Override
	public void deleteResource(CachedResource cr) {
		if (cr != null) {
			deleteCachedResource(cr);
		}
	}

	/**
	 * When called from deleteResourceIfExpired this raises the action count to two and back again,
	 * so close cannot run between the check and the delete.
	 */
	private void deleteCachedResource(CachedResource cr) {
		if(startAction()){
			String where = CacheSQLiteHelper.RESOURCE_ID_COLUMN_NAME + "=" + idFromUrl(cr.getUrl());
	
			database.delete(CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME, where, null);
			endAction();
		}
	}

	@Override
	public void deleteCachedResource(URL url) {
		if (startAction()) {
			String where = CacheSQLiteHelper.RESOURCE_ID_COLUMN_NAME + "=" + idFromUrl(url);
	
			database.delete(CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME, where, null);
			endAction();
		}
	}

	/**
	 * Folds the 16-byte MD5 digest into a long by XORing four 8-byte windows read at byte offsets
	 * 3, 2, 1 and 0, since getLong takes a byte index, so the windows overlap. If MD5 is
	 * unavailable the stack trace is printed and 0 is returned, giving every URL the same key.
	 */
	private long idFromUrl(URL url) {
		long ret = 0;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(url.toExternalForm().getBytes());
			byte[] messageDigest = digest.digest();

			ByteBuffer bb = ByteBuffer.wrap(messageDigest);
			long one = bb.getLong(3) ^ bb.getLong(2);
			long two = bb.getLong(1) ^ bb.getLong(0);

			ret = one ^ two;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Returns a cursor to all the cached resources in the order that they should be cleared out. i.e. if we're clearing out to make
	 * space, go through the cursor start to finish checking that each resource is still required before deleting.
	 */
	@Override
	public CachedResourceCursor getCachedResourcesInClearanceOrder() {
		// Waits for running actions before querying but is not itself counted as an action; the
		// caller owns the returned cursor and must close it.
		waitForActionsToFinish();
		return doGetCachedResourcesInClearanceOrder();
	}
	
	private CachedResourceCursor doGetCachedResourcesInClearanceOrder() {
		// The first row has the highest priority; within one priority, the most recently accessed
		// row comes first.
		Cursor cursor = database.query(CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME, CacheSQLiteHelper.ALL_COLUMNS, null, null, null, null, CacheSQLiteHelper.PRIORITY_COLUMN_NAME + " DESC, " + CacheSQLiteHelper.LAST_ACCESSED_COLUMN_NAME + " DESC");
		return new CachedResourceCursor(cursor);
	}

	@Override
	public ResourceLookupResult getIsSingleResourceReferee(String resourceLocation, int resourceId) {
		// Counts every row whose file location matches, then looks for resourceId among their ids.
		// Example: three rows share the location and one has resourceId, giving OwnedByIdShared; a
		// single row with that id gives OwnedByIdOnly; matching rows without it give OwnedByOther.
		String[] whereArgs = {resourceLocation};
		String[] selection = {CacheSQLiteHelper.RESOURCE_ID_COLUMN_NAME};
		Cursor cursor = database.query(CacheSQLiteHelper.RESOURCE_LOCATIONS_TABLE_NAME,selection,REFEREE_LOOKUP_WHERE,whereArgs,null,null,null);
		
		int matches = cursor.getCount();
		
		ResourceLookupResult res;
		
		if(matches == 0){
			res = ResourceLookupResult.NotOwned;
		} else{
			boolean haveCurrentId = false;
			while(cursor.moveToNext()){
				int thisId = cursor.getInt(0);
				if(thisId == resourceId){ // the id is compared it's the int in the cursor which is the long actually in the database. strange but ok for most practical purposes.
					haveCurrentId = true;
					break;
				}
			}
			if(haveCurrentId){
				if(matches == 1){
					res = ResourceLookupResult.OwnedByIdOnly;
				} else {
					res = ResourceLookupResult.OwnedByIdShared;
				}
			} else {
				res = ResourceLookupResult.OwnedByOther;
			}
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Resolves column indices once, and every reader reads the row the cursor is currently on, so
	 * the caller must position the cursor first.
	 */
	public class CachedResourceCursor {
		private final Cursor mCursor;
		private final int mUrlIndex;
		private final int mExpireIndex;
		private final int mETagIndex;
		private final int mLastModifiedIndex;
		private final int mLocationIndex;
		private final int mLastAccessedTimeIndex;
		private final int mPriorityIndex;
		
		public CachedResourceCursor(Cursor cursor) {
			super();
			mCursor = cursor;
			
			mUrlIndex = mCursor.getColumnIndex(CacheSQLiteHelper.RESOURCE_URL_COLUMN_NAME);
			mExpireIndex = mCursor.getColumnIndex(CacheSQLiteHelper.EXPIRY_TIME_COLUMN_NAME);
			mETagIndex = mCursor.getColumnIndex(CacheSQLiteHelper.ETAG_COLUMN_NAME);
			mLastModifiedIndex = mCursor.getColumnIndex(CacheSQLiteHelper.LAST_MODIFIED_COLUMN_NAME);
			mLocationIndex = mCursor.getColumnIndex(CacheSQLiteHelper.RESOURCE_LOCATION_COLUMN_NAME);
			mLastAccessedTimeIndex = mCursor.getColumnIndex(CacheSQLiteHelper.LAST_ACCESSED_COLUMN_NAME);
			mPriorityIndex = mCursor.getColumnIndex(CacheSQLiteHelper.PRIORITY_COLUMN_NAME);
		}

		
		public Cursor getCursor() {
			return mCursor;
		}
		/**
		 * Rebuilds the URL from the stored text; a malformed value is printed and null is passed
		 * on.
		 */
		public CachedResource get(){
			URL url = null;
			try {
				url = new URL(mCursor.getString(mUrlIndex));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return get(url);
		}
		public CachedResource get(URL url){
			return new CachedResource(url, mCursor.getLong(mExpireIndex), mCursor.getString(mETagIndex), mCursor.getString(mLastModifiedIndex), mCursor.getString(mLocationIndex));
		}
		public Date getLastAccessed(){
			return new Date(mCursor.getLong(mLastAccessedTimeIndex));
		}
		public int getPriority(){
			return mCursor.getInt(mPriorityIndex);
		}
		public void close(){
			mCursor.close();
		}
	}
}
