/*
 * Declares a schedule screen built from a station picker and a day schedule sub-view, with its own
 * error state and retry listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.schedule;

import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayScheduleView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.schedule.ScheduleStationPickerView;

public interface ScheduleView {

    void showError();

    void hideError();

    void setupRetryClickListener(FailedToLoadView.RetryListener onRetryClickListener);

    ScheduleStationPickerView getScheduleStationPickerView();

    DayScheduleView getStationScheduleView();

    /**
     * Returns the concrete FailedToLoadViewImpl, while retry is registered through the
     * FailedToLoadView listener type.
     */
    FailedToLoadViewImpl getFailedToLoadView();

}
