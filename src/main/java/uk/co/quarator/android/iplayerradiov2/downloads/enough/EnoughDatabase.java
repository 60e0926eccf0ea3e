/*
 * Reads downloads recorded in the app database file downloads.db. readRequests turns each
 * completed row of the downloads table, with its rows in the assets table, into a DownloadRequest.
 * buildDownloads maps those requests to DownloadItems whose endpoints point at the recorded asset
 * URLs. resolveFile maps an asset URL to its file on disk. When the database file is absent the
 * connection is null; countCompleted then returns 0 and resolveFile returns null. clear and
 * deleteDatabase remove the recorded data.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.enough;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.uk.miraria.downloader.metadata.Metadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastIdFactory;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.download.Endpoint;

public final class EnoughDatabase {

    private final static String TAG = "a";

    /**
     * Null when downloads.db did not exist at construction; nothing creates it here.
     */
    private final SQLiteDatabase database;

    private final File databaseFile;

    public EnoughDatabase(final Context context) {
        // getDatabasePath only builds the path. Opening with OPEN_READWRITE and no create flag
        // needs the file to exist, hence the check.
        databaseFile = context.getDatabasePath("downloads.db");
        if (databaseFile.exists()) {
            database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            database = null;
        }
    }

    public int countCompleted() {
        if (database == null) {
            return 0;
        }

        // Counts only rows whose state is COMPLETED, the same filter readRequests uses.
        final Cursor cursor = database.query("downloads", null, "state = 'COMPLETED'", null, null, null, null, null);
        final int result = cursor.getCount();
        cursor.close();

        return result;
    }

    public List<DownloadRequest> readRequests() {
        final Cursor cursor = queryCompletedDownloads();
        final List<DownloadRequest> result = new ArrayList<DownloadRequest>();

        while (cursor.moveToNext()) {
            try {
                // Column indexes follow the projection in queryCompletedDownloads: 0 is _id and 2
                // is metadata.
                final int id = cursor.getInt(0);
                final byte[] metadata = cursor.getBlob(2);
                final ByteArrayInputStream bais = new ByteArrayInputStream(metadata);
                // The metadata blob holds a Java-serialised Metadata object. If reading it throws,
                // the catch below skips the row.
                final ObjectInputStream ois = new ObjectInputStream(bais);
                final Metadata m = (Metadata) ois.readObject();

                final Cursor assetCursor = queryAssets(id);
                Asset audioAsset = null;
                Asset otherAsset = null;
                String audioUrl = "";

                // The row with asset_id audio_file becomes the audio asset. Every other row
                // becomes otherAsset, so with several non-audio rows the last one read wins.
                while (assetCursor.moveToNext()) {
                    final URI uri = URI.create(assetCursor.getString(1));
                    final String assetId = assetCursor.getString(0);

                    // Size comes from the file that resolveFile maps the URL to, and File.length
                    // gives 0 when that file is missing. A URL with no row makes resolveFile
                    // return null, the File constructor throws, and the row is skipped.
                    final long fileSize = sizeOf(uri);
                    if (assetId.equals("audio_file")) {
                        audioAsset = new Asset(fileSize, uri);
                        audioUrl = uri.toString();
                    } else {
                        otherAsset = new Asset(fileSize, uri);
                    }
                }

                assetCursor.close();
                // Only downloads with both an audio asset and another asset are kept. For example,
                // a row with just audio_file is dropped without logging.
                if (audioAsset != null && otherAsset != null) {
                    final String requestId = PodcastIdFactory.createId(audioUrl);
                    result.add(new DownloadRequest(requestId, audioAsset, otherAsset, m));
                }
            } catch (final Exception e) {
                Logger.error(TAG, "Error reading download request from Enough DB", e);
            }
        }

        cursor.close();
        return result;
    }

    private long sizeOf(final URI uri) {
        final File file = new File(resolveFile(uri));
        return file.length();
    }

    /**
     * Keeps each request's id and metadata. A request that throws is logged and left out, so the
     * result can be shorter than the input.
     */
    public List<DownloadItem> buildDownloads(final List<DownloadRequest> requests) {
        final List<DownloadItem> result = new ArrayList<DownloadItem>();
        for (final DownloadRequest c : requests) {
            try {
                final Map<String, Endpoint> metadata = createMetadataMap(c);
                result.add(new DownloadItem(c.getId(), c.getMetadata(), metadata));
            } catch (final Exception e) {
                Logger.error(TAG, "Error reading download request from Enough DB", e);
            }
        }
        return result;
    }

    private Map<String, Endpoint> createMetadataMap(final DownloadRequest request) {
        final Map<String, Endpoint> metadata = new HashMap<String, Endpoint>();
        final Asset other = request.getOtherAsset();
        // Both entries use endpoint type 3. image_item takes the non-audio asset URL, and
        // media_item takes the audio URL.
        metadata.put("image_item", new Endpoint(3, other.getUri()));

        final Asset audio = request.getAudioAsset();
        metadata.put("media_item", new Endpoint(3, audio.getUri()));
        return metadata;
    }

    private Cursor queryCompletedDownloads() {
        return database.query("downloads", new String[] { "_id", "media_id", "metadata" }, "state = 'COMPLETED'", null, null, null, null, null);
    }

    private Cursor queryAssets(final int downloadId) {
        final String selection = "download_id = " + downloadId;
        return database.query("assets", new String[] { "asset_id", "url" }, selection, null, null, null, null, null);
    }

    public void clear() {
        // Deletes every row of downloads but leaves the assets table and the database file in
        // place.
        database.delete("downloads", null, null);
    }

    public void deleteDatabase() {
        // The field stays non-null after closing, but resolveFile then returns null because isOpen
        // is false.
        if (database != null && database.isOpen()) {
            database.close();
        }
        databaseFile.delete();
    }

    public URI resolveFile(final URI uri) {
        URI result = null;
        if (database != null && database.isOpen()) {
            final Cursor cursor = database.query("assets", new String[] { "file" }, "url = ?",
                    new String[] { ""+uri.toASCIIString() }, null, null, null,
                    null);
            if (cursor.moveToFirst()) {
                result = URI.create("file://" + cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Pairs one completed download's id and metadata with its audio and other assets. readRequests
     * builds one only when both assets were found.
     */
    public static class DownloadRequest {

        private final String id;
        private final Asset audioAsset;
        private final Asset otherAsset;
        private final Metadata metadata;

        public DownloadRequest(final String id, final Asset audioAsset, final Asset otherAsset, final Metadata metadata) {
            this.id = id;
            this.audioAsset = audioAsset;
            this.otherAsset = otherAsset;
            this.metadata = metadata;
        }

        public Metadata getMetadata() {
            return metadata;
        }

        public String getId() {
            return id;
        }

        public Asset getAudioAsset() {
            return audioAsset;
        }

        public Asset getOtherAsset() {
            return otherAsset;
        }

    }

    /**
     * One downloaded asset's URL and its size in bytes, measured from the resolved local file when
     * the request was read.
     */
    public static class Asset {

        private final long size;
        private final URI uri;

        public Asset(final long size, final URI uri) {
            super();
            this.size = size;
            this.uri = uri;
        }

        public long getSize() {
            return size;
        }

        public URI getUri() {
            return uri;
        }

    }

}
