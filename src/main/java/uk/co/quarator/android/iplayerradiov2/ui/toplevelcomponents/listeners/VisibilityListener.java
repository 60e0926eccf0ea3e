/*
 * Callback pair telling an implementer when something is shown or hidden.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners;

public interface VisibilityListener {
    public void onShow();

    public void onHide();
}
