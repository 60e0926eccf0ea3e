/*
 * Turns schedule-screen bus messages into analytics calls. The constructor registers three
 * handlers on the fragment. ValueMessage brands become page views, SelectedDateMessage dates
 * become select-day actions, and StatusTextMessage text becomes select-station actions. Every call
 * goes through a StatsReporter obtained from a SearchScheduler, and all labels come from the
 * fragment's string resources, so the fragment must be attached when this is constructed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StatusTextMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ValueMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker.SelectedDateMessage;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class ScheduleAnalytics {

    private final StatsReporter tracker;
    private final String pageName;
    private final String selectDayAction;
    private final String selectStationAction;
    private final BaseFragment fragment;

    public ScheduleAnalytics(BaseFragment fragment) {
        this.fragment = fragment;
        this.tracker = new SearchScheduler(fragment).getStatsReporter();
        // The handlers are registered before the string fields below are assigned. They read those
        // fields only when a message arrives.
        registerMessageListeners();
        this.pageName = fragment.getString(R.string.all_stations_schedule_page);
        this.selectDayAction = fragment.getString(R.string.action_type_select_day);
        this.selectStationAction = fragment.getString(R.string.action_type_select_station_from_all_stations_schedule);
    }

    private void trackBrandSelected(String brand) {
        StringMap context = new StringMap("event_master_brand", brand);
        // pageName is a format string with the brand substituted in. The brand is also sent in the
        // context under event_master_brand.
        tracker.trackPage(String.format(pageName, brand), context);
    }

    private void trackDaySelected(SelectedDateMessage message) {
        // Zero selects the today string. Negative values use the minus string and positive values
        // the plus string, each formatted with the signed count, so -2 is passed as -2 rather than
        // 2.
        long daysFromNow = DateUtils.daysBetween(NitroUtils.getStartOfDayAsDate(new Date()), message.getDate());
        String dayAction = daysFromNow == 0 ? fragment.getString(R.string.select_schedule_today)
                : (daysFromNow < 0 ? fragment.getString(R.string.select_schedule_minus, daysFromNow) : fragment.getString(R.string.select_schedule_plus, daysFromNow));
        // The page argument is null for both schedule actions.
        tracker.trackAction(null, selectDayAction, dayAction);
    }

    private void trackStationSelected(StatusTextMessage event) {
        tracker.trackAction(null, selectStationAction, event.getText());
    }

    private void registerMessageListeners() {
        this.fragment.registerHandler(ValueMessage.class, new MessageBus.Handler2<ValueMessage>() {
            @Override
            public void handle(ValueMessage message) {
                trackBrandSelected(message.getValue());
            }
        });

        this.fragment.registerHandler(SelectedDateMessage.class, new MessageBus.Handler2<SelectedDateMessage>() {
            @Override
            public void handle(SelectedDateMessage message) {
                trackDaySelected(message);
            }
        });

        this.fragment.registerHandler(StatusTextMessage.class, new MessageBus.Handler2<StatusTextMessage>() {
            @Override
            public void handle(StatusTextMessage message) {
                trackStationSelected(message);
            }
        });
    }

}
