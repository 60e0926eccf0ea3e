/*
 * Maps DownloadQueue objects to rows behind a ContentResolver, at the content URI that
 * DownloadQueue gives for the context. Insert writes the row and sets the returned row URI on the
 * queue, and update and delete target that URI, so a queue must be inserted first. Reads return
 * descriptors built from each cursor row rather than full queues. A row holds the queue id, the
 * state by enum name, the factory class name and the metadata as a blob.
 */
package co.uk.miraria.downloader.queue.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.DownloadQueue;
import co.uk.miraria.downloader.queue.DownloadQueueDescriptor;
import co.uk.miraria.downloader.queue.state.DownloadQueueState;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueueStore {

    private Context context;
    private ContentResolver contentResolver;

    public DownloadQueueStore(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    public void insertDownloadQueue(DownloadQueue downloadQueue) {

        ContentValues values = new ContentValues();

        // Insert and update both build values through the same mapper, so they write the same
        // columns.
        values = downloadQueueToValues(downloadQueue,values);

        Uri contentUri = contentResolver.insert(DownloadQueue.getContentUri(context), values);

        downloadQueue.setContentUri(contentUri);

    }

    public List<DownloadQueueDescriptor> queryDownloadQueueDescriptors() {

        ArrayList<DownloadQueueDescriptor> downloadAgentDescriptors = new ArrayList<DownloadQueueDescriptor>();

        // No projection, selection or sort order is given, so every column of every row comes back
        // in the provider's order.
        Cursor downloadAgentCursor = contentResolver.query(DownloadQueue.getContentUri(this.context), null, null, null, null);

        // On an empty table moveToFirst returns false and the method returns an empty list.
        if (downloadAgentCursor.moveToFirst()) {

            do {

                DownloadQueueDescriptor downloadAgentDescriptor = downloadQueueDescriptorFromCursor(downloadAgentCursor);

                downloadAgentDescriptors.add(downloadAgentDescriptor);

            } while (downloadAgentCursor.moveToNext());

        }

        downloadAgentCursor.close();

        return downloadAgentDescriptors;
    }

    public void updateDownloadQueue(DownloadQueue downloadQueue) {

        ContentValues values = new ContentValues();

        values = downloadQueueToValues(downloadQueue,values);

        // A null selection applies the update to the whole row URI set at insert.
        contentResolver.update(downloadQueue.getContentUri(), values, null, null);
    }

    public void deleteDownloadQueue(DownloadQueue downloadQueue) {

        contentResolver.delete(downloadQueue.getContentUri(), null, null);

    }

    public DownloadQueueDescriptor downloadQueueDescriptorFromCursor(Cursor cursor) {

        // Columns are looked up by name, so their order in the provider does not matter.
        int idIndex = cursor.getColumnIndex("_id");
        int queueIdIndex = cursor.getColumnIndex("queue_id");
        int stateIndex = cursor.getColumnIndex("state");
        int metadataIndex = cursor.getColumnIndex("metadata");
        int factoryClassNameIndex = cursor.getColumnIndex("factory");

        final long id = cursor.getLong(idIndex);
        final String stateText = cursor.getString(stateIndex);
        // A state text that matches no enum name makes valueOf throw IllegalArgumentException,
        // which ends the whole query.
        final DownloadQueueState state = DownloadQueueState.valueOf(stateText);
        final String queueId = cursor.getString(queueIdIndex);
        final byte[] metadataBlob = cursor.getBlob(metadataIndex);
        final Metadata metadata = Metadata.fromBlob(metadataBlob);
        final String factory = cursor.getString(factoryClassNameIndex);

        // Values are copied into finals first, so the descriptor stays valid after the cursor
        // moves on or closes.
        return new DownloadQueueDescriptor() {

            @Override
            public long getId() {
                return id;
            }

            @Override
            public String getQueueId() {
                return queueId;
            }

            @Override
            public DownloadQueueState getState() {
                return state;
            }

            @Override
            public String getFactory() {
                return factory;
            }

            @Override
            public Metadata getMetadata() {
                return metadata;
            }

        };
    }

    public ContentValues downloadQueueToValues(DownloadQueue downloadQueue, ContentValues values) {

        // Clears the passed container so that a reused one carries no stale columns; the same
        // object is returned.
        values.clear();
        values.put("queue_id", downloadQueue.getQueueId());
        // The state is stored by name so that valueOf can restore it when the row is read.
        values.put("state", downloadQueue.getState().name());
        values.put("factory", downloadQueue.getFactoryClassName());
        values.put("metadata", downloadQueue.getMetadata().toBlob());

        return values;

    }
}
