/*
 * Collects the string keys written into the label field of tracked events, so callers share one
 * spelling of each key. The groups are BBC and media-player fields, many prefixed "bbc_st_" or
 * "ns_st_", then playlist, player and user-action fields, measurement-library labels, and short
 * keys grouped under RUM_ names. Each value is distinct from every other value in the interface,
 * so no two constants write the same label.
 */
package uk.co.quarator.echo;

/**
 * Interface that contains static (immutable) String keys that provide keys for the 'label' field in tracked events.
 */
public interface EchoLabelKeys
{
	/*
	 * Keys specific to BBC
	 */
	public static final String LANGUAGE = "language";
	public static final String PLAYER_POPPED = "bbc_st_pop";
	public static final String PLAYER_SUBTITLED = "bbc_st_sub";
	public static final String BBC_VISITOR_ID = "istats_visitor_id";
	public static final String BBC_APPLICATION_TYPE = "app_type";
	public static final String BBC_APPLICATION_NAME = "app_name";
	public static final String BBC_SCREENREADER_ENABLED = "bbc_st_sr";
	public static final String BBC_UI_ORIENTATION = "bbc_st_or";
	public static final String MEDIA_SERVICE_ID = "service_id";
	public static final String MEDIA_EPISODE_ID = "episode_id";
	public static final String MEDIA_CLIP_ID = "clip_id";
	public static final String MEDIA_VERSION_ID = "version_id";
	public static final String MEDIA_RETRIEVAL_TYPE = "bbc_st_ret";
	public static final String MEDIA_LIVE_OR_ONDEMAND = "bbc_st_lod";
	public static final String MEDIA_CODEC = "bbc_st_co";
	public static final String MEDIA_CDN = "bbc_st_cdn";
	public static final String MEDIA_SCHEDULE_INDICATOR = "bbc_st_sch";
	/**
	 * This key carries the "ns_st_" prefix although it sits among "bbc_st_" keys, so the prefix
	 * alone does not tell which group a key belongs to.
	 */
	public static final String MEDIA_IS_LIVE = "ns_st_li";
	public static final String MEDIA_MEDIUM = "bbc_st_med";
	public static final String MEDIA_FORM = "bbc_st_mf";
	
	
	/*
	 * Further media attributes
	 */
	public static final String MEDIA_PART_NUMBER = "ns_st_pn";		// Segmented part number e.g. 1 
	public static final String MEDIA_TOTAL_PARTS = "ns_st_tp";		// Segmented clip total parts e.g. 4
	public static final String MEDIA_BITRATE = "ns_st_br";
	public static final String MEDIA_LENGTH = "ns_st_cl";
	public static final String MEDIA_PID = "ns_st_ci";				// Programme ID
	public static final String MEDIA_CLIP_NUMBER = "ns_st_cn";		// Multi-segment number e.g. 1 of 4 segments
	public static final String MEDIA_STREAM_TYPE = "ns_st_ty";

	public static final String PLAYLIST_NAME = "ns_st_pl";
	public static final String PLAYLIST_CLIP_COUNT = "ns_st_cp";
	public static final String PLAYLIST_LENGTH = "ns_st_ca";
	public static final String PLAYLIST_END = "ns_st_pe";

	public static final String REWIND_FF_RATE = "ffrw_rate";

	public static final String PLAYER_NAME = "ns_st_mp";
	public static final String PLAYER_VERSION = "ns_st_mv";
	public static final String PLAYER_VOLUME = "ns_st_vo";
	public static final String PLAYER_WINDOW_STATE = "ns_st_ws";

	public static final String USER_ACTION_NAME = "action_name";
	public static final String USER_ACTION_TYPE = "action_type";

	// Counter names are arbitrarily passed in
	public static final String BBC_COUNTER_NAME = "name";

	// Scorecard Keys
	public static final String SCORECARD_DOMAIN_SITE = "ns_site";

	// Spring
	public static final String SPRING_CONTENT_ID_KEY = "cq";		// Spring title content ID
	/**
	 * This stream-type key is independent of MEDIA_STREAM_TYPE ("ns_st_ty"). Callers choose
	 * between them by constant, and each writes its own label.
	 */
	public static final String SPRING_STREAM_TYPE_KEY = "stream";

	// True if the event was triggered by the user
	public static final String EVENT_TRIGGERED_BY_USER = "ns_st_ui";

	public static final String ECHO_EVENT_NAME = "echo_event";
	
	// Measurement library labels
	public static final String ECHO_TRACE = "trace";
	/**
	 * These values match MEASUREMENT_LIB_VERSION and MEASUREMENT_LIB_NAME in EchoConfigKeys, so
	 * the same string names both a configuration entry and an event label. The two declarations
	 * are separate, so changing one of them leaves the other unchanged.
	 */
	public static final String MEASUREMENT_LIB_VERSION = "ml_version";
	public static final String MEASUREMENT_LIB_NAME = "ml_name";
	
	// STREAMSENSE
	public static final String STREAMSENSE_CUSTOM_EVENT_TYPE = "ns_st_ev";
	
	// Real User Measurement (RUM) keys
	public static final String RUM_PRODUCT_NAME = "p";
	/**
	 * RUM values are one to three characters long, apart from "events", "data", "file" and "line".
	 * Keep each one distinct within the group, since a repeated value would make two constants
	 * write the same key.
	 */
	public static final String RUM_SESSION_ID = "sid";
	public static final String RUM_CLIENT_TIMESTAMP = "ts";
	public static final String RUM_API_VERSION = "cv";
	
	public static final String RUM_EVENTS_ARRAY = "events";
	public static final String RUM_USER_LABEL_BLOCK = "l";
	public static final String RUM_DISARDED_EVENT_COUNT = "de";
	
	public static final String RUM_EVENT_ID = "id";
	public static final String RUM_EVENT_DATA_BLOCK = "data";
	
	// Error Event Properties
	public static final String RUM_ERROR_FILE = "file";
	public static final String RUM_ERROR_LINE = "line";
	public static final String RUM_ERROR_MSG = "m";
	
	// Media
	public static final String RUM_MEDIA_BITRATE = "br";
	public static final String RUM_MEDIA_CDN = "cdn";
	public static final String RUM_MEDIA_LENGTH = "len";
	public static final String RUM_MEDIA_ON_DEMAND = "od";
	public static final String RUM_MEDIA_PLAYHEAD = "pos";
	public static final String RUM_MEDIA_RETRIEVAL_TYPE = "ret";
	public static final String RUM_MEDIA_TYPE = "mt";
	
	// User Action Data Keys
	public static final String RUM_USER_ACTION_NAME = "uan";
	public static final String RUM_USER_ACTION_TYPE = "uat";
	
	// Counter names and event IDs are arbitrarily passed in
	public static final String RUM_COUNTER_NAME = "cn";
	
	/**
	 * This value differs from RUM_EVENT_ID ("id") only by its trailing digit.
	 */
	public static final String RUM_DEVICE_ID = "id2";
	/**
	 * The RUM group has its own content-ID key, separate from MEDIA_PID ("ns_st_ci"). The same ID
	 * therefore appears under "pid" or "ns_st_ci" depending on which constant a caller uses.
	 */
	public static final String RUM_MEDIA_CONTENT_ID = "pid";
}
