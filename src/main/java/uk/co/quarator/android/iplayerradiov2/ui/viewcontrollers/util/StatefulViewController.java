/*
 * Contract for controllers: view attach and detach, plus saving and restoring state as a plain
 * Object.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

public interface StatefulViewController <VIEWINTERFACE> {

    void onViewInflated(VIEWINTERFACE view);
    void onViewDestroyed();
    Object getState();
    void restoreState(Object data);
}
