/*
 * One yes-or-no check, queried through isOpen.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

public interface Gate {
    boolean isOpen();
}
