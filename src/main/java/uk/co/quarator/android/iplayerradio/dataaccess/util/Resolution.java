package uk.co.quarator.android.iplayerradio.dataaccess.util;

/**
 * The 'resolution' of a station image or icon.
 */
public enum Resolution {
    /**
     * Low resolution: small images
     */
    low,
    /**
     * High resolution: large images
     */
    high
}
