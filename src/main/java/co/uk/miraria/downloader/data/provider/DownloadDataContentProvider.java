package co.uk.miraria.downloader.data.provider;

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
import android.util.Log;

import java.util.List;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.log.LogHelper;

/**
 * Content provider backing the "downloads" and "assets" tables, addressed by URIs under an
 * authority derived from the app's package name.
 */
public class DownloadDataContentProvider extends ContentProvider {
	private static final String TAG = "DownloadDataContentProvider";

	private static String AUTHORITY;

	// Database file name and schema version.
	private static final String DATABASE_NAME = "downloads.db";

	private static final int DATABASE_VERSION = 19;

	private static final String DOWNLOADS_TABLE_NAME = "downloads";

	private static final String DOWNLOAD_ASSETS_TABLE_NAME = "assets";

	// Codes returned by the UriMatcher for the supported URIs.
	private static final int DOWNLOAD_ASSETS = 2;
	private static final int DOWNLOAD_ASSET_ID = 3;

	private static final int DOWNLOADS = 0;
	private static final int DOWNLOAD_ID = 1;

	/**
	 * Matches incoming URIs to the codes above.
	 */
	private static UriMatcher uriMatcher;

	// Declare the helper object that will handle the database versioning.
	private DatabaseHelper dbHelper;

	/**
	 * Built once and cached for the process, e.g. "com.example.app.DownloadDataContentProvider"
	 * for package "com.example.app".
	 */
	public static String getAuthority(Context context) {
		if (AUTHORITY == null) {
			AUTHORITY = context.getPackageName() + "."
					+ DownloadDataContentProvider.class.getSimpleName();
		}
		return AUTHORITY;
	}

