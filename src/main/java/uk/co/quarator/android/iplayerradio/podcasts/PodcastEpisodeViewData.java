/*
 * A mutable holder that bundles a podcast episode with its podcast's title, id, image URL,
 * frequency, station id, days live and RSS feed link. These travel together as one value. The
 * episode, days live and feed link are set only by the constructor, while the other fields also
 * have setters.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastEpisode;

public class PodcastEpisodeViewData {

	private String podcastTitle;
	private String podcastId;
	private String podcastImageUrl;
	private String podcastFrequency;
	private PodcastEpisode podcastEpisode;
	private String podcastStationId;
	private int daysLive;
	private String podcastRssFeedLink;

	/**
	 * Stores every argument as given, without checks, so any field may be null.
	 */
	public PodcastEpisodeViewData(String podcastTitle, String podcastId, String podcastImageUrl, String podcastFrequency, PodcastEpisode podcastEpisode, String podcastStationId,
			int daysLive, String podcastRssFeedLink) {
		super();
		this.podcastTitle = podcastTitle;
		this.podcastId = podcastId;
		this.podcastImageUrl = podcastImageUrl;
		this.podcastFrequency = podcastFrequency;
		this.podcastEpisode = podcastEpisode;
		this.podcastStationId = podcastStationId;
		this.daysLive = daysLive;
		this.podcastRssFeedLink = podcastRssFeedLink;
	}

	public String getPodcastTitle() {
		return podcastTitle;
	}

	public void setPodcastTitle(String podcastTitle) {
		this.podcastTitle = podcastTitle;
	}

	public String getPodcastImageUrl() {
		return podcastImageUrl;
	}

	public void setPodcastImageUrl(String podcastImageUrl) {
		this.podcastImageUrl = podcastImageUrl;
	}

	public String getPodcastFrequency() {
		return podcastFrequency;
	}

	public void setPodcastFrequency(String podcastFrequency) {
		this.podcastFrequency = podcastFrequency;
	}

	public String getPodcastStationId() {
		return podcastStationId;
	}

	public void setPodcastStationId(String podcastStationId) {
		this.podcastStationId = podcastStationId;
	}

	public PodcastEpisode getEpisode() {
		return podcastEpisode;
	}

	public int getDaysLive() {
		return daysLive;
	}

	public String getPodcastRssFeedLink() {
		return podcastRssFeedLink;
	}

	public String getPodcastId() {
		return podcastId;
	}

	public void setPodcastId(String podcastId) {
		this.podcastId = podcastId;
	}
}
