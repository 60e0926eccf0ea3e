/*
 * Single-method callback that receives a position as a long value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

public interface PositionListener {

    void onPosition(long position);
}
