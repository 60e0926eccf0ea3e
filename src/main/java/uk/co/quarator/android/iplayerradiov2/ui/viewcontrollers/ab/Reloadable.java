/*
 * Declares a single reload hook for components whose content can be refreshed on demand.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

public interface Reloadable {
    void reload();
}
