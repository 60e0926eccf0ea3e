/*
 * Orders schedule entries by ascending start time, putting null entries first and then entries
 * whose start is null.
 */
package uk.co.quarator.android.iplayerradio.util;

import java.util.Comparator;

import uk.co.quarator.android.iplayerradio.model.schedule.Schedule.ScheduleEntry;

public class ScheduleStartDateComparator implements Comparator<ScheduleEntry> {

	@Override
	public int compare(ScheduleEntry lhs, ScheduleEntry rhs) {
		int result = 0;
		if (lhs == rhs) {
			result = 0;
		} else if (lhs == null) {
			result = -1;
		} else if (rhs == null) {
			result = 1;
		} else if (lhs.getStart() == rhs.getStart()) {
			result = 0;
		} else if (lhs.getStart() == null) {
			result = -1;
		} else if (rhs.getStart() == null) {
			result = 1;
		} else {
			result = lhs.getStart().compareTo(rhs.getStart());
		}
		return result;
	}

}
