/*
 * Callback contract for download events already converted to DownloadItem form.
 * DownloadEventAdapter feeds it, and DownloadRetryObserver implements it to follow one content
 * item.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

public interface DownloadObserver {

    void onProgress(DownloadItem download, long total, long completed, double percent);

    void onError(DownloadItem download, HSSDownloadError error);

    void onStateChanged(DownloadItem download, HSSDownloadState state);

    void onStatusChanged(DownloadItem download, HSSDownloadStatus status);

}
