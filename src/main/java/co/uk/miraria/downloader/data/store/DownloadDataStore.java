/*
 * Persists downloads and their assets through the ContentResolver and rebuilds them from cursors.
 * Download rows and asset rows live at separate content URIs and are linked by the asset's
 * download_id column. Writes go through insert and update, which take ContentValues checked out of
 * a shared pool and check them back in once the resolver call returns, so a values object must not
 * be touched after it is passed in. The ...ToValues and ...FromCursor pairs define the column
 * mapping in both directions, and queryDownloads uses the cursor side to rebuild each download
 * together with its assets.
 */
package co.uk.miraria.downloader.data.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.util.ObjectPool;

import java.util.ArrayList;
import java.util.List;

public class DownloadDataStore {

    private final Context context;
    /**
     * Fetched once in the constructor and reused by every insert, query, update and delete below.
     */
    private final ContentResolver contentResolver;
    /**
     * Recycles ContentValues between writes; each public write method checks one out, and insert
     * or update checks it back in.
     */
    private final ObjectPool<ContentValues> contentValuesPool;

    public DownloadDataStore(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
        contentValuesPool = new ObjectPool<ContentValues>() {
            @Override
            protected ContentValues create() {
                return new ContentValues();
            }

            @Override
            public boolean validate(ContentValues contentValues) {
                // Clearing here means a reused instance carries no keys from the row it last held;
                // returning true unconditionally accepts every instance.
                contentValues.clear();
                return true;
            }

            @Override
            public void expire(ContentValues o) {
            }
        };
    }

    public Context getContext() {
        return context;
    }

    protected ContentResolver getContentResolver() {
        return contentResolver;
    }

    protected ObjectPool<ContentValues> getContentValuesPool() {
        return contentValuesPool;
    }

    /**
     * Returns the resolver's URI for the new row and checks values back into the pool, so the
     * caller gives up the values object on this call.
     */
    protected Uri insert(Uri contentUri, ContentValues values) {
        Uri resultContentUri = contentResolver.insert(contentUri, values);
        contentValuesPool.checkIn(values);
        return resultContentUri;
    }

    protected Cursor query(Uri contentUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return contentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
    }

    protected void delete(Uri contentUri, String selection, String[] selectionArgs) {
        contentResolver.delete(contentUri, selection, selectionArgs);
    }

    /**
     * Checks values back into the pool after the resolver call, as insert does; the count of
     * changed rows is discarded.
     */
    protected void update(Uri contentUri, ContentValues values, String selection, String[] selectionArgs) {
        contentResolver.update(contentUri, values, selection, selectionArgs);
        contentValuesPool.checkIn(values);
    }

    /**
     * Inserts the download row first and stores the returned URI on the download, then links and
     * inserts each asset in index order with download.getId() as its download_id. The assets are
     * written only after the parent row, so the id they take is the one read after the parent
     * insert.
     */
    public void insertDownload(DownloadData download) {
        ContentValues contentValues = contentValuesPool.checkOut();
        downloadToValues(download, contentValues);
        Uri contentUri = insert(DownloadData.getContentUri(context), contentValues);
        download.setContentUri(contentUri);
        long downloadId = download.getId();
        for (int index = 0; index < download.getAssetCount(); index++) {
            DownloadAssetData downloadAsset = download.getAsset(index);
            downloadAsset.setDownloadId(downloadId);
            insertDownloadAsset(downloadAsset);
        }
    }

    protected void insertDownloadAsset(DownloadAssetData downloadAsset) {
        ContentValues contentValues = contentValuesPool.checkOut();
        downloadAssetToValues(downloadAsset, contentValues);
        Uri contentUri = insert(DownloadAssetData.getContentUri(context), contentValues);
        downloadAsset.setContentUri(contentUri);
    }

