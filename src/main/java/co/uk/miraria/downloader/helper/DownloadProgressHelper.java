/*
 * Drives progress callbacks for subclasses. While the DownloadQueueClient reports any download in
 * the STARTED state, a self-rescheduling handler message calls onHandleProgress every interval
 * milliseconds. Each state change or service bind also triggers one immediate call. The listener
 * is added only in register, so downloadQueueClient is set before any callback queries it. The
 * handler uses the Looper of the constructing thread, so the helper must be created on such a
 * thread, and onHandleProgress runs there.
 */
package co.uk.miraria.downloader.helper;

import android.os.Handler;
import android.os.Message;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.client.DownloadQueueClient;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;
import co.uk.miraria.downloader.state.DownloadState;

public abstract class DownloadProgressHelper {

    /**
     * The periodic code reschedules itself; the plain code fires once.
     */
    private static final int MSG_NOTIFY_PROGRESS_PERIODIC = 0;
    private static final int MSG_NOTIFY_PROGRESS = 1;

    /**
     * Milliseconds, used as the delay passed to sendEmptyMessageDelayed.
     */
    private static final int DEFAULT_INTERVAL = 2000;

    private DownloadQueueClient downloadQueueClient;
    private DownloadQueueClientListener downloadQueueClientListener;
    private Handler handler;

    private int interval;

    public DownloadProgressHelper() {
        this(DEFAULT_INTERVAL);
    }

    public DownloadProgressHelper(int interval) {

        this.interval = interval;

        downloadQueueClientListener = createDownloadQueueClientListener();
        handler = createHandler();
    }

    private Handler createHandler() {

        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Rescheduling before notifying keeps the cycle going until removeMessages
                    // cancels the pending copy.
                    case MSG_NOTIFY_PROGRESS_PERIODIC:
                        sendEmptyMessageDelayed(MSG_NOTIFY_PROGRESS_PERIODIC, interval);
                        // falls through to notify progress as well
                    case MSG_NOTIFY_PROGRESS:
                        onHandleProgress();
                        break;
                }
            }
        };
    }

    private DownloadQueueClientListener createDownloadQueueClientListener() {

        return new DownloadQueueClientListener() {
            @Override
            public void onServiceAvailable(boolean bound) {
                handleServiceAvailable(bound);
            }

            @Override
            public void onDownloadStateChanged(Download download) {
                handleDownloadStateChanged();
            }

            @Override
            public void onDownloadAssetStateChanged(Download download, DownloadAsset asset) {
            }

            @Override
            public void onNetworkAvailable(boolean available) {
            }

            @Override
            public void onStorageAvailable(boolean available) {
            }

            @Override
            public void onEnvironmentValid(boolean valid) {
            }

            @Override
            public void onDownloadsChanged() {
            }

            @Override
            public void onMetadataUpdated(Metadata metadata) {
            }
        };
    }

    protected abstract void onHandleProgress();

    // *** HANDLERS ***

    private void handleServiceAvailable(boolean bound) {

        if (bound) {
            handleDownloadStateChanged();
        }
    }

    private void handleDownloadStateChanged() {

        // send/remove delayed messages
        boolean hasDownloads = downloadQueueClient.hasDownloads(DownloadState.STARTED);
        if (hasDownloads) {
            // The hasMessages check stops a second periodic chain from starting, which would
            // double the notification rate.
            if (!handler.hasMessages(MSG_NOTIFY_PROGRESS_PERIODIC)) {
                handler.sendEmptyMessage(MSG_NOTIFY_PROGRESS_PERIODIC);
            }
        } else {
            handler.removeMessages(MSG_NOTIFY_PROGRESS_PERIODIC);
        }

        // send immediate message
        handler.sendEmptyMessage(MSG_NOTIFY_PROGRESS);
    }

    // *** PUBLIC INTERFACE ***

    public void register(DownloadQueueClient downloadQueueClient) {

        this.downloadQueueClient = downloadQueueClient;
        this.downloadQueueClient.addListener(downloadQueueClientListener);

        // When the client is already connected, the state is checked at once rather than waiting
        // for onServiceAvailable(true).
        if (this.downloadQueueClient.isConnected()) {
            handleDownloadStateChanged();
        }
    }

    public void unregister() {

        // Guards against unregister before register; only periodic messages are removed, so an
        // immediate message already queued can still run.
        if (downloadQueueClient != null) {

            downloadQueueClient.removeListener(downloadQueueClientListener);
            handler.removeMessages(MSG_NOTIFY_PROGRESS_PERIODIC);
        }
    }
}
