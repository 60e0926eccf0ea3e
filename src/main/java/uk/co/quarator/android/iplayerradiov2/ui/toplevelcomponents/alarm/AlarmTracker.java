/*
 * Reports alarm-screen actions (stop, snooze, showing or hiding the controls) and night-clock page
 * views to a StatsReporter, always with a null page name for actions.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class AlarmTracker {
	private StatsReporter tracker;
	
	public AlarmTracker(BaseFragment fragment) {
		// The reporter is looked up from the fragment's current activity, so constructing this
		// before the fragment is attached passes null to getInstance.
		tracker = StatsReporter.getInstance(fragment.getActivity());
	}
	
	public void trackChromeVisibility(boolean visible) {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("state", visible ? "visibile" : "hidden");
		tracker.trackAction(null, "click", "chrome", props);
	}
	
	public void trackStop() {
		tracker.trackAction(null, "stop", "alarm");
	}
	
	public void trackSnooze() {
		tracker.trackAction(null, "click", "snooze");
	}
	
	public void trackNightClockPage() {
		tracker.trackPage("radio.night_clock.page");
	}
}
