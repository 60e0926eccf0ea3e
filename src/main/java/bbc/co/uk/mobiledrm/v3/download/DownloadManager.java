/*
 * Contract for starting, pausing, deleting and querying DRM downloads keyed by DrmRequest, with
 * progress and outcome reported through a per-download DownloadListener.
 */
package bbc.co.uk.mobiledrm.v3.download;

import java.net.URI;

public interface DownloadManager {
    void download(URI inputUri, DrmRequest request, DownloadListener listener);

    void delete(DrmRequest id);

    void pause(DrmRequest id);

    long getBytesDownloaded(DrmRequest id);

    boolean isComplete(DrmRequest id);

    License getRights(DrmRequest id);

    /**
     * In HssDownloader, onAccepted comes before onError even when starting a new download fails.
     */
    interface DownloadListener {
        /**
         * The download request has been accepted.
         */
        void onAccepted();

        void onProgress(long preparedBytes, long totalBytes);

        void onError(DownloadFailure downloadFailure);

        void onComplete();
    }
}
