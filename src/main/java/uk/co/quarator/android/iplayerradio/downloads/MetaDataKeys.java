/*
 * Holds the string keys under which a download's metadata stores episode details, podcast details,
 * a storage flag, a retry count and a queued date. QueueAdapter reads the podcast and episode
 * titles, publication date, duration, file size, podcast id and image URL string through these
 * keys, so writer and reader must share the same constants.
 */
package uk.co.quarator.android.iplayerradio.downloads;

public class MetaDataKeys {
    public static final String EPISODE_TITLE         = "episode_title";
    public static final String EPISODE_DESCRIPTION   = "episode_description";
    public static final String EPISODE_DURATION      = "episode_duration";
    public static final String EPISODE_FILE_SIZE     = "episode_file_size";
    public static final String EPISODE_PUB_DATE      = "episode_pub_date";
    public static final String EPISODE_URL           = "episode_url";
    public static final String QUEUE_SUFFICIENT_STORAGE          = "queue_sufficient_storage";

    public static final String PODCAST_TITLE          = "podcast_title";
    public static final String PODCAST_ID             = "podcast_id";
    public static final String PODCAST_RSS_URL        = "podcast_rss_url";
    public static final String PODCAST_IMAGE_URL_STRING     = "podcast_image_url_string";
    public static final String PODCAST_STATION_ID     = "podcast_station_id";
    public static final String PODCAST_FREQUENCY      = "podcast_frequency";

    public static final String ERROR_RETRY_COUNT = "error_retry_count";

    public static final String QUEUED_DATE = "queued_date";
}
