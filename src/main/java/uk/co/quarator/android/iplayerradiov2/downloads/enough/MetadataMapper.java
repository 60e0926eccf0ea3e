/*
 * Converts episode metadata between the Metadata type and the forms the app uses. toMap builds a
 * String map for DownloadItem, toEpisodeInfo builds an EpisodeInfo from that map, and
 * toPodcastEpisode builds a PodcastEpisode straight from Metadata. All three use the same keys:
 * podcast_title, episode_title, episode_pub_date, episode_description and episode_duration.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.enough;

import co.uk.miraria.downloader.metadata.Metadata;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

public final class MetadataMapper {

    static Map<String, String> toMap(final Metadata metadata) {
        final Map<String, String> map = new HashMap<String, String>();
        putIfNotNull(map, "podcast_title", metadata.getString("podcast_title"));
        putIfNotNull(map, "episode_title", metadata.getString("episode_title"));
        // The longs are concatenated into strings, which are never null, so the pub date and
        // duration keys are always present in the map.
        putIfNotNull(map, "episode_pub_date", "" + metadata.getLong("episode_pub_date"));
        putIfNotNull(map, "episode_description", metadata.getString("episode_description"));
        putIfNotNull(map, "episode_duration", "" + metadata.getLong("episode_duration"));

        return map;
    }

    private static void putIfNotNull(final Map<String, String> map, final String id, final String title) {
        if (title != null) {
            map.put(id, title);
        }
    }

    public static EpisodeInfo toEpisodeInfo(final Map<String, String> metadata) {
        final EpisodeInfo episode = new EpisodeInfo();
        episode.setPodcastTitle(metadata.get("podcast_title"));
        episode.setEpisodeTitle(metadata.get("episode_title"));
        final String pubDate = metadata.get("episode_pub_date");
        if (pubDate != null) {
            // The string holds epoch milliseconds: 86400000 gives a date one day after the epoch.
            episode.setPubDate(new Date(Long.valueOf(pubDate)));
        }
        episode.setDescription(metadata.get("episode_description"));
        // Expects episode_duration to be present, as toMap always stores it. A missing key makes
        // Long.valueOf throw NumberFormatException.
        episode.setDurationMillis(Long.valueOf(metadata.get("episode_duration")));

        return episode;
    }

    public static PodcastEpisode toPodcastEpisode(final String id, final String imageUrl, final String fileLink,
            final long fileSize, final Metadata metadata) {
        final PodcastEpisode episode = new PodcastEpisode();
        episode.setId(id);
        episode.setPubDate(parsePubDate(metadata));
        episode.setStationId(StationId.NULL);
        episode.setSeriesId("");
        // The stored duration is multiplied by 1000, so 1800 becomes 1800000.
        episode.setDurationInMillis(metadata.getLong("episode_duration") * 1000);
        episode.setDescription(metadata.getString("episode_description"));
        episode.setEpisodeTitle(metadata.getString("episode_title"));
        episode.setSeriesTitle(metadata.getString("podcast_title"));
        episode.setImageUrl(imageUrl);
        episode.setFileLink(fileLink);
        episode.setFileSize(fileSize);
        return episode;
    }

    /**
     * A pub date of 0 is read as no date and gives null instead of the epoch date.
     */
    private static Date parsePubDate(final Metadata metadata) {
        final Date episodePubDate;

        long date = metadata.getLong("episode_pub_date");
        if (date == 0) {
            episodePubDate = null;
        } else {
            episodePubDate = new Date(metadata.getLong("episode_pub_date"));
        }
        return episodePubDate;
    }

}
