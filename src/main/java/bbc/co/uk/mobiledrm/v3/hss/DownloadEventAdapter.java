/*
 * Bridges the SDK's download listener to a DownloadObserver. Each of the four events wraps the raw
 * HSSDownload in a fresh HssDownloadItem and forwards the other arguments unchanged.
 * HssAgentWrapper creates one adapter per registered observer.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;

class DownloadEventAdapter implements HSSDownloadListener {

    private final DownloadObserver observer;

    public DownloadEventAdapter(DownloadObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onDownloadStatusChanged(HSSDownload download, HSSDownloadStatus status) {
        // A new wrapper is built for every event, so observers cannot rely on getting the same
        // DownloadItem instance twice and must compare by content, as DownloadRetryObserver does
        // with getExtra.
        observer.onStatusChanged(new HssDownloadItem(download), status);
    }

    @Override
    public void onDownloadStateChanged(HSSDownload download, HSSDownloadState state) {
        observer.onStateChanged(new HssDownloadItem(download), state);
    }

    @Override
    public void onDownloadErrorChanged(HSSDownload download, HSSDownloadError error) {

        observer.onError(new HssDownloadItem(download), error);
    }


    @Override
    public void onDownloadProgressChanged(HSSDownload download, long total, long completed, double percent) {
        observer.onProgress(new HssDownloadItem(download), total, completed, percent);
    }
}
