/*
 * Reported to listeners through onDownloadStateChanged, separately from HSSDownloadStatus.
 */
package com.cytavex.hss.downloads;

/**
 * What a download is doing now, for display: queued (or held after an error), transferring, or paused.
 */
public enum HSSDownloadState {
    WAITING,
    DOWNLOADING,
    PAUSED
}
