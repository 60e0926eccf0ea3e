/*
 * Turns alarm-settings choices into analytics events, sent through a StatsReporter obtained once
 * at construction. Each track method builds the event label and, where there is a value, a
 * one-entry property map keyed "setting" (or "event_master_brand" for the station). It then calls
 * trackAction with a null page name. trackSettingsPage records a page view rather than an action.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.alarm.WeekdayMask;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.TimeSelectedMessage;

public final class AlarmSettingsTracker {
	private StatsReporter tracker;

	public AlarmSettingsTracker(Context context) {
		this.tracker = StatsReporter.getInstance(context);
	}

	public void trackSwitch(boolean on) {
		String on1 = on ? "switch-on" : "switch-off";
		tracker.trackAction(null, on1, "alarm");
	}

	public void trackAlarmTime(TimeSelectedMessage msg) {
		HashMap<String, String> props = new HashMap<String, String>();
		// Zero-pads both fields to two digits, so 7 hours and 5 minutes gives "07:05".
		String time = String.format("%02d:%02d", msg.getHours(), msg.getMinutes());
		props.put("setting", time);
		tracker.trackAction(null, "set", "alarm_time", props);
	}

	public void trackRepeat(WeekdayMask mask) {
		HashMap<String, String> props = new HashMap<String, String>();
		// Stays "never" when no day is set. A mask whose bits equal EVERY_DAY's gives "Every Day",
		// and any other non-empty mask, such as weekdays only, gives "Selected Days".
		String value = "never";
		if (mask.hasDays()) {
			if (mask.getBits() == WeekdayMask.EVERY_DAY.getBits()) {
				value = "Every Day";
			} else {
				value = "Selected Days";
			}
		}
		props.put("setting", value);
		tracker.trackAction(null, "set", "repeat", props);
	}

	public void trackSettingsPage() {
		tracker.trackPage("radio.alarm_settings.page");
	}

	public void trackSnooze(int value) {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("setting", String.valueOf(value));
		tracker.trackAction(null, "set", "snooze", props);
	}

	public void trackStation(String masterBrand) {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("event_master_brand", masterBrand);
		tracker.trackAction(null, "set", "station", props);
	}

}
