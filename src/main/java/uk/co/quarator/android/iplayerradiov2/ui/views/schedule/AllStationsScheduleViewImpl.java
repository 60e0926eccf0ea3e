/*
 * Hosts the all-stations schedule screen: a station picker, a day schedule view and a top-level
 * failed-to-load panel, all found in one inflated layout. Callers reach the picker and the
 * schedule through getters and drive the error panel with plain visibility changes, with no
 * animation. setupRetryClickListener wraps the caller's RetryListener in a new listener that
 * forwards onRetry to it. setStationScheduleTopOffset passes a layout offset straight through to
 * the schedule view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.schedule.ScheduleView;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayScheduleView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView.RetryListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule.StationScheduleViewImpl;

public final class AllStationsScheduleViewImpl extends RelativeLayout implements ScheduleView {

    private final StationScheduleViewImpl stationScheduleView;
    private final ScheduleStationPickerView scheduleStationPickerView;
    private final FailedToLoadViewImpl failedToLoadView;

    public AllStationsScheduleViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllStationsScheduleViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With attachToRoot true, inflate returns this view, so root.findViewById searches the
        // newly inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.m_all_station_schedule, this, true);
        stationScheduleView = (StationScheduleViewImpl) root.findViewById(R.id.station_schedule_view);
        scheduleStationPickerView = (ScheduleStationPickerView) root.findViewById(R.id.circular_stations_list_view);
        failedToLoadView = (FailedToLoadViewImpl) root.findViewById(R.id.top_level_failed_to_load_view);
    }

    /**
     * The schedule view field is set in the constructor, so this can be called at any time after
     * construction.
     */
    public void setStationScheduleTopOffset(int offset) {
        stationScheduleView.setTopOffset(offset);
    }

    @Override
    public DayScheduleView getStationScheduleView() {
        return stationScheduleView;
    }

    @Override
    public ScheduleStationPickerView getScheduleStationPickerView() {
        return scheduleStationPickerView;
    }

    @Override
    public void showError() {
        // showError and hideError only switch the panel between VISIBLE and GONE; they do not
        // touch any loading indicator.
        failedToLoadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        failedToLoadView.setVisibility(View.GONE);
    }

    @Override
    public void setupRetryClickListener(final RetryListener retryListener) {
        // The panel holds a forwarding listener, not the caller's object. The caller's listener is
        // read when a retry fires, and onRetry would throw NullPointerException if null had been
        // passed in.
        failedToLoadView.setRetryClickListener(new RetryListener() {
            @Override
            public void onRetry() {
                retryListener.onRetry();
            }
        });

    }

    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        return failedToLoadView;
    }
}
