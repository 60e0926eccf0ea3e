/*
 * Stores search terms with millisecond timestamps in a single SQLite table, version 1. Each public
 * method opens its own database handle. Most of them close the handle again before returning.
 */
package uk.co.quarator.searchsuggest.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class HistoryDatabase extends SQLiteOpenHelper {


    public HistoryDatabase(Context context) {
        // Database file name, no cursor factory, schema version 1.
        super(context, "SearchHistory.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + "search_history" + " (" +
                "search_term" + " " + "TEXT" + " NOT NULL, " +
                "search_date" + " " + "INTEGER" + " NOT NULL)";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "search_history");
    }

    public void insertTerm(String term) {
        ContentValues values = new ContentValues();
        values.put("search_term", term);
        // Milliseconds since the epoch. The newest-first ordering and the oldest trimming both
        // sort on this value.
        values.put("search_date", getTimestamp());

        SQLiteDatabase db = getWritableDatabase();
        // Throws an SQLException if the insert fails. Naming search_term as the null column hack
        // only matters when values is empty, and here it never is.
        db.insertOrThrow("search_history", "search_term", values);
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("search_history", null, null);
    }

    private Long getTimestamp() {
        return new Date().getTime();
    }

    public List<String> getTerms() {

        List<String> results = new ArrayList<String>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("search_history", new String[]{"search_term"},
                null,
                null,
                null, null,
                "search_date DESC");

        while (cursor.moveToNext()) {
            results.add(cursor.getString(cursor.getColumnIndexOrThrow("search_term")));
        }
        cursor.close();
        db.close();
        return results;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "search_history");
    }

    public void trimOldest() {
        // Deletes every row whose date equals the minimum. Two terms saved in the same millisecond
        // are removed together.
        deleteWhere("search_date=(select min(search_date) from search_history)", null);
    }

    public void deleteTerm(String term) {
        // Matches ignore ASCII case, so deleting "news" also removes "News".
        deleteWhere("search_term = ? COLLATE NOCASE", new String[]{term});
    }

    private void deleteWhere(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("search_history", whereClause, whereArgs);
        db.close();
    }
}
