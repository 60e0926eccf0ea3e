/*
 * Holds a parsed configuration in three sections: an app status, plain config values and endpoint
 * URLs. Nothing in the class assigns these fields, so they stay null until filled from outside;
 * each getter checks its section first and returns null when it or the wanted field is missing,
 * leaving callers to handle absent settings. Endpoint getters wrap the matching ConfigUrl in a new
 * URL builder on every call, so no builder is shared between callers. The search builder alone
 * also takes a value from the config section.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.CategoriesUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.LocatorUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.MediaPlaylistUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.MediaSelectorUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.MostPopularUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroAvailabilitiesUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroAvailableEpisodesUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroCategorySearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroEpgScheduleUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroFirstBroadcastUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroImageUrlListUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroNetworkCategorySearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroNextOnUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroNowNextUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroPanStationsPromotionsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroProgrammeClipsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroProgrammeWarningUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroProgrammesUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroPromotionsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroSchedulesUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroSearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroStationAudioClipsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroStationPromotionsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroStationVideoClipsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroTrackListUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NowPlayingUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.PanStationMostPopularUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.StationImagesUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.StationsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.TrackImageUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.VersionsUrlBuilder;

public class ConfigDeserialiser {
	private static final String TAG = ConfigDeserialiser.class.getSimpleName();

	private Status status;
	private ConfigInner config;
	private Endpoints endpoints;

	/**
	 * Null both when the status section is missing and when it has no appStatus, so a null here
	 * cannot tell the two apart.
	 */
	public String getStatus(){
		return status == null ? null : status.appStatus;
	}

	/**
	 * The config getters return raw strings as stored, with no parsing or defaults; a missing
	 * config section gives null for each.
	 */
	public String getNitroApiKey() {
		return config != null ? config.nitroApiKey : null;
	}

	/**
	 * Hi and Lo arrive as separate values; choosing between them is left to callers.
	 */
	public String getMediaSetHi() {
		return config != null ? config.mediaSetHi : null;
	}

	public String getMediaSetLo() {
		return config != null ? config.mediaSetLo : null;
	}

	public String getImageSizeHi() {
		return config != null ? config.imageSizeHi : null;
	}

	public String getImageSizeLo(){
		return config != null ? config.imageSizeLo : null;
	}

	/**
	 * Thumbnail sizes are kept apart from the main image sizes, so each pair can differ.
	 */
	public String getThumbnailImageSizeHi() {
		return config != null ? config.thumbnailImageSizeHi : null;
	}

	public String getThumbnailImageSizeLo() {
		return config != null ? config.thumbnailImageSizeLo : null;
	}

	/**
	 * Passed through unchanged as a format string; this class never applies it.
	 */
	public String getPromotedForFormat(){
		return config != null ? config.promotedForFormat : null;
	}

	/**
	 * Endpoint builders share one pattern: null unless both the endpoints section and this entry
	 * exist, otherwise a new builder around the ConfigUrl, so two calls give two distinct
	 * builders.
	 */
	public StationsUrlBuilder getStationsUrlBuilder() {
		return endpoints != null && endpoints.stations != null ? new StationsUrlBuilder(endpoints.stations) : null;
	}

	public NitroProgrammesUrlBuilder getNitroProgrammesUrlBuilder() {
		return endpoints != null && endpoints.programmes != null ? new NitroProgrammesUrlBuilder(endpoints.programmes) : null;
	}

	/**
	 * Reuses NitroProgrammesUrlBuilder with the availableProgrammes entry, so the same builder
	 * type targets a different endpoint from getNitroProgrammesUrlBuilder.
	 */
	public NitroProgrammesUrlBuilder getNitroAvailableProgrammesUrlBuilder() {
		return endpoints != null && endpoints.availableProgrammes != null ? new NitroProgrammesUrlBuilder(endpoints.availableProgrammes) : null;
	}

	public NitroSchedulesUrlBuilder getNitroSchedulesUrlBuilder() {
		return endpoints != null && endpoints.schedule != null ? new NitroSchedulesUrlBuilder(endpoints.schedule) : null;
	}

	/**
	 * epgSchedule is a separate entry from schedule and gets its own builder type.
	 */
	public NitroEpgScheduleUrlBuilder getNitroEpgScheduleUrlBuilder() {
		return endpoints != null && endpoints.epgSchedule != null ? new NitroEpgScheduleUrlBuilder(endpoints.epgSchedule) : null;
	}

	public NitroAvailableEpisodesUrlBuilder getNitroAvailableEpisodesUrlBuilder(){
		return endpoints != null && endpoints.availableEpisodes != null ? new NitroAvailableEpisodesUrlBuilder(endpoints.availableEpisodes) : null;
	}

	/**
	 * Getter name says NowAndNext and the builder says NowNext; both map to the nowAndNext entry.
	 */
	public NitroNowNextUrlBuilder getNitroNowAndNextUrlBuilder() {
		return endpoints != null && endpoints.nowAndNext != null ? new NitroNowNextUrlBuilder(endpoints.nowAndNext) : null;
	}

	public StationImagesUrlBuilder getStationImagesUrlBuilder() {
		return endpoints != null && endpoints.stationImage != null ? new StationImagesUrlBuilder(endpoints.stationImage) : null;
	}

	/**
	 * Getter and builder names differ from the entry: the URL comes from pidImageLocation.
	 */
	public NitroImageUrlListUrlBuilder getImageUrlListUrlBuilder() {
		return endpoints != null && endpoints.pidImageLocation != null ? new NitroImageUrlListUrlBuilder(endpoints.pidImageLocation) : null;
	}

	public MediaSelectorUrlBuilder getMediaSelectorUrlBuilder() {
		return endpoints != null && endpoints.mediaSelector != null ? new MediaSelectorUrlBuilder(endpoints.mediaSelector) : null;
	}

	public NitroProgrammeClipsUrlBuilder getProgrammeClipsUrlBuilder() {
		return endpoints != null && endpoints.programmeClips != null ? new NitroProgrammeClipsUrlBuilder(endpoints.programmeClips) : null;
	}

	/**
	 * Station audio and video clips read separate entries, each with its own builder.
	 */
	public NitroStationAudioClipsUrlBuilder getStationAudioClipsUrlBuilder() {
		return endpoints != null && endpoints.stationAudioClips != null ? new NitroStationAudioClipsUrlBuilder(endpoints.stationAudioClips) : null;
	}
	public NitroStationVideoClipsUrlBuilder getStationVideoClipsUrlBuilder() {
		return endpoints != null && endpoints.stationVideoClips != null ? new NitroStationVideoClipsUrlBuilder(endpoints.stationVideoClips) : null;
	}

	public LocatorUrlBuilder getLocatorUrlBuilder() {
		return endpoints != null && endpoints.locator != null ? new LocatorUrlBuilder(endpoints.locator) : null;
	}

	public MediaPlaylistUrlBuilder getMediaPlaylistUrlBuilder() {
		return endpoints != null && endpoints.mediaPlaylist != null ? new MediaPlaylistUrlBuilder(endpoints.mediaPlaylist) : null;
	}

	public NowPlayingUrlBuilder getNowPlayingUrlBuilder() {
		return endpoints != null && endpoints.nowPlaying != null ? new NowPlayingUrlBuilder(endpoints.nowPlaying) : null;
	}

	public CategoriesUrlBuilder getCategoriesUrlBuilder() {
		return endpoints != null && endpoints.categories != null ? new CategoriesUrlBuilder(endpoints.categories) : null;
	}

	/**
	 * Maps the warning entry to NitroProgrammeWarningUrlBuilder.
	 */
	public NitroProgrammeWarningUrlBuilder getNitroWarningUrlBuilder(){
		return endpoints != null && endpoints.warning != null ? new NitroProgrammeWarningUrlBuilder(endpoints.warning) : null;
	}

    /**
     * Pan-station and per-station promotions read different entries, panStationPromotions and
     * stationPromotions.
     */
    public NitroPanStationsPromotionsUrlBuilder getNitroPanStationPromotionsUrlBuilder(){
        return endpoints != null && endpoints.panStationPromotions != null ? new NitroPanStationsPromotionsUrlBuilder(endpoints.panStationPromotions) : null;
    }

    public NitroStationPromotionsUrlBuilder getNitroStationPromotionsUrlBuilder(){
        return endpoints != null && endpoints.stationPromotions != null ? new NitroStationPromotionsUrlBuilder(endpoints.stationPromotions) : null;
    }

    public NitroAvailabilitiesUrlBuilder getNitroAvailabilitiesUrlBuilder(){
        return endpoints != null && endpoints.availabilities != null ? new NitroAvailabilitiesUrlBuilder(endpoints.availabilities) : null;
    }

	/**
	 * Reads categorySearch; the network search below reads networkCategorySearch instead.
	 */
	public NitroCategorySearchUrlBuilder getNitroCategoriesEpisodeSearchUrlBuilder() {
		return endpoints != null && endpoints.categorySearch != null ? new NitroCategorySearchUrlBuilder(endpoints.categorySearch) : null;
	}

	public NitroNetworkCategorySearchUrlBuilder getNitroNetworkCategorySearchUrlBuilder() {
		return endpoints != null && endpoints.networkCategorySearch != null ? new NitroNetworkCategorySearchUrlBuilder(endpoints.networkCategorySearch) : null;
	}

	/**
	 * The only builder drawing on two sections. Example: with textSearch present and searchFormat
	 * null, a builder is still returned with whatever format NitroSearchUrlBuilder starts with;
	 * with textSearch missing the result is null even if searchFormat is set.
	 */
	public NitroSearchUrlBuilder getNitroSearchUrlBuilder() {
		NitroSearchUrlBuilder searchBuilder = null;
		if (endpoints != null && endpoints.textSearch != null){
			searchBuilder = new NitroSearchUrlBuilder(endpoints.textSearch);
			if (config != null && config.searchFormat != null) {
				searchBuilder.setSearchFormat(config.searchFormat);
			}
		}
		return searchBuilder ;
	}
 
	/**
	 * mostPopular and panStationMostPopular are separate entries with separate builder types.
	 */
	public PanStationMostPopularUrlBuilder getPanStationMostPopularUrlBuilder() {
		return endpoints != null && endpoints.panStationMostPopular != null ? new PanStationMostPopularUrlBuilder(endpoints.panStationMostPopular) : null;
	}

	public MostPopularUrlBuilder getMostPopularUrlBuilder() {
		return endpoints != null && endpoints.mostPopular != null ? new MostPopularUrlBuilder(endpoints.mostPopular) : null;
	}

	/**
	 * Returns the colours object itself rather than a copy, so a change made by one caller is seen
	 * by later callers.
	 */
	public StationColours getStationsColoursList() {
		return config == null ? null : config.colours;
	}

	public NitroNextOnUrlBuilder getNitroNextOnUrlBuilder() {
		return endpoints != null && endpoints.nextOn != null ? new NitroNextOnUrlBuilder(endpoints.nextOn) : null;
	}

	public NitroFirstBroadcastUrlBuilder getNitroFirstBroadcastUrlBuilder() {
		return endpoints != null && endpoints.firstBroadcast != null ? new NitroFirstBroadcastUrlBuilder(endpoints.firstBroadcast) : null;
	}

	/**
	 * whatsNew is served by the general NitroPromotionsUrlBuilder.
	 */
	public NitroPromotionsUrlBuilder getWhatsNewUrlBuilder() {
		return endpoints != null && endpoints.whatsNew != null ? new NitroPromotionsUrlBuilder(endpoints.whatsNew) : null;
	}

	public NitroTrackListUrlBuilder getTrackListUrlBuilder() {
		return endpoints != null && endpoints.trackList != null ? new NitroTrackListUrlBuilder(endpoints.trackList) : null;
	}

	public TrackImageUrlBuilder getTrackImageUrlBuilder() {
		return endpoints != null && endpoints.trackImage != null ? new TrackImageUrlBuilder(endpoints.trackImage) : null;
	}

	/**
	 * Returns the raw pattern string rather than a builder.
	 */
	public String getVideoPlaylistUrlPattern() {
		return config != null ? config.videoPlaylistFormat : null;
	}

    public VersionsUrlBuilder getVersionsUrlBuilder() {
        return endpoints != null && endpoints.versions != null ? new VersionsUrlBuilder(endpoints.versions) : null;
    }

	/**
	 * Section wrapper for the single appStatus string read by getStatus.
	 */
	public static class Status{
		String appStatus;
	}
	/**
	 * Plain config values in package-private fields with no setters; within this class they are
	 * only read by the getters above.
	 */
	public static class ConfigInner{
		String nitroApiKey;
		String imageSizeLo;
		String imageSizeHi;
		String mediaSetHi;
		String mediaSetLo;
		String thumbnailImageSizeHi;
		String thumbnailImageSizeLo;
		/**
		 * Colours sit inside this section, so a missing config section also means no colours.
		 */
		StationColours colours;
		String promotedForFormat;
		/**
		 * Within this class, read only by getNitroSearchUrlBuilder, and applied only when
		 * textSearch is present.
		 */
		String searchFormat;
		String videoPlaylistFormat;
	}

	/**
	 * One ConfigUrl per endpoint; within this class each field is read by exactly one getter, and
	 * a field left null makes that getter return null.
	 */
	public static class Endpoints{
		ConfigUrl locator;
		ConfigUrl mediaPlaylist;
		ConfigUrl mediaSelector;
		ConfigUrl programmes;
		ConfigUrl availableProgrammes;
		ConfigUrl schedule;
		ConfigUrl epgSchedule;
		ConfigUrl nowPlaying;
		ConfigUrl nowAndNext;
		ConfigUrl stationImage;
		/**
		 * Read by getImageUrlListUrlBuilder, whose name does not match this field.
		 */
		ConfigUrl pidImageLocation;
		ConfigUrl stations;
		ConfigUrl programmeClips;
		ConfigUrl stationAudioClips;
		ConfigUrl stationVideoClips;
		ConfigUrl categories;
		ConfigUrl warning;
		ConfigUrl categorySearch;
		/**
		 * Its builder also takes searchFormat from the config section.
		 */
		ConfigUrl textSearch;
		ConfigUrl availableEpisodes;
		ConfigUrl panStationMostPopular;
		ConfigUrl mostPopular;
		ConfigUrl panStationPromotions;
		ConfigUrl stationPromotions;
		ConfigUrl availabilities;
		ConfigUrl networkCategorySearch;
		ConfigUrl nextOn;
		ConfigUrl firstBroadcast;
		ConfigUrl whatsNew;
		ConfigUrl trackList;
		ConfigUrl trackImage;
        ConfigUrl versions;
	}

	/**
	 * A generic colour plus per-station entries; this class does no lookup by station and no
	 * fallback to the generic colour.
	 */
	public static class StationColours{
		String generic;
		StationColourItem[] stations;
	}

	/**
	 * Pairs a station id with its colour, both kept as raw strings.
	 */
	public static class StationColourItem{
		String id;
		String colour;
	}
}
