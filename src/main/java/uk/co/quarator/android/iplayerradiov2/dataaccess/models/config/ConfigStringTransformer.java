/*
 * Parses the app's JSON configuration in two stages: Gson maps the text onto a flat
 * ConfigDeserialiser, then createConfig copies every value into a ConfigBuilder and builds the
 * Config. The Gson instance registers a DateDeserializer for Date fields, and createConfigGson is
 * public so callers such as ConfigTransformer can supply one instance instead of building a new
 * one per parse. Two values are derived rather than copied: the app Status, which becomes disabled
 * when the JSON has no status block, and the station colour list, which falls back to a built-in
 * generic palette and parses hex colour strings into Colour values.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.DateDeserializer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser.ConfigDeserialiser;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser.StationColourItem;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser.StationColours;
import uk.co.quarator.android.iplayerradiov2.model.Colour;
import uk.co.quarator.android.iplayerradiov2.model.StationColoursList;

/**
 * Has no fields and every method is static, and each parse builds its own ConfigBuilder, so
 * concurrent calls share nothing except a Gson the caller passes in.
 */
public final class ConfigStringTransformer {

	/**
	 * Any Date field reached while parsing goes through DateDeserializer, and every other type
	 * uses Gson's default reflective mapping.
	 */
	public static Gson createConfigGson() {
		return new GsonBuilder()
				.registerTypeAdapter(Date.class, new DateDeserializer())
				.create();
	}

	/**
	 * Builds a new Gson on each call, so repeated parsing should use the overload below with a
	 * Gson from createConfigGson.
	 */
	public static Config transformString(String json) {
		return transformString(json, createConfigGson());
	}

	/**
	 * Gson fills ConfigDeserialiser by matching JSON field names, and malformed JSON makes
	 * fromJson throw a JsonSyntaxException before createConfig runs, so no partial Config is
	 * returned.
	 */
	public static Config transformString(String json, Gson gson) {
		ConfigDeserialiser configDeserialiser = gson.fromJson(json, ConfigDeserialiser.class);
		return createConfig(configDeserialiser);
	}

