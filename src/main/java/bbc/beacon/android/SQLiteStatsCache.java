/*
 * Stores stats URLs in a SQLite table through SQLiteStatsOpenHelper and reads them back as
 * IStatsUrlCacheEntry objects. Every public method is synchronized on the instance. Each one gets
 * a database from the helper and closes it in a finally block, so no connection is held between
 * calls. cache inserts a row stamped with the current time and returns an entry carrying the
 * generated id. delete removes that row by id, deleteAll clears the table, getAll lists the rows
 * in id order, and size counts them.
 */
package bbc.beacon.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;

final class SQLiteStatsCache implements StatsCache {

	/**
	 * Supplies a connection on each call; since every method closes what it opens, nothing stays
	 * open after a call returns.
	 */
	private final SQLiteStatsOpenHelper dbHelper;
	private final Context context;
	/**
	 * Where clause for delete; the id is bound as a string argument, not concatenated into the
	 * SQL.
	 */
	private static final String DELETE_SINGLE_URL_WHERE_SQL = SQLiteStatsOpenHelper.STATS_ID_COLUMN_NAME + " = ?";
	/**
	 * COUNT(*) yields exactly one row even for an empty table, so size returns 0 there, not -1.
	 */
	private static final String GET_COUNT_URLS_SQL = "SELECT COUNT(*) FROM " + SQLiteStatsOpenHelper.STATS_TABLE_NAME;
	
	SQLiteStatsCache(final Context context){
		this.context = context;
		dbHelper = new SQLiteStatsOpenHelper(this.context);
	}
	
	public synchronized IStatsUrlCacheEntry cache(final String url) {
		
		IStatsUrlCacheEntry result = null;
		final Calendar calendar = Calendar.getInstance();
		// One Calendar gives both the stored millisecond value and the entry's time, so the
		// returned entry matches its row exactly.
		final long dateTimeStored = calendar.getTimeInMillis();
		
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try{
			
			final ContentValues values = new ContentValues();
			values.put(SQLiteStatsOpenHelper.STATS_URL_COLUMN_NAME, url);
			values.put(SQLiteStatsOpenHelper.STATS_DATE_STORED_COLUMN_NAME, dateTimeStored);
			
			final long id = db.insert(SQLiteStatsOpenHelper.STATS_TABLE_NAME, null, values);
			
			// insert reports failure by returning -1 rather than throwing; this becomes the null
			// result the interface documents.
			if(id == -1L){
				result = null;
			}else{
				result = new IStatsUrlCacheEntry(id, url, calendar);
			}
			
		}finally{
			db.close();
		}
		
		return result;
	}
	
	public synchronized void delete(final long id){
		
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try{
			
			db.delete(SQLiteStatsOpenHelper.STATS_TABLE_NAME, DELETE_SINGLE_URL_WHERE_SQL,
					new String [] {Long.toString(id)});
			
		}finally{
			db.close();
		}
	}
	
	public synchronized void deleteAll(){
		
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try{
			
			db.delete(SQLiteStatsOpenHelper.STATS_TABLE_NAME, null, null);
			
		}finally{
			db.close();
		}
	}
	
	public synchronized Collection<IStatsUrlCacheEntry> getAll(){
		
		Collection<IStatsUrlCacheEntry> result = null;
		
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		final String [] projection = {
				SQLiteStatsOpenHelper.STATS_ID_COLUMN_NAME,
				SQLiteStatsOpenHelper.STATS_URL_COLUMN_NAME,
				SQLiteStatsOpenHelper.STATS_DATE_STORED_COLUMN_NAME
				};
		
		try{
			
			// Ordered by _id, which grows with each insert, so entries come back oldest first.
			final Cursor cursor = db.query(SQLiteStatsOpenHelper.STATS_TABLE_NAME, projection, null, null, null, null, SQLiteStatsOpenHelper.STATS_ID_COLUMN_NAME);
			
			try{
				
				result = new ArrayList<IStatsUrlCacheEntry>();
				
				final int idColumnIndex = cursor.getColumnIndexOrThrow(SQLiteStatsOpenHelper.STATS_ID_COLUMN_NAME);
				final int urlColumnIndex = cursor.getColumnIndexOrThrow(SQLiteStatsOpenHelper.STATS_URL_COLUMN_NAME);
				final int dateTimeStoredColumnIndex = cursor.getColumnIndexOrThrow(SQLiteStatsOpenHelper.STATS_DATE_STORED_COLUMN_NAME);
				
				while(cursor.moveToNext()){
					final long id = cursor.getLong(idColumnIndex);
					final String url = cursor.getString(urlColumnIndex);
					final long dateTimeStored = cursor.getLong(dateTimeStoredColumnIndex);
					// A new Calendar per row, set from the stored milliseconds, so the entries
					// never share one mutable date.
					final Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(dateTimeStored);
					
					final IStatsUrlCacheEntry entry = new IStatsUrlCacheEntry(id, url, calendar);
					result.add(entry);
				}
				
			}finally{
				cursor.close();
			}
			
		}finally{
			db.close();
		}
		
		
		
		if(result != null){
			// Callers get a read-only view; add or remove on it throws
			// UnsupportedOperationException.
			result = Collections.unmodifiableCollection(result);
		}
		return result;
	}
	
	public synchronized long size(){
		
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		try{
			
			final Cursor cursor = db.rawQuery(GET_COUNT_URLS_SQL, null);
			
			try{
				// -1 marks a cursor with no row, which the interface documents as a database
				// error.
				if(cursor.moveToFirst()){
					return cursor.getLong(0);
				}else{
					return -1L;
				}
			}finally{
				cursor.close();
			}
			
		}finally{
			db.close();
		}
	}
	
}
