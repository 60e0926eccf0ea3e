/*
 * Immutable message carrying three strings, each set once in the constructor and read back by its
 * own getter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when a podcast episode page is viewed, with the titles and the master brand for its stats.
 */
public final class PodcastEpisodeViewMsg extends BaseMessage {

	private final String seriesTitle;

	private final String episodeTitle;

	private final String masterBrand;

	/**
	 * Argument order is series, episode, master brand. All three are Strings, so a call with two
	 * of them swapped still compiles and goes unnoticed.
	 */
	public PodcastEpisodeViewMsg(String seriesTitle, String episodeTitle, String masterBrand) {
		this.seriesTitle = seriesTitle;
		this.episodeTitle = episodeTitle;
		this.masterBrand = masterBrand;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public String getMasterBrand() {
		return masterBrand;
	}
}