	/**
	 * Copies each ConfigDeserialiser getter into a ConfigBuilder setter, then adds the derived
	 * status and station colours. Getter and setter names do not always match:
	 * getNitroProgrammesUrlBuilder feeds setProgrammesUrlBuilder, and getMusicBrainzUrlBuilder
	 * feeds setMusicBrainzArtistUrlBuilder. When adding a setting, wire both sides by hand and
	 * check the pairing on each line rather than trusting the names.
	 */
	private static Config createConfig(ConfigDeserialiser configDeserialiser) {
		ConfigBuilder configBuilder = new ConfigBuilder();
    /* Api keys */
		configBuilder.setNitroApiKey(configDeserialiser.getNitroApiKey());
		configBuilder.setSearchSuggestApiKey(configDeserialiser.getSearchSuggestApiKey());
		configBuilder.setAuthToolkitMode(configDeserialiser.getAuthToolkitMode());

		configBuilder.setMediaSetHi(configDeserialiser.getMediaSetHi());
		configBuilder.setMediaSetLo(configDeserialiser.getMediaSetLo());
		configBuilder.setMediaSetLiveLegacyNoRewind(configDeserialiser.getMediaSetLiveLegacyNoRewind());

		configBuilder.setMediaSetDownloads(configDeserialiser.getMediaSetDownloads());

		configBuilder.setPreferredBitrates(configDeserialiser.getPreferredBitrates());
		configBuilder.setIdv5Config(configDeserialiser.getIdv5Config());
		configBuilder.setMsiConfig(configDeserialiser.getMsiConfig());

		configBuilder.setDefaultDownloadBitrate(configDeserialiser.getDefaultDownloadBitrate());
		configBuilder.setImageSizeTv(configDeserialiser.getImageSizeTv());
		configBuilder.setImageSizeHi(configDeserialiser.getImageSizeHi());
		configBuilder.setImageSizeLo(configDeserialiser.getImageSizeLo());
		configBuilder.setPodcastImageSize(configDeserialiser.getPodcastImageSize());
		configBuilder.setThumbnailImageSizeHi(configDeserialiser.getThumbnailImageSizeHi());
		configBuilder.setThumbnailImageSizeLo(configDeserialiser.getThumbnailImageSizeLo());

		configBuilder.setStationsUrlBuilder(configDeserialiser.getStationsUrlBuilder());
		configBuilder.setProgrammesUrlBuilder(configDeserialiser.getNitroProgrammesUrlBuilder());

		configBuilder.setSchedulesUrlBuilder(configDeserialiser.getNitroSchedulesUrlBuilder());
		configBuilder.setAvailableEpisodesUrlBuilder(configDeserialiser.getNitroAvailableEpisodesUrlBuilder());
		configBuilder.setNowNextUrlBuilder(configDeserialiser.getNitroNowAndNextUrlBuilder());
		configBuilder.setStationImagesUrlBulder(configDeserialiser.getStationImagesUrlBuilder());
		configBuilder.setTvStationImageUrlBuilder(configDeserialiser.getTvStationImagesUrlBuilder());
		configBuilder.setImageUrlListUrlBulder(configDeserialiser.getImageUrlListUrlBuilder());
		configBuilder.setMediaSelectorBaseUrlBuilder(configDeserialiser.getMediaSelectorBaseUrlBuilder());
		configBuilder.setProgrammeClipsUrlBuilder(configDeserialiser.getProgrammeClipsUrlBuilder());
		configBuilder.setLocatorUrlBuilder(configDeserialiser.getLocatorUrlBuilder());
		configBuilder.setMediaPlaylistUrlBuilder(configDeserialiser.getMediaPlaylistUrlBuilder());
		configBuilder.setNowPlayingUrlBuilder(configDeserialiser.getNowPlayingUrlBuilder());
		configBuilder.setCategoriesUrlBuilder(configDeserialiser.getCategoriesUrlBuilder());

		configBuilder.setPanStationsPromotionsUrlBuilder(configDeserialiser.getNitroPanStationPromotionsUrlBuilder());
		configBuilder.setStationPromotionsUrlBuilder(configDeserialiser.getNitroStationPromotionsUrlBuilder());
		configBuilder.setCategorySearchAzUrlBuilder(configDeserialiser.getNitroCategoriesEpisodeSearchAzUrlBuilder());
		configBuilder.setCategorySearchLatestUrlBuilder(configDeserialiser.getNitroCategoriesEpisodeSearchLatestUrlBuilder());
		configBuilder.setRmsCategorySearchMostPopularUrlBuilder(configDeserialiser.getRmsCategoriesEpisodeSearchMostPopularUrlBuilder());
		configBuilder.setNetworkCategorySearchUrlBuilder(configDeserialiser.getNitroNetworkCategorySearchUrlBuilder());
		configBuilder.setStationClipsUrlBuilder(configDeserialiser.getStationClipsUrlBuilder());
		configBuilder.setPromotedForFormat(configDeserialiser.getPromotedForFormat());
		configBuilder.setTrackImageUrlBuilder(configDeserialiser.getTrackImageUrlBuilder());
		configBuilder.setVideoPlaylistUrlPattern(configDeserialiser.getVideoPlaylistUrlPattern());
		configBuilder.setInfoPageUrlBuilder(configDeserialiser.getInfoPageUrlBuilder());
		configBuilder.setWhatsNewPageUrlBuilder(configDeserialiser.getWhatsNewPageUrlBuilder());
		configBuilder.setFeedbackPageUrlBuilder(configDeserialiser.getFeedbackPageUrlBuilder());
		configBuilder.setFeedbackEmailTemplate(configDeserialiser.getFeedbackEmailTemplate());
		configBuilder.setTrackImageSizes(configDeserialiser.getTrackImageSizes());
		configBuilder.setAPSTrackListUrlBuilder(configDeserialiser.getAPSTrackListUrlBuilder());
		configBuilder.setRmsAddTrackUrlBuilder(configDeserialiser.getRmsAddTrackUrlBuilder());
		configBuilder.setMyTracksWebUrlBuilder(configDeserialiser.getMyTracksWebUrlBuilder());
		configBuilder.setMusicBrainzArtistUrlBuilder(configDeserialiser.getMusicBrainzUrlBuilder());
		configBuilder.setPodcastsUrlBuilder(configDeserialiser.getPodcastsUrlBuilder());
		configBuilder.setFeaturedPodcastsUrlBuilder(configDeserialiser.getFeaturedPodcastsUrlBuilder());
		configBuilder.setMediaPlayerRevision(configDeserialiser.getMediaPlayerRevision());
		configBuilder.setServiceStatusUrlBuilder(configDeserialiser.getServiceStatusUrlBuilder());
		configBuilder.setProgrammeImageUrlBuilder(configDeserialiser.getProgrammeImageUrlBuilder());
		configBuilder.setMyTracksSignpostReminderDelay(configDeserialiser.getMyTracksSignpostReminderDelay());
		configBuilder.setSignInActionDelay(configDeserialiser.getSignInActionDelay());
		configBuilder.setSearchSuggestBaseUrlBuilder(configDeserialiser.getSearchSuggestBaseUrlBuilder());
		configBuilder.setCollectionUrlBuilder(configDeserialiser.getNitroCollectionUrlBuilder());
		configBuilder.setCollectionProgrammesUrlBuilder(configDeserialiser.getNitroCollectionProgrammesUrlBuilder());
		configBuilder.setNavigationPromotionsUrlBuilder(configDeserialiser.getNavigationPromotionsUrlBuilder());

		configBuilder.setRmsPanStationMostPopularUrlBuilder(configDeserialiser.getRmsPanStationMostPopularUrlBuilder());
		configBuilder.setRmsStationMostPopularUrlBuilder(configDeserialiser.getRmsStationMostPopularUrlBuilder());
		// This setter takes a URL builder even though its name omits UrlBuilder.
		configBuilder.setAvailableProgrammesForTlec(configDeserialiser.getNitroAvailableProgrammesForTlecUrlBuilder());


		configBuilder.setRmsApiKey(configDeserialiser.getRmsApiKey());
		configBuilder.setFollowsGetAllUrlBuilder(configDeserialiser.getFollowsGetAllUrlBuilder());
		configBuilder.setFollowsGetUrlBuilder(configDeserialiser.getFollowsGetUrlBuilder());
		configBuilder.setFollowsAddUrlBuilder(configDeserialiser.getFollowsAddUrlBuilder());
		configBuilder.setFollowsDeleteUrlBuilder(configDeserialiser.getFollowsDeleteUrlBuilder());
		configBuilder.setFavouriteProgrammeGetUrlBuilder(configDeserialiser.getFavouriteProgrammeGetUrlBuilder());
		configBuilder.setFavouriteProgrammeAddUrlBuilder(configDeserialiser.getFavouriteProgrammeAddUrlBuilder());
		configBuilder.setFavouriteProgrammeRemoveUrlBuilder(configDeserialiser.getFavouriteProgrammeRemoveUrlBuilder());
		configBuilder.setFavouritesGetAllUrlBuilder(configDeserialiser.getFavouritesGetAllUrlBuilder());

		// Set minimum version for which not to show whatsnew
		configBuilder.setDisplayWhatsNewForVersionsBelow(configDeserialiser.getDisplayWhatsNewForVersionsBelow());

		// Set promotions
		configBuilder.setFullScreenPromotion(configDeserialiser.getFullScreenPromotion());
		configBuilder.setFullScreenPromotionUrlBuilder(configDeserialiser.getFullScreenPromotionUrlBuilder());

		configBuilder.setEchoESSEnabled(configDeserialiser.getEchoESSEnabled());
		configBuilder.setEchoATIEnabled(configDeserialiser.getEchoATIEnabled());
		configBuilder.setEchoComscoreEnabled(configDeserialiser.getEchoComscoreEnabled());
		configBuilder.setEchoATIReleaseDestinationIsLive(configDeserialiser.getEchoATIReleaseDestinationIsLive());
		configBuilder.setIsV2DlCleanEnabled(configDeserialiser.getIsV2DlCleanEnabled());

		configBuilder.setAxsServerUrlBuilder(configDeserialiser.getAxsServerUrlBuilder());
		configBuilder.setHssLicenceServerUrlBuilder(configDeserialiser.getHssLicenceServerUrlBuilder());
		configBuilder.setHssLicenceServerOverrideEnabled(configDeserialiser.getHssLicenceServerOverrideEnabled());

		configBuilder.setDownloadFailureTimeoutMillis(configDeserialiser.getDownloadFailureTimeoutMillis());

		configBuilder.setCastReceiverAppId(configDeserialiser.getCastReceiverAppId());

		// Set app status
		uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser.Status configDeserialiserStatus = configDeserialiser.getStatus();
		// There are three outcomes: no status block means disabled with every message field null,
		// an enabled block means enabled, and a disabled block keeps its display text and links.
		if (configDeserialiserStatus == null) {
			// no status in the config, so mark the app as disabled
			configBuilder.setStatus(Status.createDisabled());
		} else if (configDeserialiserStatus.isEnabled()) {
			configBuilder.setStatus(Status.createEnabled());
		} else {
			// Argument order matters here. The deserialised buttonTitle, playUrl, amazonUrl and
			// url become buttonText, playUri, amazonUri and defaultUri on Status.
			configBuilder.setStatus(Status.createDisabled(
					configDeserialiserStatus.title,
					configDeserialiserStatus.message,
					configDeserialiserStatus.buttonTitle,
					configDeserialiserStatus.playUrl,
					configDeserialiserStatus.amazonUrl,
					configDeserialiserStatus.url
			));
		}

		StationColours configDeserialiserStationColours = configDeserialiser.getStationsColoursList();
		// Both branches set a non-null StationColoursList, so the returned Config carries one even
		// when the JSON omits station colours.
		if (configDeserialiserStationColours != null) {
			configBuilder.setStationColoursList(createStationsColoursList(configDeserialiserStationColours));
		} else {
			configBuilder.setStationColoursList(createStationsColoursList(getGenericStationColours()));
		}

		return configBuilder.createConfig();

	}

