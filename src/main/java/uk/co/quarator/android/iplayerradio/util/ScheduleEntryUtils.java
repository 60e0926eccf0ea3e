/*
 * Filters schedule entries by the local calendar day they fall on, and turns broadcasts into
 * schedule entries that each wrap a newly built episode. Both filters compare only the
 * day-of-month number, so an entry on the same day number in another month also matches.
 */
package uk.co.quarator.android.iplayerradio.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.ScheduleEpisode;
import uk.co.quarator.android.iplayerradio.model.schedule.Schedule;
import uk.co.quarator.android.iplayerradio.model.schedule.Schedule.ScheduleEntry;

public class ScheduleEntryUtils {
	
	public static List<ScheduleEntry> getEntriesEndingOnDay(Date date, List<ScheduleEntry> allScheduleEntries) {
		List<ScheduleEntry> todaysEntries = new ArrayList<ScheduleEntry>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		for (ScheduleEntry scheduleEntry : allScheduleEntries) {
			calendar.setTime(scheduleEntry.getEnd());
			calendar.add(Calendar.SECOND, -1); // step back a second so an end at midnight counts as the previous day
			// For example, an end of 00:00 on the 5th becomes 23:59:59 on the 4th and counts for
			// the 4th, while an end of 00:00:01 stays on the 5th.
			int endDate = calendar.get(Calendar.DAY_OF_MONTH);
			
			if (endDate == today) {
				todaysEntries.add(scheduleEntry);
			}
		}
		
		return todaysEntries;
	}
	
	public static List<ScheduleEntry> getEntriesStartingAndEndingOnDay(Date date, List<ScheduleEntry> allScheduleEntries) {
		List<ScheduleEntry> todaysEntries = new ArrayList<ScheduleEntry>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		for (ScheduleEntry scheduleEntry : allScheduleEntries) {
			//get End date
			calendar.setTime(scheduleEntry.getEnd());
			calendar.add(Calendar.SECOND, -1); // step back a second so an end at midnight counts as the previous day
			int endDate = calendar.get(Calendar.DAY_OF_MONTH);
			
			//get Start date
			calendar.setTime(scheduleEntry.getStart());
			// The start is not shifted, so an entry starting exactly at midnight belongs to the
			// day it starts.
			int startDate = calendar.get(Calendar.DAY_OF_MONTH);
			
			// An entry running from 23:00 on the 4th to 01:00 on the 5th matches neither day here,
			// though the ending-day filter keeps it for the 5th.
			if (startDate == today && endDate == today) {
				todaysEntries.add(scheduleEntry);
			}
		}		
		return todaysEntries;
	}
	
	/**
	 * Copies the broadcast's titles, episode id and image base URL into a new Episode; the
	 * schedule episode takes the broadcast's start and end.
	 */
	public static ScheduleEpisode createScheduleEpisodeFromBroadcast(Broadcast broadcast) {
		Episode episode = new Episode();
		episode.setTitle(broadcast.getEpisodeTitle());
		episode.setPresentationTitle(broadcast.getPresentationTitle());
		episode.setBrandTitle(broadcast.getBrandTitle());
		episode.setSeriesTitle(broadcast.getSeriesTitle());
		episode.setId(broadcast.getEpisodeId());
		episode.setNitroImageBaseUrl(broadcast.getNitroImageBaseUrl());
		return new ScheduleEpisode(episode, broadcast.getStart(), broadcast.getEnd());
	}
		
	/**
	 * Keeps the broadcast order and gives each entry the same start and end as its episode.
	 */
	public static List<ScheduleEntry> createScheduleEntryListFromBroadcastList(List<Broadcast> model) {
		ArrayList<ScheduleEntry> entries = new ArrayList<Schedule.ScheduleEntry>();
		for (Broadcast broadcast : model) {
			ScheduleEntry entry = new ScheduleEntry();
			entry.setStart(broadcast.getStart());
			entry.setEnd(broadcast.getEnd());
			entry.setEpisode(createScheduleEpisodeFromBroadcast(broadcast));
			entries.add(entry);
		}
		return entries;
	}
	
}
