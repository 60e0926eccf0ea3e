/*
 * Holds the string keys that the app's components use for Intent extras and saved-state Bundle
 * entries, so that the sender and the receiver agree on a name. For example,
 * FullScreenMessageActivity reads and saves its Status under STATUS, and
 * LocalStationsPickerActivity passes a station id under STATION_ID. The string values are what
 * actually travel in the bundles, so changing one breaks any sender or receiver that still uses
 * the old text.
 */
package uk.co.quarator.android.iplayerradio;

/**
 * Final, with only static constants, so it is used purely as a namespace and is never instantiated
 * or extended.
 */
public final class IntentKeys {
    
    public static final String TITLE = "title";
    public static final String COMING_UP_DATE = "coming_up_date";
    public static final String PROGRAMMES_TAB_ID = "tabId";
    public static final String STATION_ID = "stationId";
    public static final String STATION_OUTLET_ID = "stationOutletId";
    public static final String BRAND_ID = "brandId";
    public static final String EPISODE_ID = "episodeId";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String SUPER_CATEGORY_NAME = "superCategoryName";
    public static final String CATEGORY_IDS = "categoryIds";
    public static final String PROMOTIONS = "promotions";
    public static final String EPISODES = "episodes";
    public static final String SEARCH_QUERY = "query";
    /**
     * FullScreenMessageActivity uses this one key both for the launching extra and for its own
     * saved instance state.
     */
    public static final String STATUS = "status";
    public static final String PODCAST_ID = "podcast_id";
    
    public static final String STATION_TITLE = "station_title";
    public static final String BRAND_TITLE = "brandTitle";
    public static final String EPISODE_TITLE = "episodeTitle";
    public static final String REMINDER = "reminder";
    public static final String DOWNLOADS_SERIES_PODCAST_TITLE = "download_series_podcast_title";
    public static final String STATION_BRANDED = "station_branded";
    public static final String PAUSE_NOTIFICATION = "pause_notification";
    public static final String TLEC_TYPE = "tlecType";
    public static final String TLEC_ID = "tlecId";
    /**
     * Several values do not match their constant names, for example "favourite_id" here, so search
     * for the string value when tracing a key through stored data.
     */
    public static final String PENDING_FAVOURITE_ID = "favourite_id";
    public static final String PENDING_ADD_REQUEST =  "favourite_add_request";
    public static final String PLAY_DATASOURCE = "play_datasource";
    public static final String PLAY_NOTIFICATION_INTENT = "play_notification_intent";
    public final static String EPISODE_TENSE  = "episodeTense";
    public static final String PODCAST_STATION_ID = "podcast_station_id";
    public static final String PODCAST_EPISODE_LINK = "podcast_episode_link";
    public static final String PODCAST_EPISODE_TITLE = "podcast_episode_title";
    public static final String PODCAST_RSS_URL = "podcast_rss_url";
    /**
     * This value is the same text as the platform's AppWidgetManager.EXTRA_APPWIDGET_ID, so extras
     * written under either name can be read back under the other.
     */
    public static final String APP_WIDGET_ID = "appWidgetId";

}
