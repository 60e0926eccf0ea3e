/*
 * Three consumption modes that carry no extra data beyond their identity and name.
 */
package uk.co.quarator.echo.enums;

/**
 * How the media is consumed: a live stream, an on-demand stream or a download.
 */
public enum MediaType2 {
    LIVE,
    ON_DEMAND,
    DOWNLOAD
}
