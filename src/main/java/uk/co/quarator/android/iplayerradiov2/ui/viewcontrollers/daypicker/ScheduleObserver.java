/*
 * Marker interface with no methods, handed to the carousel through setObserver.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker;

public interface ScheduleObserver {
}
