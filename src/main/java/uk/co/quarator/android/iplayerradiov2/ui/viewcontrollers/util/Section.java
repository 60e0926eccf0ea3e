/*
 * Seven section values, NONE among them, in declaration order.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

public enum Section {
    NONE,
    HOME,
    HIGHLIGHTS,
    MY_RADIO,
    SCHEDULE,
    DOWNLOADS,
    ALARM
}
