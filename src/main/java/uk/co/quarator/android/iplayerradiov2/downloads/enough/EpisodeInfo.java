/*
 * Mutable episode details that MetadataMapper.toEpisodeInfo fills from a string metadata map. Five
 * setters store the values, and getters exist for the podcast title, episode title and duration.
 * Duration is in milliseconds and stays 0 if never set; the titles stay null.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.enough;

import java.util.Date;

public final class EpisodeInfo {

    private String podcastTitle;
    private String episodeTitle;
    private Date pubDate;
    private String description;
    private long durationMillis;

    public void setPodcastTitle(final String podcastTitle) {
        this.podcastTitle = podcastTitle;
    }

    public void setEpisodeTitle(final String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setPubDate(final Date pubDate) {
        this.pubDate = pubDate;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDurationMillis(final long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getPodcastTitle() {
        return podcastTitle;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
