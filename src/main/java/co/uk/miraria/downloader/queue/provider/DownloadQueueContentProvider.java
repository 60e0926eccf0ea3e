/*
 * Maps content URIs onto one SQLite table. The UriMatcher tells the collection URI apart from
 * single-row URIs; a row URI is narrowed by adding an id condition and prepending the parsed id to
 * the arguments; and every write notifies observers of the changed URI. The authority and matcher
 * are static and built lazily on first use, and the database opens through DatabaseHelper, which
 * creates the table on first access.
 */
package co.uk.miraria.downloader.queue.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import co.uk.miraria.downloader.queue.DownloadQueue;

/**
 * Content provider backing the "queues" table that DownloadQueueStore reads and writes: one row per
 * download queue (queue id, state, factory class name, metadata blob), addressed as
 * content://AUTHORITY/queues and content://AUTHORITY/queues/#. It keeps its own database file, beside
 * the downloads database of DownloadDataContentProvider.
 */
public class DownloadQueueContentProvider extends ContentProvider {

	/**
	 * Static, so the first context's package name fixes the authority for the rest of the process.
	 */
	private static String AUTHORITY;

	private static final String DATABASE_NAME = "download_queues.db";

	private static final int DATABASE_VERSION = 1;

	private static final String QUEUES_TABLE_NAME = "queues";

	private static final int QUEUES = 0;
	private static final int QUEUE_ID = 1;

	private static UriMatcher uriMatcher;

	private DatabaseHelper dbHelper;

	/**
	 * Built once and cached for the process, e.g. "com.example.app.DownloadQueueContentProvider"
	 * for package "com.example.app".
	 */
	public static String getAuthority(Context context) {
		if (AUTHORITY == null) {
			AUTHORITY = context.getPackageName() + "." + DownloadQueueContentProvider.class.getSimpleName();
		}
		return AUTHORITY;
	}

	private static int match(Context context, Uri uri) {
		if (uriMatcher == null) {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(getAuthority(context), "queues", QUEUES);
			uriMatcher.addURI(getAuthority(context), "queues/#", QUEUE_ID);
		}
		// The # wildcard matches digits only: queues/7 gives QUEUE_ID, queues/abc gives NO_MATCH,
		// and every operation then throws IllegalArgumentException.
		return uriMatcher.match(uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// SQLiteOpenHelper opens the file lazily, so the table is created on the first query or
		// write, not here.
		return true;
	}

	/**
	 * For a row URI, narrows the selection to its id; the id goes in as the first argument.
	 */
	private String rowSelection(Uri uri, String selection) {
		String idSelection = DownloadQueue.ID + "=?";
		// The uri parameter is not read; the id reaches the query through rowSelectionArgs, whose
		// first element lines up with this leading placeholder.
		return selection == null ? idSelection : idSelection + " AND ( " + selection + " )";
	}

	private String[] rowSelectionArgs(Uri uri, String[] selectionArgs) {
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		// For queues/7 with args ["done"] this gives ["7", "done"], matching a clause built as
		// ID=? AND ( x=? ).
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(getContext(), uri)) {
		case QUEUES:
		case QUEUE_ID:
			return DownloadQueue.CONTENT_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (match(getContext(), uri) != QUEUES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's values are copied rather than passed on; null becomes an empty set, which
		// SQLite cannot insert without a null-column hack, so such an insert fails and reaches the
		// exception below.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		long rowId = dbHelper.getWritableDatabase().insert(QUEUES_TABLE_NAME, null, values);
		// insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so a positive id means a
		// row was written.
		if (rowId > 0) {
			// The notification goes to the row URI built from DownloadQueue's base URI, not to the
			// URI passed in.
			Uri rowUri = ContentUris.withAppendedId(DownloadQueue.getContentUri(getContext()), rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (match(getContext(), uri)) {
		case QUEUE_ID:
			selection = rowSelection(uri, selection);
			selectionArgs = rowSelectionArgs(uri, selectionArgs);
			break;
		case QUEUES:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(QUEUES_TABLE_NAME);
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		// Cursor notification registers for descendants, so a cursor over queues also hears
		// changes to queues/7.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (match(getContext(), uri)) {
		case QUEUE_ID:
			selection = rowSelection(uri, selection);
			selectionArgs = rowSelectionArgs(uri, selectionArgs);
			break;
		case QUEUES:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = dbHelper.getWritableDatabase().update(QUEUES_TABLE_NAME, values, selection, selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (match(getContext(), uri)) {
		case QUEUE_ID:
			selection = rowSelection(uri, selection);
			selectionArgs = rowSelectionArgs(uri, selectionArgs);
			break;
		case QUEUES:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// On the collection URI, a null selection deletes every queue row.
		int count = dbHelper.getWritableDatabase().delete(QUEUES_TABLE_NAME, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The integer primary key is the row id used in queues/#; the queue id is a separate
			// text column.
			db.execSQL("CREATE TABLE " + QUEUES_TABLE_NAME + " (" + DownloadQueue.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DownloadQueue.QUEUE_ID + " TEXT," + DownloadQueue.STATE + " TEXT,"
					+ DownloadQueue.FACTORY + " TEXT," + DownloadQueue.METADATA + " BLOB);");
		}

		/**
		 * DATABASE_VERSION is still 1, so this is never called.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
