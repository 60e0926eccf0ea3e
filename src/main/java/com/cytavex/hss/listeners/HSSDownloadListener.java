/*
 * Each of the four callbacks names the HSSDownload it concerns, so one listener can follow many
 * downloads; progress reports total and completed amounts plus a percentage.
 */
package com.cytavex.hss.listeners;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

/**
 * Events of every download of the HSSDownloadManager.
 */
public interface HSSDownloadListener {
    void onDownloadStatusChanged(HSSDownload download, HSSDownloadStatus status);

    void onDownloadStateChanged(HSSDownload download, HSSDownloadState state);

    void onDownloadErrorChanged(HSSDownload download, HSSDownloadError error);

    void onDownloadProgressChanged(HSSDownload download, long total, long completed, double percent);
}