	/**
	 * The matcher is built on first use because the authority needs a Context. "#" matches only a
	 * numeric segment, so the id routes always carry digits.
	 */
	private static int match(Context context, Uri uri) {
		if (uriMatcher == null) {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(getAuthority(context), "downloads", DOWNLOADS);
			uriMatcher.addURI(getAuthority(context), "downloads/#", DOWNLOAD_ID);
			uriMatcher.addURI(getAuthority(context), "assets", DOWNLOAD_ASSETS);
			uriMatcher.addURI(getAuthority(context), "assets/#",
					DOWNLOAD_ASSET_ID);
		}
		return uriMatcher.match(uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Path segment 1 is the row id, e.g. "downloads/42". With selection "state=?" this returns
	 * "(_id=42) AND ( state=? )". A null selection yields just the id clause.
	 */
	private String getSelection(Uri uri, String colName, String selection) {
		List<String> pathSegments = uri.getPathSegments();
		String argId = pathSegments.get(1);
		long id = Long.parseLong(argId);
		String idSelection = "(" + colName + "=" + id + ")";
		if (selection != null) {
			idSelection += " AND ( " + selection + " )";
		}
		return idSelection;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String tablename;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match(getContext(), uri)) {
		// Falls through on purpose, so the id case narrows the selection and then shares the table
		// choice below.
		case DOWNLOAD_ID:
			selection = getSelection(uri, "_id", selection);
		case DOWNLOADS:
			tablename = DOWNLOADS_TABLE_NAME;
			break;
		case DOWNLOAD_ASSET_ID:
			selection = getSelection(uri, "_id",
					selection);
		case DOWNLOAD_ASSETS:
			tablename = DOWNLOAD_ASSETS_TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		count = db.delete(tablename, selection, selectionArgs);
		// Observers of the URI passed in are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Use the UriMatcher to see what kind of query we have
		String type;
		switch (match(getContext(), uri)) {
		case DOWNLOADS:
		case DOWNLOAD_ID:
			type = "vnd.android.cursor.dir/vnd.co.uk.bbc.download";
			break;
		case DOWNLOAD_ASSETS:
		case DOWNLOAD_ASSET_ID:
			type = "vnd.android.cursor.dir/vnd.co.uk.miraria.downloader.asset";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String tablename;
		Uri contentUri;
		ContentValues values;
		// The values are copied, so the caller's object is never changed by the insert.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Check the incoming Uri type, to determine which table
		// we should be inserting into.
		switch (match(getContext(), uri)) {
		case DOWNLOADS:
			tablename = DOWNLOADS_TABLE_NAME;
			contentUri = DownloadData.getContentUri(getContext());
			break;
		case DOWNLOAD_ASSETS:
			tablename = DOWNLOAD_ASSETS_TABLE_NAME;
			contentUri = DownloadAssetData.getContentUri(getContext());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If it's all good, open the database and do the insert.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure. Any id that is not positive is treated as a
		// failed insert and raises SQLException.
		long rowId = db.insert(tablename, null, values);

		// If the insert succeeded, the rowID exists.
		if (rowId > 0) {
			// Creates a URI with the content URI pattern and the new row ID
			// appended to it.
			Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
			// Notifies registered observers that rows were updated.
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		// Otherwise, the insert failed, let everyone know.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// If this is a row query, limit the result set to the passed in row.
		switch (match(getContext(), uri)) {
		// Falls through to choose the table. The builder ANDs this id clause with any caller
		// selection.
		case DOWNLOAD_ID:
			qb.appendWhere("_id=");
			// Get the download ID that is the last element in the path segments
			qb.appendWhere(uri.getPathSegments().get(1));
		case DOWNLOADS:
			qb.setTables(DOWNLOADS_TABLE_NAME);
			break;
		case DOWNLOAD_ASSET_ID:
			qb.appendWhere("_id=");
			// Get the asset ID that is the last element in the path segments
			qb.appendWhere(uri.getPathSegments().get(1));
		case DOWNLOAD_ASSETS:
			qb.setTables(DOWNLOAD_ASSETS_TABLE_NAME);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Open the database and return query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Lets the cursor refresh when notifyChange is later sent for this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tablename;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (match(getContext(), uri)) {
		// Falls through on purpose, as in delete.
		case DOWNLOAD_ID:
			selection = getSelection(uri, "_id", selection);
		case DOWNLOADS:
			tablename = DOWNLOADS_TABLE_NAME;
			break;
		case DOWNLOAD_ASSET_ID:
			selection = getSelection(uri, "_id",
					selection);
		case DOWNLOAD_ASSETS:
			tablename = DOWNLOAD_ASSETS_TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		count = db.update(tablename, values, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Returns the id the next row inserted into the table behind the given
	 * content URI will receive.
	 */
	public int peekId(Uri uri) {
		String tablename;
		// Any URI other than the downloads content URI is treated as the assets table.
		if (DownloadData.getContentUri(getContext()).equals(uri)) {
			tablename = DownloadDataContentProvider.DOWNLOADS_TABLE_NAME;
		} else {
			tablename = DownloadDataContentProvider.DOWNLOAD_ASSETS_TABLE_NAME;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT seq FROM SQLITE_SEQUENCE WHERE name='"
				+ tablename + "';", null);
		// Before the first insert the table has no sequence row, so the result stays 1. A stored
		// seq of 7 gives 8.
		int i = 1;
		Cursor query;
		if (c.moveToFirst()) {
			query = c;
			int column = 0;
			i = query.getInt(column);
			i++;
		}
		c.close();
		return i;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Called when the database is created for the first time. Creates the
		 * downloads and assets tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT is what creates the SQLITE_SEQUENCE entries that peekId reads.
			final String downloadsCreate = "CREATE TABLE " + DOWNLOADS_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,state TEXT,"
					+ "time_completed LONG,position INTEGER,queue_id TEXT,"
					+ "media_id TEXT,metadata BLOB);";
			db.execSQL(downloadsCreate);
			final String downloadAssetsCreate = "CREATE TABLE "
					+ DOWNLOAD_ASSETS_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,asset_id TEXT,"
					+ "state TEXT,error_type TEXT,error_severity TEXT,url TEXT,"
					+ "file TEXT,content_length LONG,metadata BLOB,"
					+ "priority INTEGER,download_id LONG);";
			db.execSQL(downloadAssetsCreate);
		}

		/**
		 * Destroy all previous data on upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (LogHelper.isLoggable(Log.WARN)) {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
			}
			// An upgrade from any older version drops both tables and recreates them empty. No
			// rows are migrated.
			db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_ASSETS_TABLE_NAME);
			onCreate(db);
		}
	}

}
