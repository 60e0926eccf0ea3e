/*
 * Exposes one SQLite table through a content provider. onCreate registers the whole-table and
 * single-row URI patterns with a UriMatcher and gives SQLiteOpenHelper the schema to create on
 * first use. Query, update and delete all go through Selection, which limits a single-row URI to
 * its id. Every write notifies the content resolver so that cursors registered in query reload.
 * Insert accepts only the whole-table URI.
 */
package uk.co.quarator.android.iplayerradio.alarm.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import uk.co.quarator.android.iplayerradio.alarm.data.AlarmData;

/**
 * Holds the alarms (AlarmData's columns) in an SQLite table, at content://AUTHORITY/alarms and
 * content://AUTHORITY/alarms/ID, where AUTHORITY is the app's package name followed by ".alarms".
 */
public class AlarmDataContentProvider extends ContentProvider {

	private static final String AUTHORITY_SUFFIX = ".alarms";
	private static final String DATABASE_NAME = "alarms.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "alarms";

	/**
	 * UriMatcher codes: the whole table, or one row by its numeric id.
	 */
	private static final int ALARMS = 1;
	private static final int ALARM_ID = 2;

	private UriMatcher mUriMatcher;
	private SQLiteOpenHelper mDatabaseHelper;

	public static String getAuthority(Context context) {
		return context.getPackageName() + AUTHORITY_SUFFIX;
	}

	@Override
	public boolean onCreate() {
		String authority = getAuthority(getContext());
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(authority, TABLE, ALARMS);
		// "#" matches only a numeric segment, so a URI such as alarms/abc gets NO_MATCH and is
		// rejected as unknown.
		mUriMatcher.addURI(authority, TABLE + "/#", ALARM_ID);
		// The database file is opened lazily on first use; the onCreate below runs only when the
		// database does not exist yet.
		mDatabaseHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " ("
						+ AlarmData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ AlarmData.HOUR + " INTEGER, "
						+ AlarmData.MINUTE + " INTEGER, "
						+ AlarmData.DAYS + " BLOB, "
						+ AlarmData.ACTIVE + " INTEGER, "
						+ AlarmData.ACTIVITY + " TEXT, "
						+ AlarmData.SNOOZE + " INTEGER, "
						+ AlarmData.TIME_SET + " INTEGER, "
						+ AlarmData.KEY_VALUE_DATA + " BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Upgrading drops the table with all stored alarms and recreates it empty.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
				onCreate(db);
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
			case ALARMS:
				return AlarmData.CONTENT_TYPE;
			case ALARM_ID:
				return "vnd.android.cursor.item/vnd.wildcard.alarms";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// An unknown URI makes Selection throw IllegalArgumentException before the database is
		// opened.
		Selection where = new Selection(uri, selection, selectionArgs);
		Cursor cursor = mDatabaseHelper.getReadableDatabase().query(TABLE, projection, where.clause, where.args,
				null, null, sortOrder);
		// Registers the cursor on the requested URI so later notifyChange calls for it mark the
		// cursor's data as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserting at alarms/ID is rejected, because new rows get their id from AUTOINCREMENT.
		if (mUriMatcher.match(uri) != ALARMS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// insertOrThrow throws SQLException on failure instead of returning -1, so id is always a
		// real row id here.
		long id = mDatabaseHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		Uri alarmUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(alarmUri, null);
		return alarmUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, selection, selectionArgs);
		int count = mDatabaseHelper.getWritableDatabase().update(TABLE, values, where.clause, where.args);
		// Notifies even when no row matched and count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, selection, selectionArgs);
		int count = mDatabaseHelper.getWritableDatabase().delete(TABLE, where.clause, where.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The caller's selection, narrowed to the row of an alarm URI.
	 */
	private class Selection {
		final String clause;
		final String[] args;

		Selection(Uri uri, String selection, String[] selectionArgs) {
			switch (mUriMatcher.match(uri)) {
				case ALARMS:
					clause = selection;
					args = selectionArgs;
					break;
				case ALARM_ID:
					String idClause = AlarmData.ID + "=?";
					// The caller's selection is put in brackets so an OR inside it cannot escape
					// the id condition. E.g. alarms/5 with selection "x=?" and args ["1"] gives
					// "ID=? AND (x=?)" with args ["5","1"].
					clause = TextUtils.isEmpty(selection) ? idClause : idClause + " AND (" + selection + ")";
					// The id argument goes first to match the placeholder order of the clause, and
					// null caller args count as none.
					int extra = selectionArgs != null ? selectionArgs.length : 0;
					args = new String[extra + 1];
					args[0] = uri.getLastPathSegment();
					if (extra > 0) {
						System.arraycopy(selectionArgs, 0, args, 1, extra);
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
	}
}
