package bbc.co.uk.mobiledrm.v3.download;

/**
 * Downloads protected content and keeps the licence of each download.
 */
public interface DrmDownloader extends DownloadManager, LicenseStore {
}
