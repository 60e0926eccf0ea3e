/*
 * Names whose name() strings key the download metadata, file download and endpoint maps.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

public enum MetadataKey {
    DISPLAY_TITLE, STREAM, IMAGE, LONG_SYNOPSIS, SHORT_SYNOPSIS, MED_SYNOPSIS, STATION_ID, PLAY_DURATION, PARENTAL_GUIDANCE_TEXT, HAS_PARENTAL_GUIDANCE, DISPLAY_SUBTITLE, TLEC_ID, RELEASE_DATE, PROGRAMME_ID, VPID
}
