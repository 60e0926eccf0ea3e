/*
 * A mutable series record filled through setters, with three Comparators for sorting lists of
 * series: by title, by number of episodes, or by latest publish date. The episode count also
 * decides hasAvailableEpisodes, and the id doubles as the unique id.
 */
package uk.co.quarator.android.iplayerradiov2.model.podcasts;

import java.util.Comparator;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;

/**
 * A podcast series of the podcasts feed: its titles, station, RSS feed URL and the number of
 * episodes it has live.
 */
public final class Podcast implements UniqueId {

	/**
	 * Orders by normalised title, so a leading "The" or "A" and letter case do not count.
	 */
	public static class AToZComparator implements Comparator<Podcast> {
		@Override
		public int compare(final Podcast podcast1, final Podcast podcast2) {
			// Nothing is cached, so both titles are normalised again on every comparison.
			return TextUtils2.normalizeTitle(podcast1.getTitle()).compareTo(TextUtils2.normalizeTitle(podcast2.getTitle()));
		}
	}

	/**
	 * Most episodes first; equal counts fall back to title order.
	 */
	public static class AvailableEpisodesComparator implements Comparator<Podcast> {

		/**
		 * One instance is kept per comparator and reused for every tie-break.
		 */
		private final AToZComparator aToZComparator = new AToZComparator();

		@Override
		public int compare(final Podcast podcast1, final Podcast podcast2) {
			// Subtracting in reverse puts larger counts first. Counts of 12 and 5 give 5 - 12 =
			// -7, so the 12-episode podcast sorts ahead.
			int compare = podcast2.getEpisodeCount() - podcast1.getEpisodeCount();
			if (compare == 0) {
				compare = aToZComparator.compare(podcast1, podcast2);
			}
			return compare;
		}
	}

	/**
	 * Most recently published first; a podcast with no publish date comes last.
	 */
	public static class LatestComparator implements Comparator<Podcast> {
		@Override
		public int compare(final Podcast podcast1, final Podcast podcast2) {
			// A missing date becomes Long.MIN_VALUE, below every real time, so it sorts last and
			// two missing dates compare equal.
			long published1 = podcast1.lastPublishDate == null ? Long.MIN_VALUE : podcast1.lastPublishDate.getTime();
			long published2 = podcast2.lastPublishDate == null ? Long.MIN_VALUE : podcast2.lastPublishDate.getTime();
			// The values are compared rather than subtracted, since published2 - published1 would
			// overflow when one side is Long.MIN_VALUE. A later date gives -1 and sorts first.
			return published2 < published1 ? -1 : (published2 == published1 ? 0 : 1);
		}
	}

	private String id;
	private String title;
	private String shortTitle;
	private String description;
	private String stationId;
	private String stationName;
	private String feedUrl;
	private String imageUrl;
	private int episodeCount;
	private Date lastPublishDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getEpisodeCount() {
		return episodeCount;
	}

	public void setEpisodeCount(int episodeCount) {
		this.episodeCount = episodeCount;
	}

	public boolean hasAvailableEpisodes() {
		// A count of zero or below means there is nothing available.
		return episodeCount > 0;
	}

	public void setLastPublishDate(Date lastPublishDate) {
		this.lastPublishDate = lastPublishDate;
	}

	@Override
	public String getUniqueId() {
		return id;
	}
}
