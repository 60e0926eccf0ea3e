/*
 * Categories of download failure carried by DownloadFailure and switched on by ErrorMapper.
 */
package bbc.co.uk.mobiledrm.v3.download;

public enum FailureType {
    UNKNOWN,
    AUTH_TOKEN, RIGHTS, MEDIA_SELECTION, HSS_ERROR
}
