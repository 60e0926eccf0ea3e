/*
 * A mutable episode record filled through setters. It also serves as an expandable synopsis
 * entity, whose synopsis is its description and never null, and as a UniqueId keyed on its id. Its
 * station id starts as StationId.NULL rather than null.
 */
package uk.co.quarator.android.iplayerradiov2.model.podcasts;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.ExpandableSynopsisEntity;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

/**
 * One episode of a podcast series: read from the series' RSS feed, from the downloads store or
 * from the episode cache.
 */
public final class PodcastEpisode implements ExpandableSynopsisEntity, UniqueId {

	private static final String EMPTY_STRING = "";

	private String id;
	private String seriesId;
	private String seriesTitle;
	private String episodeTitle;
	private String description;
	private Date pubDate;
	private long durationInMillis;
	private String fileLink;
	private long fileSize;
	private String imageUrl;
	/**
	 * This starts as the NULL id. hasStationId still checks for null because setStationId accepts
	 * null.
	 */
	private StationId stationId = StationId.NULL;

	/**
	 * getUniqueId returns this same value.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * pubDate stays null until it is set, so callers test here before using getPubDate.
	 */
	public boolean hasPubDate() {
		return pubDate != null;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public long getDurationInMillis() {
		return durationInMillis;
	}

	public void setDurationInMillis(long durationInMillis) {
		this.durationInMillis = durationInMillis;
	}

	/**
	 * The URL of the episode's media file.
	 */
	public String getFileLink() {
		return fileLink;
	}

	public void setFileLink(String fileLink) {
		this.fileLink = fileLink;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean hasStationId() {
		return stationId != null && !stationId.isEmpty();
	}

	public StationId getStationId() {
		return stationId;
	}

	public void setStationId(StationId stationId) {
		this.stationId = stationId;
	}

	@Override
	public String getUniqueId() {
		return id;
	}

	/**
	 * An episode has one description, shown whole on every screen, so there is nothing more to
	 * read.
	 */
	@Override
	public String getSynopsis(ScreenInfo screenInfo) {
		// A missing description becomes the empty string. screenInfo is never read, which is why
		// getLongSynopsis can pass null.
		return description == null ? EMPTY_STRING : description;
	}

	@Override
	public boolean hasReadMore(ScreenInfo screenInfo) {
		return false;
	}

	@Override
	public String getLongSynopsis() {
		return getSynopsis(null);
	}
}
