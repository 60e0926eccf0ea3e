/*
 * Holds a long stamp that SlotPool reads and then overwrites.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

public interface Stamped {
    void setStamp(long value);

    long getStamp();
}
