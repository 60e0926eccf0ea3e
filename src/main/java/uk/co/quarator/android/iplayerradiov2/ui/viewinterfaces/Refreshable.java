/*
 * One-method contract for anything that can be asked to refresh its contents.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface Refreshable {
    void refresh();
}