	/**
	 * Fallback palette used when the JSON has no station colours: only the generic line and fill
	 * colours, with no per-station entries.
	 */
	private static StationColours getGenericStationColours() {
		StationColours stationColours = new StationColours();
		stationColours.generic = new StationColourItem();
		stationColours.generic.id = "generic";
		stationColours.generic.lineColor = "#919191";
		stationColours.generic.fillColor = "#AF78A5";

		// This is an empty array, not null, because createStationsColoursList iterates stations
		// directly and would throw on null.
		stationColours.stations = new StationColourItem[0];
		return stationColours;
	}

	/**
	 * Sets the generic line and fill colours first, then one line colour and one fill colour per
	 * station, keyed by its id. Both generic and stations must be non-null, since each is
	 * dereferenced without a check, and each colour string goes through parseHashColour.
	 */
	private static StationColoursList createStationsColoursList(StationColours colours) {
		StationColoursList list = new StationColoursList();
		list.setGenericLineColour(parseHashColour(colours.generic.lineColor));
		list.setGenericFillColour(parseHashColour(colours.generic.fillColor));
		for (StationColourItem stationColours : colours.stations) {
			String stationId = stationColours.id;
			String lineColour = stationColours.lineColor;
			String fillColour = stationColours.fillColor;
			list.putLineColour(stationId, parseHashColour(lineColour));
			list.putFillColour(stationId, parseHashColour(fillColour));
		}
		return list;
	}

	/**
	 * Reads "#RRGGBB" or "#AARRGGBB" as a packed ARGB int. A null string, or one not starting with
	 * '#', gives 0, and non-hex digits make parseLong throw NumberFormatException. Parsing into a
	 * long lets eight-digit values such as "#FF000000" exceed Integer.MAX_VALUE without
	 * overflowing before the cast.
	 */
	private static Colour parseHashColour(final String hexColour) {
		long value = 0;
		if (hexColour != null && hexColour.charAt(0) == '#') {
			String substr = hexColour.substring(1);
			value = Long.parseLong(substr, 16);
			// RRGGBB without alpha becomes fully opaque
			if (substr.length() == 6) {
				// Only bits 24 to 31 of this mask survive the int cast. For example, "#AF78A5"
				// parses to 0xAF78A5, the OR makes it 0xFFFFFFFFFFAF78A5, and the cast leaves
				// 0xFFAF78A5.
				value |= 0xffffffffff000000L;
			}
		}
		// Narrowing keeps the low 32 bits, so every masked six-digit value, and any eight-digit
		// value whose first digit is 8 or above, becomes a negative int with the same bit pattern.
		return new Colour((int) value);
	}

}
