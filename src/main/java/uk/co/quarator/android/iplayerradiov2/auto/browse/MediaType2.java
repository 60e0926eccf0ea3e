package uk.co.quarator.android.iplayerradiov2.auto.browse;

/**
 * Types used to identify the category of an item displayed in a browser view.
 */
public enum MediaType2
{
    /**
     * Each constant name is the prefix written by MediaId.toString().
     */
    ROOT, DOWNLOADS, LISTEN_LATER, FOLLOWING, BRAND_OR_SERIES, STATIONS, PLAYABLE_ITEM
}
