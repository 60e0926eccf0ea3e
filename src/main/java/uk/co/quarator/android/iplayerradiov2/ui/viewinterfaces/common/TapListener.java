/*
 * Single-method callback run when a tap occurs; it carries no data.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common;

public interface TapListener {
    void onTap();
}
