/*
 * Converts playback context into short string labels, one for the play queue type and one for the
 * kind of screen or container from which the queue was started. Both methods are static and
 * stateless. Several distinct selection messages share a label; for example, both collection
 * messages give "collection" and both most-popular messages give "most-popular".
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.ViewAllStationClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CollectionSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FavouritesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FeaturedHighlightsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HighlightsMostPopularMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.MyRadioSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsBrandMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsCollectionMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationFeaturedSelectedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SubcategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewStationMostPopularMsg;

public class PlaybackContextStatsHelper {

	/**
	 * Container labels; some are returned for more than one message type.
	 */
	private static final String CONTAINER_CATEGORY = "category";
	private static final String CONTAINER_COLLECTION = "collection";
	private static final String CONTAINER_CLIPS = "clips";
	private static final String CONTAINER_DOWNLOADS = "downloads";
	private static final String CONTAINER_FAVOURITES = "favourites";
	private static final String CONTAINER_FEATURED = "featured";
	private static final String CONTAINER_MOST_POPULAR = "most-popular";
	private static final String CONTAINER_MY_RADIO = "my-radio";
	private static final String CONTAINER_PODCAST_SERIES = "podcast-series";
	private static final String CONTAINER_PROMOTED_BRAND = "promoted-brand";
	private static final String CONTAINER_PROGRAMME = "programme";
	private static final String CONTAINER_STATION_CLIPS = "station-clips";

	/**
	 * Maps each known queue type to a fixed label. For example, AUTOPLAY gives "auto" and PLAYALL
	 * gives "all".
	 */
	public static String convertPlayQueueType(PlayQueueType playQueueType) {
		switch (playQueueType) {
		case LIVE:
			return "live";
		case AUTOPLAY:
			return "auto";
		case PLAYALL:
			return "all";
		case VOICE_DOWNLOADS:
			return "downloads";
		case SINGLE:
			return "single";
		case VOICE_FAVOURITE:
			return "favourite";
		case VOICE_FOLLOWING:
			return "following";
		// Any queue type not listed returns an empty string rather than null.
		default:
			return "";
		}
	}
	
	/**
	 * Tests the message against each known type in a fixed order and returns the label of the
	 * first match. A message that matches none of them, or a null message, returns null, because
	 * instanceof is false for null. If one message class extended another, the earlier check would
	 * win, so the order of these checks matters.
	 */
	public static String convertPlayQueueContainerType(SerializableMessage containerSelectedMessage) {
		String containerType = null;
		
		if (containerSelectedMessage instanceof CategorySelectedMsg) {
			containerType = CONTAINER_CATEGORY;
		} else if (containerSelectedMessage instanceof CollectionSelectedMsg) {
			containerType = CONTAINER_COLLECTION;
		} else if (containerSelectedMessage instanceof DownloadsSelectedMsg) {
			containerType = CONTAINER_DOWNLOADS;
		} else if (containerSelectedMessage instanceof FavouritesSelectedMsg) {
			containerType = CONTAINER_FAVOURITES;
		} else if (containerSelectedMessage instanceof HighlightsMostPopularMessage) {
			// Highlights most-popular and station most-popular both map to "most-popular".
			containerType = CONTAINER_MOST_POPULAR;
		} else if (containerSelectedMessage instanceof FeaturedHighlightsSelectedMsg) {
			// Featured highlights and station featured both map to "featured".
			containerType = CONTAINER_FEATURED;
		} else if (containerSelectedMessage instanceof MyRadioSelectedMsg) {
			containerType = CONTAINER_MY_RADIO;
		} else if (containerSelectedMessage instanceof PodcastSeriesSelectedMsg) {
			containerType = CONTAINER_PODCAST_SERIES;
		} else if (containerSelectedMessage instanceof ShowHighlightsBrandMsg) {
			// A highlights brand is labelled "promoted-brand", while a highlights collection falls
			// in with the plain collection label.
			containerType = CONTAINER_PROMOTED_BRAND;
		} else if (containerSelectedMessage instanceof ShowHighlightsCollectionMsg) {
			containerType = CONTAINER_COLLECTION;
		} else if (containerSelectedMessage instanceof StationFeaturedSelectedMessage) {
			containerType = CONTAINER_FEATURED;
		} else if (containerSelectedMessage instanceof SubcategorySelectedMsg) {
			// Subcategories are counted under the same "category" label as categories.
			containerType = CONTAINER_CATEGORY;
		} else if (containerSelectedMessage instanceof ViewAllClipsMsg) {
			containerType = CONTAINER_CLIPS;
		} else if (containerSelectedMessage instanceof ViewAllEpisodesMsg) {
			// Viewing all episodes is labelled "programme".
			containerType = CONTAINER_PROGRAMME;
		} else if (containerSelectedMessage instanceof ViewAllStationClipsMsg) {
			containerType = CONTAINER_STATION_CLIPS;
		} else if (containerSelectedMessage instanceof ViewStationMostPopularMsg) {
			containerType = CONTAINER_MOST_POPULAR;
		}
		
		return containerType;
	}
}
