/*
 * Values are listed in progress order and reach listeners through onDownloadStatusChanged.
 */
package com.cytavex.hss.downloads;

/**
 * How far a download has come: added, under way (manifest, licence, media), or complete.
 */
public enum HSSDownloadStatus {
    STATUS_PREPARING,
    STATUS_DOWNLOADING,
    STATUS_FINISHED
}
