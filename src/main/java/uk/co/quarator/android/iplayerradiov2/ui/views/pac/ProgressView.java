/*
 * Progress display contract taking a live flag, a Date range and int millisecond times.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import java.util.Date;

interface ProgressView {

    void reset();

    void setLive(boolean live);

    void setTimeRange(Date start, Date end);

    void setElapsedTimeText(int millis);

    void setDurationText(int millis);

}
