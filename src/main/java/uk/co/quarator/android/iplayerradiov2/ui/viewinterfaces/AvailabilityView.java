/*
 * View contract that displays an availability end time as a Date, or clears it again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import java.util.Date;

public interface AvailabilityView {
    void setAvailability(final Date end);

    void clearAvailability();
}
