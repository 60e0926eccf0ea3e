/*
 * Reports analytics for a station's schedule screen: a page view once the day selector signals
 * ready, and an action each time a date is picked. The constructor registers a handler for
 * SelectedDateMessage on the hosting fragment, builds the page title and label strings, and
 * creates the day selector, whose ready listener sends the page event. setRefreshing forwards the
 * loading state to that selector.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker.SelectedDateMessage;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class StationSchedulePresenter {
	private final BaseFragment viewController;
	private final StatsReporter analyticsTracker;
	private final DaySelectorView dayPickerView;
	private final String stationId;
	private final String pageTitle;
	private final String selectDayLabel;
	
	public StationSchedulePresenter(BaseFragment viewController, String stationId) {
		this.viewController = viewController;
		// The stats reporter comes from a SearchScheduler built over the fragment.
		this.analyticsTracker = new SearchScheduler(viewController).getStatsReporter();
		// The handler is registered before the title fields are assigned. It reads pageTitle and
		// selectDayLabel only when a message is handled, so it relies on no message being handled
		// during construction.
		registerDaySelectionListener();
		
		this.stationId = stationId;
		
		this.pageTitle = viewController.getString(R.string.live_station_schedule_page, stationId);
		this.selectDayLabel = viewController.getString(R.string.action_type_select_day);
        this.dayPickerView = new DaySelectorView(viewController);
        dayPickerView.setReadyListener(new DaySelectorView.ReadyListener() {
        	@Override
        	public void onReady() {
        		trackBrandEvent();
        	}
        });
	}

	public void setRefreshing(boolean loading) {
		dayPickerView.setActive(loading);
	}
	
	private void trackBrandEvent() {
		// Tags the page event with the station id under the event_master_brand key.
		StringMap genericTrackingPayload = new StringMap("event_master_brand", stationId);
		analyticsTracker.trackPage(pageTitle, genericTrackingPayload);
	}
	
	private void registerDaySelectionListener() {
		viewController.registerHandler(SelectedDateMessage.class, new MessageBus.Handler2<SelectedDateMessage>() {
			@Override
			public void handle(SelectedDateMessage message) {
				// The picked date is measured from the start of today, so the current time of day
				// does not shift the count. A count of 0 gives the today label. For example, 2
				// uses select_schedule_plus formatted with 2, and -1 uses select_schedule_minus
				// formatted with -1, with the sign included.
				Date startOfDay = NitroUtils.getStartOfDayAsDate(new Date());
				long daysBetween = DateUtils.daysBetween(startOfDay, message.getDate());
				String labelToUse;
				if(daysBetween == 0) 
					labelToUse = viewController.getString(R.string.select_schedule_today);
				else if(daysBetween < 0)
					labelToUse = viewController.getString(R.string.select_schedule_minus, daysBetween);
				else
					labelToUse = viewController.getString(R.string.select_schedule_plus, daysBetween);
				analyticsTracker.trackAction(pageTitle, selectDayLabel, labelToUse);
			}
		});
	}
}
