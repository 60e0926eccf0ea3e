/*
 * Setters for a programme's full details; the start and end times are long values and the first
 * broadcast is a Date.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.readmore;

import java.util.Date;

/**
 * Full details of a programme shown on reading more: titles, synopsis, times, duration and labels.
 */
public interface ReadMoreView {

    void setDateRange(long start, long end);

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setLongSynopsis(String synopsis);

    void setBroadcastDate(Date firstBroadcastDate);

    void showVideoLabel();

    void setDuration(long duration);
}
