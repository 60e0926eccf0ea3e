/*
 * Contract for a compact programme summary: station, title and a start-to-end time range, with
 * clear and loading states.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import java.util.Date;

public interface ProgrammeInfoView {
    void clear();

    void setDetails(String station, String title);

    void setTimeRange(Date startTime, Date endTime);

    void showLoading();
}
