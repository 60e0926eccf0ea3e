/*
 * A mutable holder that the feed parser fills through setters. Only the title and the episode list
 * can be read back.
 */
package uk.co.quarator.android.iplayerradiov2.model.podcasts;

import java.util.Date;
import java.util.List;

/**
 * A podcast series as read from its RSS feed by PodcastFeedParser: the channel details and its
 * episodes.
 */
public final class PodcastSeries {

	private String title;
	private String link;
	private String description;
	private String imageUrl;
	private Date pubDate;
	private String frequency;
	private int daysLive;
	/**
	 * This is null until setEpisodes is called. getEpisodes hands out the list itself, so changes
	 * made to it show here.
	 */
	private List<PodcastEpisode> episodes;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public void setDaysLive(int daysLive) {
		this.daysLive = daysLive;
	}

	public List<PodcastEpisode> getEpisodes() {
		return episodes;
	}

	public void setEpisodes(List<PodcastEpisode> episodes) {
		this.episodes = episodes;
	}
}
