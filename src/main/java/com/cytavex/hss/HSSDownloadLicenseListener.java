/*
 * Called by HSSDownloadManager.protect, which asks every listener; onDownloadLicenseInstalled
 * follows once the licence bytes are installed.
 */
package com.cytavex.hss;

/**
 * Told when a download needs a licence. Returning false means the listener fetches it and resumes the
 * download through the callback (null for success, else the error); true leaves it to the SDK.
 */
public interface HSSDownloadLicenseListener {
    boolean onDownloadLicenseChallengeReady(HSSDownload download, int drmType, ParameterRunnable callback);

    void onDownloadLicenseInstalled(HSSDownload download, byte[] license);
}
