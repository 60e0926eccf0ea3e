/*
 * Gives Gson an object to fill from the podcasts list in the JSON.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

import java.util.List;

/**
 * Holder for the podcasts list as parsed from JSON; may be null.
 */
public class PodcastsWrapper {

	/**
	 * Null when the JSON has no podcasts field.
	 */
	private List<Podcast> podcasts;

	public List<Podcast> getPodcasts() {
		return podcasts;
	}
}
