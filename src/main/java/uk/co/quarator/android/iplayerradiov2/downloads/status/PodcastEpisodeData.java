/*
 * Converts podcast episode details to and from the string map that downloads carry as metadata,
 * one key per EpisodeField name. toMap writes numbers in decimal and the publication date as epoch
 * milliseconds, and toPodcastEpisode reads them back through typed getters over the wrapped map. A
 * missing PUB_DATE or STATION_ID key stands for an absent value in both directions.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.status;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

/**
 * Represents the data required for podcast downloads and playback using maps (native data structure
 * for download library metadata)
 */
public final class PodcastEpisodeData {
    /**
     * Constant names are the literal map keys, so renaming one stops metadata stored under the old
     * name from being read.
     */
    private enum EpisodeField {
        PODCAST_ID,
        SERIES_TITLE,
        EPISODE_TITLE,
        STATION_ID,
        PUB_DATE,
        DURATION,
        DESCRIPTION,
        FILE_SIZE,
        FILE_LINK,
        IMAGE_URL,
        SERIES_ID;
    }

    /**
     * Kept as given, not copied; each getter reads it at call time.
     */
    private final Map<String, String> data;

    public PodcastEpisodeData(Map<String, String> data) {
        this.data = data;
    }

    //-- public getters for download values ---------------------------------------------------------------------------//

    public String getPodcastId() {
        return getStringValue(EpisodeField.PODCAST_ID);
    }

    public String getEpisodeTitle() {
        return getStringValue(EpisodeField.EPISODE_TITLE);
    }

    public long getDuration() {
        return getLongValue(EpisodeField.DURATION);
    }

    public String getFileLink() {
        return getStringValue(EpisodeField.FILE_LINK);
    }

    public long getFileSize() {
        return getLongValue(EpisodeField.FILE_SIZE);
    }

    public String getSeriesId() {
        return getStringValue(EpisodeField.SERIES_ID);
    }

    public String getDescription() {
        return getStringValue(EpisodeField.DESCRIPTION);
    }

    public StationId getStationId() {
        // Tests the key rather than the value, matching toMap, which writes STATION_ID only when
        // the episode has one; absence yields StationId.NULL.
        return data.containsKey(EpisodeField.STATION_ID.name()) ? new StationId(getStringValue(EpisodeField.STATION_ID)) : StationId.NULL;
    }

    public String getImageUrl() {
        return getStringValue(EpisodeField.IMAGE_URL);
    }

    public String getSeriesTitle() {
        return getStringValue(EpisodeField.SERIES_TITLE);
    }

    public Date getPubDate() {
        // A missing PUB_DATE yields null; a present one is epoch milliseconds, so "1000" becomes
        // one second after the epoch.
        return data.containsKey(EpisodeField.PUB_DATE.name()) ? new Date(getLongValue(EpisodeField.PUB_DATE)) : null;
    }

    /**
     * Long.decode also accepts hex and octal forms, but the decimal strings toMap writes decode as
     * expected, e.g. "1800000" to 1800000. A missing key passes null and throws
     * NullPointerException.
     */
    private long getLongValue(EpisodeField field) {
        return Long.decode(getStringValue(field));
    }

    private String getStringValue(EpisodeField field) {
        return data.get(field.name());
    }

    //-- mappers and parsers ------------------------------------------------------------------------------------------------//

    public PodcastEpisode toPodcastEpisode() {
        PodcastEpisode episode = new PodcastEpisode();
        episode.setId(getPodcastId());
        episode.setSeriesId(getSeriesId());
        episode.setSeriesTitle(getSeriesTitle());
        episode.setEpisodeTitle(getEpisodeTitle());
        episode.setDescription(getDescription());
        episode.setFileLink(getFileLink());
        episode.setFileSize(getFileSize());
        episode.setDurationInMillis(getDuration());
        episode.setPubDate(getPubDate());
        episode.setStationId(getStationId());
        episode.setImageUrl(getImageUrl());
        return episode;
    }

    /**
     * Null episode values go in as null entries, which HashMap permits, and read back as null;
     * only PUB_DATE and STATION_ID are left out entirely when absent.
     */
    public static Map<String, String> toMap(PodcastEpisode episode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(EpisodeField.PODCAST_ID.name(), episode.getId());
        map.put(EpisodeField.SERIES_ID.name(), episode.getSeriesId());
        map.put(EpisodeField.SERIES_TITLE.name(), episode.getSeriesTitle());
        map.put(EpisodeField.EPISODE_TITLE.name(), episode.getEpisodeTitle());
        map.put(EpisodeField.DESCRIPTION.name(), episode.getDescription());
        map.put(EpisodeField.FILE_LINK.name(), episode.getFileLink());
        map.put(EpisodeField.DURATION.name(), Long.toString(episode.getDurationInMillis()));
        map.put(EpisodeField.IMAGE_URL.name(), episode.getImageUrl());
        map.put(EpisodeField.FILE_SIZE.name(), Long.toString(episode.getFileSize()));
        if (episode.hasPubDate()) {
            map.put(EpisodeField.PUB_DATE.name(), Long.toString(episode.getPubDate().getTime()));
        }
        if (episode.hasStationId()) {
            map.put(EpisodeField.STATION_ID.name(), episode.getStationId().stringValue());
        }
        return map;
    }

    public static long parseFileSize(Map<String, String> metadata) {
        // Uses Long.parseLong, so a missing FILE_SIZE throws NumberFormatException here, whereas
        // getFileSize throws NullPointerException.
        return Long.parseLong(metadata.get(EpisodeField.FILE_SIZE.name()));
    }
}
