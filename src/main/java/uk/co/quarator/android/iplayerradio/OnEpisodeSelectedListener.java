package uk.co.quarator.android.iplayerradio;

import java.util.Date;

/**
 * Passes on the details of the episode selected by the user.
 */
public interface OnEpisodeSelectedListener {
	/**
	 * Listener taking the episode's stream id, title and date rather than an Episode object.
	 */
	public void onEpisodeSelected(String audiostreamId, String programmeTitle, Date date);
}