    /**
     * Returns the downloads whose queue_id equals queueId, ordered by position ascending, each
     * filled with its assets ordered by priority ascending; one asset query runs per download row.
     * With no matching download rows the list is empty.
     */
    public List<DownloadData> queryDownloads(String queueId) {
        ArrayList<DownloadData> downloads = new ArrayList<>();
        String downloadsSelection = "queue_id=?";
        // String.valueOf turns a null queueId into the text "null" rather than a SQL NULL, so it
        // matches only rows holding that text.
        String[] downloadsSelectionArgs = new String[] { String.valueOf(queueId) };
        String downloadsSortOrder = "position ASC";
        String downloadAssetsSortOrder = "priority ASC";
        Cursor downloadCursor = query(DownloadData.getContentUri(context), null, downloadsSelection, downloadsSelectionArgs, downloadsSortOrder);
        if (downloadCursor.moveToFirst()) {
            do {
                DownloadData download = downloadFromCursor(downloadCursor);
                downloads.add(download);
                long downloadId = download.getId();
                // The id is a long concatenated straight into the selection, so this query passes
                // no selection args.
                String downloadAssetsSelection = "download_id=" + downloadId;
                Cursor downloadAssetCursor = contentResolver.query(DownloadAssetData.getContentUri(context), null, downloadAssetsSelection, null, downloadAssetsSortOrder);
                if (downloadAssetCursor.moveToFirst()) {
                    do {
                        DownloadAssetData downloadAsset = downloadAssetFromCursor(downloadAssetCursor);
                        download.addAsset(downloadAsset);
                    } while (downloadAssetCursor.moveToNext());
                }
                // Closed inside the loop so at most one asset cursor is open at a time alongside
                // the download cursor.
                downloadAssetCursor.close();
            } while (downloadCursor.moveToNext());
        }
        downloadCursor.close();
        return downloads;
    }

    /**
     * Deletes the download row by its own URI, then every asset row whose download_id matches the
     * download's id.
     */
    public void deleteDownload(DownloadData download) {
        delete(download.getContentUri(), null, null);
        long downloadId = download.getId();
        String downloadAssetsSelection = "download_id=" + downloadId;
        delete(DownloadAssetData.getContentUri(context), downloadAssetsSelection, null);
    }

    /**
     * Rewrites every mapped column of the download, then each asset through updateDownloadAsset,
     * each with its own pooled values object; every row is addressed by its own content URI, so
     * the selection is null.
     */
    public void updateDownload(DownloadData download) {
        ContentValues contentValues = contentValuesPool.checkOut();
        downloadToValues(download, contentValues);
        update(download.getContentUri(), contentValues, null, null);
        for (int index = 0; index < download.getAssetCount(); index++) {
            DownloadAssetData downloadAsset = download.getAsset(index);
            updateDownloadAsset(downloadAsset);
        }
    }

    public void updateDownloadAsset(DownloadAssetData downloadAsset) {
        ContentValues contentValues = contentValuesPool.checkOut();
        downloadAssetToValues(downloadAsset, contentValues);
        update(downloadAsset.getContentUri(), contentValues, null, null);
    }

    /**
     * The single-column updates below write only the named field and leave the other columns of
     * the row as they were; state is stored as the enum constant's name.
     */
    public void updateDownloadState(DownloadData download) {
        ContentValues contentValues = contentValuesPool.checkOut();
        contentValues.put("state", download.getState().name());
        update(download.getContentUri(), contentValues, null, null);
    }

    public void updateDownloadPosition(DownloadData download) {
        ContentValues contentValues = contentValuesPool.checkOut();
        contentValues.put("position", download.getPosition());
        update(download.getContentUri(), contentValues, null, null);
    }

    public void updateDownloadTimeCompleted(DownloadData download) {
        ContentValues contentValues = contentValuesPool.checkOut();
        contentValues.put("time_completed", download.getTimeCompleted());
        update(download.getContentUri(), contentValues, null, null);
    }

    public void updateDownloadAssetState(DownloadAssetData downloadAsset) {
        ContentValues contentValues = contentValuesPool.checkOut();
        contentValues.put("state", downloadAsset.getState().name());
        update(downloadAsset.getContentUri(), contentValues, null, null);
    }

    /**
     * Writes type and severity together so downloadAssetFromCursor reads back a matching pair.
     */
    public void updateDownloadAssetError(DownloadAssetData downloadAsset) {
        ContentValues contentValues = contentValuesPool.checkOut();
        contentValues.put("error_type", downloadAsset.getError().getType().name());
        contentValues.put("error_severity", downloadAsset.getError().getSeverity().name());
        update(downloadAsset.getContentUri(), contentValues, null, null);
    }

