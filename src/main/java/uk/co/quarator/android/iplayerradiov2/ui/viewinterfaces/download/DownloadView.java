/*
 * Contract for one item's download control. It switches between downloaded, downloading, paused,
 * queued, failed, storage-full and downloadable states, and has tap listeners for download, delete
 * and the downloads page.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public interface DownloadView {

    void showDownloaded();

    void showDownloading();

    void showStorageFull();

    void showFailed();

    void showQueued();

    void showDownloadable();

    void setDownloadClickedListener(TapListener listener);

    void setDeleteDownloadClickedListener(TapListener listener);

    void hideButtonArea();

    void showButtonArea();

    void setDownloadProgress(float progress);

    void setGoToDownloadsPageClickedListener(TapListener listener);

    void setDownloadSize(long size);

    /**
     * Takes the progress value itself, so the paused state comes with its own position.
     */
    void showPaused(float progress);

}
