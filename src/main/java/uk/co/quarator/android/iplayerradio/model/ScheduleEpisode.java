/*
 * Copies an Episode through the copy constructor and adds a start and an end time, which are held
 * as given rather than copied.
 */
package uk.co.quarator.android.iplayerradio.model;

import java.util.Date;

/**
 * Bung back broadcast info in an episode
 */
public class ScheduleEpisode extends Episode {
	
	//
	// Dates
	//
	protected Date mStartDateTime;
	protected Date mEndDateTime;

	public ScheduleEpisode(Episode episode, Date startDateTime, Date endDateTime) {
		super(episode);
		this.mStartDateTime = startDateTime;
		this.mEndDateTime = endDateTime;
	}
	
	public Date getStartDateTime() {
		return mStartDateTime;
	}
	
	public Date getEndDateTime() {
		return mEndDateTime;
	}
	
}