    /**
     * Looks every column up by name, so column order in the cursor doesn't matter; the cursor must
     * already sit on a row. The state text goes through DownloadState.valueOf, which throws
     * IllegalArgumentException for a name with no matching constant.
     */
    public DownloadData downloadFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("_id");
        int stateIndex = cursor.getColumnIndex("state");
        int timeCompletedIndex = cursor.getColumnIndex("time_completed");
        int positionIndex = cursor.getColumnIndex("position");
        int productIdIndex = cursor.getColumnIndex("media_id");
        int queueIdIndex = cursor.getColumnIndex("queue_id");
        int metadataIndex = cursor.getColumnIndex("metadata");
        long id = cursor.getLong(idIndex);
        String state = cursor.getString(stateIndex);
        long timeCompleted = cursor.getLong(timeCompletedIndex);
        int position = cursor.getInt(positionIndex);
        String queueId = cursor.getString(queueIdIndex);
        String mediaId = cursor.getString(productIdIndex);
        byte[] metadataBlob = cursor.getBlob(metadataIndex);
        DownloadData download = new DownloadData(mediaId);
        download.setId(id);
        download.setState(DownloadState.valueOf(state));
        download.setPosition(position);
        download.setTimeCompleted(timeCompleted);
        download.setQueueId(queueId);
        download.setMetadata(Metadata.fromBlob(metadataBlob));
        return download;
    }

    /**
     * Clears values first, then writes every column the cursor side reads except _id; state is
     * stored by enum name so DownloadState.valueOf can read it back.
     */
    protected void downloadToValues(DownloadData download, ContentValues values) {
        values.clear();
        values.put("state", download.getState().name());
        values.put("time_completed", download.getTimeCompleted());
        values.put("position", download.getPosition());
        values.put("media_id", download.getMediaId());
        values.put("queue_id", download.getQueueId());
        values.put("metadata", download.getMetadata().toBlob());
    }

    /**
     * Reads the same columns downloadAssetToValues writes plus _id, and rebuilds the asset with
     * its error, file, metadata and parent download id.
     */
    protected DownloadAssetData downloadAssetFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("_id");
        int assetIdIndex = cursor.getColumnIndex("asset_id");
        int stateIndex = cursor.getColumnIndex("state");
        int errorTypeIndex = cursor.getColumnIndex("error_type");
        int errorSeverityIndex = cursor.getColumnIndex("error_severity");
        int urlIndex = cursor.getColumnIndex("url");
        int fileIndex = cursor.getColumnIndex("file");
        int contentLengthIndex = cursor.getColumnIndex("content_length");
        int metadataIndex = cursor.getColumnIndex("metadata");
        int positionIndex = cursor.getColumnIndex("priority");
        int downloadIdIndex = cursor.getColumnIndex("download_id");
        long id = cursor.getLong(idIndex);
        String assetId = cursor.getString(assetIdIndex);
        String stateString = cursor.getString(stateIndex);
        String errorTypeString = cursor.getString(errorTypeIndex);
        String errorSeverityString = cursor.getString(errorSeverityIndex);
        String url = cursor.getString(urlIndex);
        String file = cursor.getString(fileIndex);
        long contentLength = cursor.getLong(contentLengthIndex);
        byte[] metadataBlob = cursor.getBlob(metadataIndex);
        int priority = cursor.getInt(positionIndex);
        long downloadId = cursor.getLong(downloadIdIndex);
        DownloadError.Type errorType = DownloadError.Type.valueOf(errorTypeString);
        DownloadError.Severity errorSeverity = DownloadError.Severity.valueOf(errorSeverityString);
        DownloadError error;
        // A stored NONE/NONE pair maps back to the shared DownloadError.NONE instance; any other
        // pair, for example type NONE with a non-NONE severity, gets a new DownloadError.
        if (errorType == DownloadError.Type.NONE && errorSeverity == DownloadError.Severity.NONE)
            error = DownloadError.NONE;
        else
            error = new DownloadError(errorType, errorSeverity);
        DownloadAssetData downloadAsset = new DownloadAssetData(assetId, url, contentLength, priority);
        downloadAsset.setId(id);
        downloadAsset.setState(DownloadState.valueOf(stateString));
        downloadAsset.setError(error);
        downloadAsset.setFile(file);
        downloadAsset.setMetadata(Metadata.fromBlob(metadataBlob));
        downloadAsset.setDownloadId(downloadId);
        return downloadAsset;
    }

    /**
     * Writes every asset column except _id, including download_id so the row keeps its link to the
     * parent; error type and severity are stored as separate enum names.
     */
    protected void downloadAssetToValues(DownloadAssetData downloadAsset, ContentValues values) {
        values.put("asset_id", downloadAsset.getAssetId());
        values.put("url", downloadAsset.getUrl());
        values.put("file", downloadAsset.getFile());
        values.put("state", downloadAsset.getState().name());
        values.put("error_type", downloadAsset.getError().getType().name());
        values.put("error_severity", downloadAsset.getError().getSeverity().name());
        values.put("content_length", downloadAsset.getContentLength());
        values.put("metadata", downloadAsset.getMetadata().toBlob());
        values.put("priority", downloadAsset.getPriority());
        values.put("download_id", downloadAsset.getDownloadId());
    }
}
