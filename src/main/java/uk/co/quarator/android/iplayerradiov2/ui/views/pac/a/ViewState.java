/*
 * The overlay state to show, rendered by StateView and mapped to a view by OverlayVisibility.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac.a;

public enum ViewState {
    NOTHING, EXPIRED, SEEKING, LOADING, TIME_REMAINING
}
