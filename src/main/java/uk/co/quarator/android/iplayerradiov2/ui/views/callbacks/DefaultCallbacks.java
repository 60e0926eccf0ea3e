/*
 * Provides show, hide and reset hooks, each of which does nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.callbacks;

public class DefaultCallbacks {

    public void onShow() {
    }

    public void onHide() {
    }

    public void onReset() {
    }
}
