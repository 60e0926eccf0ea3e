/*
 * Callback pair told when a drawer opens and when it closes; NavigationBarView.setDrawerListener
 * takes this type.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface DrawerListener {
    void onDrawerOpened();
    void onDrawerClosed();
}
