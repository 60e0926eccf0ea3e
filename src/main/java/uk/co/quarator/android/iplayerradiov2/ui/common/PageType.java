/*
 * Two page kinds, STATION and LOCAL_RADIO_PAGE, with no data attached.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

public enum PageType {
    STATION,
    LOCAL_RADIO_PAGE;
}
