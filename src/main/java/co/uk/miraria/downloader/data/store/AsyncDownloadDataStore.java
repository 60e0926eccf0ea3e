/*
 * Writes downloads and their assets to the content provider through an AsyncQueryHandler, so
 * inserts, updates and deletes run off the calling thread. An async insert reports no row id in
 * time, so each record's content URI is predicted first. The next id for each table is read once
 * from the provider through a local provider client and then incremented in memory for each later
 * insert. Pooled ContentValues travel as the cookie and return to the pool when the handler
 * reports an insert or update complete. If the local provider can't be reached, inserts fall back
 * to the base class.
 */
package co.uk.miraria.downloader.data.store;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.data.provider.DownloadDataContentProvider;
import co.uk.miraria.downloader.log.LogHelper;

public class AsyncDownloadDataStore extends DownloadDataStore {
	private static final String TAG = "AsyncDownloadDataStore";

	/**
	 * One token is shared by every operation, so the completion callbacks tell requests apart by
	 * cookie, not token.
	 */
	private static final int TOKEN = 0;

	private AsyncQueryHandler asyncQueryHandler;

	/**
	 * -1 means the provider has not been asked yet; afterwards it holds the id last handed out for
	 * a download row.
	 */
	private int downloadPeekId = -1;

	private int downloadAssetPeekId = -1;

	public AsyncDownloadDataStore(Context context) {
		super(context);
		this.asyncQueryHandler = new AsyncQueryHandler(context.getContentResolver()) {

			@Override
			protected void onInsertComplete(int token, Object cookie, Uri uri) {
				super.onInsertComplete(token, cookie, uri);
				ContentValues contentValues = (ContentValues) cookie;
				getContentValuesPool().checkIn(contentValues);
			}

			@Override
			protected void onUpdateComplete(int token, Object cookie,
					int result) {
				super.onUpdateComplete(token, cookie, result);
				ContentValues contentValues = (ContentValues) cookie;
				getContentValuesPool().checkIn(contentValues);
			}

		};
	}

	/**
	 * The first call for a table asks the provider; later calls add one to the cached value. For
	 * example, a provider answer of 42 gives ids 42, 43, 44 across three inserts. The predictions
	 * assume rows are inserted in the same order the ids were handed out.
	 */
	private Uri peekContentUri(Uri contentUri) throws IllegalStateException {

		Uri id;
		if (contentUri.equals(DownloadData.getContentUri(getContext()))) {
			if (downloadPeekId == -1) {
				downloadPeekId = peekId(contentUri);
			} else {
				downloadPeekId++;
			}
			id = ContentUris.withAppendedId(contentUri, downloadPeekId);
		} else {
			if (downloadAssetPeekId == -1) {
				downloadAssetPeekId = peekId(contentUri);
			} else {
				downloadAssetPeekId++;
			}
			id = ContentUris.withAppendedId(contentUri, downloadAssetPeekId);
		}
		return id;
	}

	/**
	 * getLocalContentProvider is non-null only when the provider runs in this process; otherwise
	 * the IllegalStateException thrown here makes the insert methods fall back.
	 */
	private int peekId(Uri uri) throws IllegalStateException {
		ContentProviderClient acquireContentProviderClient = getContentResolver()
				.acquireContentProviderClient(uri);
		DownloadDataContentProvider localContentProvider = (DownloadDataContentProvider) acquireContentProviderClient
				.getLocalContentProvider();
		if (localContentProvider == null) {
			throw new IllegalStateException();
		}
		int peekId = localContentProvider.peekId(uri);
		acquireContentProviderClient.release();
		return peekId;
	}

	@Override
	public void insertDownload(final DownloadData download) {
		try {
			Uri peekContentUri = peekContentUri(DownloadData
					.getContentUri(getContext()));
			download.setContentUri(peekContentUri);

			long downloadId = download.getId();
			ContentValues contentValues = getContentValuesPool().checkOut();
			downloadToValues(download, contentValues);
			// The same ContentValues is both cookie and data, so onInsertComplete can return it to
			// the pool.
			this.asyncQueryHandler.startInsert(TOKEN, contentValues,
					DownloadData.getContentUri(getContext()), contentValues);

			// Each asset gets this download's id before its own insert, so asset rows point at the
			// predicted download row.
			for (int i = 0; i < download.getAssetCount(); i++) {
				DownloadAssetData downloadAssetData = download.getAsset(i);
				downloadAssetData.setDownloadId(downloadId);
				insertDownloadAsset(downloadAssetData);
			}

		} catch (IllegalStateException e) {
			if (LogHelper.isLoggable(Log.WARN)) {
				Log.w(TAG,
						"unable to get local content provider, please make sure that the DownloadDataContentProvider is running "
								+ "in the same process as the DownloadQueueService");
			}
			// The fallback uses the base class's insert path, which does not use the peeked id.
			super.insertDownload(download);
		}

	}

	@Override
	protected void insertDownloadAsset(DownloadAssetData downloadAssetData) {
		try {
			Uri peekContentUri = peekContentUri(DownloadAssetData
					.getContentUri(getContext()));
			downloadAssetData.setContentUri(peekContentUri);

			ContentValues contentValues = getContentValuesPool().checkOut();
			downloadAssetToValues(downloadAssetData, contentValues);
			this.asyncQueryHandler.startInsert(TOKEN, contentValues,
					DownloadAssetData.getContentUri(getContext()),
					contentValues);
		} catch (IllegalStateException e) {
			if (LogHelper.isLoggable(Log.WARN)) {
				Log.w(TAG,
						"unable to get local content provider, please make sure that the DownloadDataContentProvider is running "
								+ "in the same process as the DownloadQueueService");
			}
			super.insertDownloadAsset(downloadAssetData);
		}

	}

	@Override
	protected void delete(Uri contentUri, String where, String[] whereArgs) {
		// No cookie is passed, since delete borrows nothing from the pool.
		this.asyncQueryHandler.startDelete(TOKEN, null, contentUri, where,
				whereArgs);
	}

	@Override
	protected void update(Uri downloadUri, ContentValues values, String where,
			String[] selectionArgs) {
		// Because values is also the cookie, onUpdateComplete checks it into the pool, so callers
		// must not reuse it after this call.
		this.asyncQueryHandler.startUpdate(TOKEN, values, downloadUri, values,
				where, selectionArgs);
	}

}
