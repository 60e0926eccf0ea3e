package co.uk.miraria.downloader.queue.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.DownloadQueue;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.storage.DownloadStorageSpaceValues;
import co.uk.miraria.downloader.storage.StorageSpaceListener;
import co.uk.miraria.downloader.storage.StorageSpaceMonitor;
import co.uk.miraria.downloader.storage.StorageSpaceValues;
import co.uk.miraria.downloader.storage.impl.ExternalDownloadsStorageSpaceValues;
import co.uk.miraria.downloader.storage.utils.ExternalStorageUtils;

/**
 * Basic controller which listens to changes in storage space and queue contents, notifies the queue when the
 * environment changes and validates the current environment.
 */
public class DefaultDownloadQueueController extends DownloadQueueController {

    /**
     * 1024 × 1024 = 1,048,576 bytes, the default for getStorageSpaceOtherBytesThreshold.
     */
    private static final long DEFAULT_STORAGE_SPACE_OTHER_BYTES_THRESHOLD = 1024 * 1024; // 1 MiB

    private final Context context;
    private DownloadStorageSpaceValues storageSpaceValues;
    private StorageSpaceMonitor storageSpaceMonitor;
    private long storageSpaceOtherBytes;

    public DefaultDownloadQueueController(final Context context, final DownloadQueue queue) {
        super(queue);
        this.context = context;

        // This runs first because the monitor is built around storageSpaceValues, which must
        // already exist.
        setupStorageSpace();
        setupStorageSpaceMonitor();
    }

    private void setupStorageSpace() {
        storageSpaceValues = new ExternalDownloadsStorageSpaceValues(getStorageSpaceMinimumFreeBytes(), this);
        // The values are refreshed before the baseline is taken, so the first comparison starts
        // from current figures.
        storageSpaceValues.update();

        storageSpaceOtherBytes = getStorageSpaceOtherBytes(storageSpaceValues);
    }

    private void setupStorageSpaceMonitor() {
        storageSpaceMonitor = new StorageSpaceMonitor(storageSpaceValues);
        storageSpaceMonitor.setListener(new StorageSpaceListener() {
            @Override
            public void onStorageSpaceChanged(StorageSpaceValues storageSpaceValues) {
                final DownloadStorageSpaceValues downloadStorageSpaceValues = (DownloadStorageSpaceValues) storageSpaceValues;
                long updatedStorageSpaceOtherBytes = getStorageSpaceOtherBytes(downloadStorageSpaceValues);
                // Downloads growing or shrinking are excluded from other bytes, so their own
                // progress never triggers a notification here.
                if (hasStorageSpaceOtherBytesChanged(updatedStorageSpaceOtherBytes)) {
                    notifyEnvironmentChanged();
                    // The baseline moves only when a notification fires, so slow drifts below the
                    // threshold still add up against the last notified value and eventually
                    // trigger one.
                    storageSpaceOtherBytes = updatedStorageSpaceOtherBytes;
                }
            }
        });
    }

    /**
     * Determines how much free space the device must keep for the storage space to be considered sufficient for downloads.
     *
     * @return The device's minimum free storage space, in bytes.
     */
    protected long getStorageSpaceMinimumFreeBytes() {
        // 500 × 1024 × 1024 bytes. Subclasses may override this.
        return 524288000L; // 500 MiB
    }

    /**
     * How much the space used by content other than the current downloads should change by before the queue is notified.
     *
     * @return The number of bytes by which the other used space has to change in order for the queue to know about it.
     */
    protected long getStorageSpaceOtherBytesThreshold() {
        return DEFAULT_STORAGE_SPACE_OTHER_BYTES_THRESHOLD;
    }

    private long getStorageSpaceOtherBytes(DownloadStorageSpaceValues storageSpaceValues) {
        // Space used by everything except the current downloads. For example, 64 GiB total, 10 GiB
        // free and 2 GiB of downloads gives 52 GiB of other bytes.
        return storageSpaceValues.getTotalBytes() - storageSpaceValues.getFreeBytes() - storageSpaceValues.getCurrentDownloadBytes();
    }

    private boolean hasStorageSpaceOtherBytesChanged(long storageSpaceOtherBytes) {
        final long diff = Math.abs(this.storageSpaceOtherBytes - storageSpaceOtherBytes);

        // The comparison is strict, so a change of exactly the threshold (1 MiB by default) does
        // not notify the queue.
        return diff > getStorageSpaceOtherBytesThreshold();
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // Space changes are reported only after onCreate starts the monitor. Until then the
        // baseline stays at its value from construction.
        storageSpaceMonitor.start();
    }

    @Override
    public void onDownloadAdded(Download download) {
        notifyEnvironmentChanged();
    }

    @Override
    public void onDownloadUpdated(Download download) {
        notifyEnvironmentChanged();
    }

    @Override
    public void onDownloadMoved(Download download) {
        notifyEnvironmentChanged();
    }

    @Override
    public void onDownloadRemoved(Download download) {
        notifyEnvironmentChanged();
    }

    @Override
    public void onDownloadStateChanged(Download download) {
        // this is called by downloads and this controller doesn't need to respond by notifying environment changed
    }

    @Override
    public void onDownloadAssetStateChanged(Download download, DownloadAsset asset) {
        // this is called by download assets and this controller doesn't need to respond by notifying environment changed
    }

    @Override
    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, so that check must
        // come first.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()
                && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
    }

    @Override
    public boolean isStorageAvailable() {
        return ExternalStorageUtils.isExternalStorageAvailable() && ExternalStorageUtils.isExternalStorageWritable();
    }

    @Override
    public boolean isEnvironmentValid() {
        Download activeOrPendingDownload = getActiveOrPendingDownload();
        // With no download still to run, storage space is not checked and the environment counts
        // as valid.
        return activeOrPendingDownload != null ? storageSpaceValues.isStorageSpaceSufficient(activeOrPendingDownload) : true;
    }

    /**
     * Returns the first download in queue order that can still run. Errors count only when
     * recoverable, and pending removal, removed and completed downloads are skipped.
     */
    private Download getActiveOrPendingDownload() {
        for (final Download download : this) {
            final DownloadState state = download.getState();
            if(state == DownloadState.ERROR) {
                if(download.getError().getSeverity() != DownloadError.Severity.RECOVERABLE) {
                    continue;
                }
            }
            else {
                if(state == DownloadState.REMOVE_PENDING || state == DownloadState.REMOVED || state == DownloadState.COMPLETED) {
                    continue;
                }
            }

            return (DownloadDTO)download;
        }

        return null;
    }

    @Override
    public void onMetadataUpdated(Metadata metadata) {

    }

    @Override
    public void onDestroy() {
        // The listener is cleared before stopping, so a late space change no longer calls
        // notifyEnvironmentChanged on a destroyed controller.
        storageSpaceMonitor.setListener(null);
        storageSpaceMonitor.stop();
    }
}
