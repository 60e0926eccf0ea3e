/*
 * Persists podcast episodes in one SQLite table keyed by episode id, mapping each episode to a row
 * and back. Writes replace any existing row with the same id, and saveAll does so inside one
 * transaction. Lookups return the single matching row, or null when there is none. One writable
 * database handle is opened lazily and reused for both reads and writes.
 */
package uk.co.quarator.android.iplayerradiov2.podcast.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.podcast.sql.SqlQuery;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

public final class PodcastEpisodeDatabase extends SQLiteOpenHelper {

    /**
     * Order matters: toContentValues and findEpisode address columns by index, so index 8 must
     * stay stationid and so on.
     */
    private static final String[] columns = new String[] {"id", "title", "description", "pubdate", "filelink", "filesize", "duration", "imageurl", "stationid", "seriestitle", "series_id"};
    private static final String TABLE_NAME = "podcastepisode";
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "PodcastEpisodeStore.db";
    private SQLiteDatabase database;

    public PodcastEpisodeDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only pubdate and stationid may be null; every other column except the key is declared
        // not null, so a row lacking one of those values is rejected.
        db.execSQL("create table " + TABLE_NAME + " (id text primary key, title text not null, description text not null, pubdate integer, filelink text not null, filesize integer not null, duration text not null, imageurl text not null, stationid text, seriestitle text not null, series_id text not null )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void save(PodcastEpisode episode) {
        insert(episode, getCachedWritableDatabase());
    }

    private ContentValues toContentValues(PodcastEpisode episode) {
        ContentValues values = new ContentValues();
        values.put(columns[0], episode.getId());
        values.put(columns[1], episode.getEpisodeTitle());
        values.put(columns[2], episode.getDescription());
        // The publish date is stored as epoch milliseconds and read back with new Date(long).
        values.put(columns[3], episode.getPubDate().getTime());
        values.put(columns[4], episode.getFileLink());
        values.put(columns[5], episode.getFileSize());
        values.put(columns[6], episode.getDurationInMillis());
        values.put(columns[7], episode.getImageUrl());
        values.put(columns[8], episode.getStationId().stringValue());
        values.put(columns[9], episode.getSeriesTitle());
        values.put(columns[10], episode.getSeriesId());
        return values;
    }

    public PodcastEpisode findEpisode(String episodeId) {
        SqlQuery query = buildQuery(episodeId);
        // Queries through the writable handle so that one cached connection serves both reads and
        // writes.
        Cursor cursor = getCachedWritableDatabase().query(TABLE_NAME, columns, query.selection, query.selectionArgs, null, null, null);
        PodcastEpisode episode = null;
        if (cursor != null) {
            // Only the first row is read; id is the primary key, so at most one row matches. If no
            // row matches, episode stays null.
            if (cursor.moveToFirst()) {
                episode = new PodcastEpisode();
                episode.setId(cursor.getString(0));
                episode.setEpisodeTitle(cursor.getString(1));
                episode.setDescription(cursor.getString(2));
                episode.setPubDate(new Date(cursor.getLong(3)));
                episode.setFileLink(cursor.getString(4));
                episode.setFileSize(cursor.getLong(5));
                episode.setDurationInMillis(cursor.getLong(6));
                episode.setImageUrl(cursor.getString(7));
                episode.setStationId(readStationId(cursor));
                episode.setSeriesTitle(cursor.getString(9));
                episode.setSeriesId(cursor.getString(10));
                episode.getFileLink();
            }
            cursor.close();
        }
        return episode;
    }

    private StationId readStationId(Cursor cursor) {
        final String string = cursor.getString(8);
        StationId id = StationId.NULL;
        // A null stationid column becomes StationId.NULL rather than a null reference.
        if (string != null) id = new StationId(string);
        return id;
    }

    /**
     * The database is opened on first use only, and later calls reuse the same handle.
     */
    private SQLiteDatabase getCachedWritableDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    private SqlQuery buildQuery(String episodeId) {
        SqlQuery query = new SqlQuery();
        // A bound ? parameter carries the id, so the id is never spliced into the SQL text.
        query.selection = columns[0] + "=?";
        query.selectionArgs = new String[] {episodeId};
        return query;
    }

    public void saveAll(List<PodcastEpisode> episodes) {
        SQLiteDatabase db = getCachedWritableDatabase();
        // All inserts share one transaction: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and the whole batch is rolled back.
        db.beginTransaction();
        try {
            insertAll(episodes, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertAll(List<PodcastEpisode> episodes, SQLiteDatabase db) {
        for (PodcastEpisode episode : episodes) {
            insert(episode, db);
        }
    }

    private void insert(PodcastEpisode episode, SQLiteDatabase db) {
        // CONFLICT_REPLACE removes a row with the same id before inserting, so saving an episode
        // twice leaves one updated row.
        db.insertWithOnConflict(TABLE_NAME, null, toContentValues(episode), SQLiteDatabase.CONFLICT_REPLACE);
    }

}
