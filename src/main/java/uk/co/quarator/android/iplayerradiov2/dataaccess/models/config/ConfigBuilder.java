/*
 * Collects configuration values one at a time into a single Config object created when the builder
 * is made. Each setter writes one Config field directly and returns the builder, so calls chain
 * and may come in any order, and calling a setter twice keeps the last value. Most setters store
 * their argument unchanged, including null. setMediaPlayerRevision instead wraps the int in a new
 * MediaPlayerConfig, and setSignInActionDelay converts its value through TimeFormatter.toMillis.
 * createConfig hands back that same instance rather than a copy, so setters called afterwards
 * still change the Config already returned.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.NitroPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.TlecMediaSetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeIdsUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ScheduleUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationMediaSetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.BaseUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PlainUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.FavouriteUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RmsListUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RmsOffsetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.NetworkUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SearchSuggestUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.DecoratedUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.FavouriteProgrammeUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.FollowUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationImageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SignedBaseUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ImageByRecordUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationSignedUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.DeviceUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeMediaSetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ConfigFileUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SortedPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.BaseUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SortedPageListUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.AccessibleTabletUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PlainUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.DeviceUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.LocationUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.IdUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.TransferFormatUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.EmptyUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.BaseUrlProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ConfigPathUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.TlecPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.GenrePageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.GenreListPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PatternUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PidPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.CollectionUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeListUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationPageUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationOutletUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser.TrackImageSizes;
import uk.co.quarator.android.iplayerradiov2.model.StationColoursList;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.util.TimeFormatter;

public final class ConfigBuilder{
	
	/**
	 * The only Config this builder fills; it is created with the builder and never replaced, so
	 * every setter and createConfig touch the same object, and one builder yields one Config.
	 */
	private Config config = new Config();

	/**
	 * Keys are stored as given, with no trimming, format check or null check; setRmsApiKey further
	 * down fills a separate field in the same way.
	 */
	public ConfigBuilder setNitroApiKey(String nitroApiKey) {
		this.config.nitroApiKey = nitroApiKey;
        return this;
	}

	public ConfigBuilder setSearchSuggestApiKey(String searchSuggestApiKey) {
		this.config.searchSuggestApiKey = searchSuggestApiKey;
        return this;
	}
	
	/**
	 * The enum value is stored as is; passing null leaves the mode null rather than restoring any
	 * default.
	 */
	public ConfigBuilder	setAuthToolkitMode(Config.AuthToolkitMode mode) {
		this.config.authToolkitMode = mode;
		return this;
	}
	
	/**
	 * The hi and lo media set names sit in separate fields, so setting one never changes the
	 * other.
	 */
	public ConfigBuilder	setMediaSetHi(String mediaSetHi) {
		this.config.mediaSetHi = mediaSetHi;
		return this;
	}
	
	public ConfigBuilder	setMediaSetLo(String mediaSetLo) {
		this.config.mediaSetLo = mediaSetLo;
		return this;
	}
	
	/**
	 * Kept apart from the hi and lo media sets; nothing here derives one from another.
	 */
	public ConfigBuilder	setMediaSetLiveLegacyNoRewind(String mediaSetLiveLegacyNoRewind) {
		this.config.mediaSetLiveLegacyNoRewind = mediaSetLiveLegacyNoRewind;
		return this;
	}
	
	public ConfigBuilder setMediaSetDownloads(String mediaSetDownloads) {
		this.config.mediaSetDownloads = mediaSetDownloads;
		return this;
	}
	
	/**
	 * Image sizes are kept as raw strings; no parsing or range check happens in this builder.
	 */
	public ConfigBuilder	setPodcastImageSize(String size) {
		this.config.podcastImageSize = size;
		return this;
	}
	
	public ConfigBuilder	setImageSizeHi(String size) {
		this.config.imageSizeHi = size;
		return this;
	}
	
	public ConfigBuilder	setImageSizeTv(String size) {
		this.config.imageSizeTv = size;
		return this;
	}
	
	/**
	 * The int is stored unchanged, unlike setSignInActionDelay, which passes its value through
	 * TimeFormatter.toMillis first.
	 */
	public ConfigBuilder	setMyTracksSignpostReminderDelay(int delay) {
		this.config.myTracksSignpostReminderDelay = delay;
		return this;
	}
	
	public ConfigBuilder	setImageSizeLo(String size) {
		this.config.imageSizeLo = size;
		return this;
	}
	
	public ConfigBuilder	setThumbnailImageSizeHi(String size) {
		this.config.thumbnailImageSizeHi = size;
		return this;
	}
	
	public ConfigBuilder	setThumbnailImageSizeLo(String size) {
		this.config.thumbnailImageSizeLo = size;
		return this;
	}

	/**
	 * The argument, named presetId here, lands in promotedForFormat.
	 */
	public ConfigBuilder setPromotedForFormat(String presetId) {
		this.config.promotedForFormat = presetId;
		return this;
	}

	/**
	 * Each URL builder setter from here on stores the object by reference, not a copy, so later
	 * changes to that object are seen through the Config.
	 */
	public ConfigBuilder setStationsUrlBuilder(SignedBaseUrl stationsUrlBuilder) {
		config.stationsUrlBuilder = stationsUrlBuilder;
		return this;
	}


	public ConfigBuilder setProgrammesUrlBuilder(ProgrammeIdsUrl programmesUrlBuilder) {
		config.programmesUrlBuilder = programmesUrlBuilder;
		return this;
	}


	public ConfigBuilder setSchedulesUrlBuilder(ScheduleUrl schedulesUrlBuilder) {
		config.schedulesUrlBuilder = schedulesUrlBuilder;
		return this;
	}

	/**
	 * This and setAvailableProgrammesForTlec both accept a TlecPageUrl but fill different fields,
	 * so swapping the two calls still compiles and silently routes the wrong builder.
	 */
	public ConfigBuilder setAvailableEpisodesUrlBuilder(TlecPageUrl urlBuilder) {
		config.availableEpisodesUrlBuilder = urlBuilder;
		return this;
	}

	public ConfigBuilder setNowNextUrlBuilder(StationOutletUrl nowNextUrlBuilder) {
		config.nowNextUrlBuilder = nowNextUrlBuilder;
		return this;
	}

	/**
	 * The field name keeps the Bulder spelling; any rename must change this assignment too.
	 */
	public ConfigBuilder setStationImagesUrlBulder(StationImageUrl stationImagesUrlBulder) {
		config.stationImagesUrlBulder = stationImagesUrlBulder;
		return this;
	}

	/**
	 * The method says TvStationImageUrl but writes tvStationImagesUrlBulder, so search by the
	 * field name when tracing where this value is read.
	 */
	public ConfigBuilder setTvStationImageUrlBuilder(StationSignedUrl tvStationImagesUrlBulder) {
		config.tvStationImagesUrlBulder = tvStationImagesUrlBulder;
		return this;
	}

	/**
	 * Writes nitroImageUrlListUrlBulder, whose name carries a prefix the setter lacks.
	 */
	public ConfigBuilder setImageUrlListUrlBulder(ProgrammeListUrl nitroImageUrlListUrlBulder) {
		config.nitroImageUrlListUrlBulder = nitroImageUrlListUrlBulder;
		return this;
	}

	public ConfigBuilder setMediaSelectorBaseUrlBuilder(TransferFormatUrl mediaSelectorBaseUrlBuilder) {
		config.mediaSelectorBaseUrlBuilder = mediaSelectorBaseUrlBuilder;
		return this;
	}

	public ConfigBuilder setProgrammeClipsUrlBuilder(TlecMediaSetUrl programmeClipsUrlBuilder) {
		config.programmeClipsUrlBuilder = programmeClipsUrlBuilder;
		return this;
	}

	public ConfigBuilder setStationClipsUrlBuilder(StationMediaSetUrl stationClipsUrlBuilder) {
		config.stationClipsUrlBuilder = stationClipsUrlBuilder;
		return this;
	}


	public ConfigBuilder setLocatorUrlBuilder(LocationUrl locatorUrlBuilder) {
		config.locatorUrlBuilder = locatorUrlBuilder;
		return this;
	}


	public ConfigBuilder setMediaPlaylistUrlBuilder(IdUrl mediaPlaylistUrlBuilder) {
		config.mediaPlaylistUrlBuilder = mediaPlaylistUrlBuilder;
		return this;
	}


	public ConfigBuilder setNowPlayingUrlBuilder(StationUrl nowPlayingUrlBuilder) {
		config.nowPlayingUrlBuilder = nowPlayingUrlBuilder;
		return this;
	}


	public ConfigBuilder setCategoriesUrlBuilder(ConfigFileUrl categoriesUrlBuilder) {
		config.categoriesUrlBuilder = categoriesUrlBuilder;
		return this;
	}


	public ConfigBuilder setPanStationsPromotionsUrlBuilder(NitroPageUrl panStationsPromotionsUrlBuilder) {
		config.panStationsPromotionsUrlBuilder = panStationsPromotionsUrlBuilder;
		return this;
	}


	/**
	 * StationPageUrl here and StationPageUrl2 in setNetworkCategorySearchUrlBuilder are separate
	 * types, so the compiler keeps these two fields from being mixed up.
	 */
	public ConfigBuilder setStationPromotionsUrlBuilder(StationPageUrl stationPromotionsUrlBuilder) {
		config.stationPromotionsUrlBuilder = stationPromotionsUrlBuilder;
		return this;
	}


	public ConfigBuilder setCategorySearchAzUrlBuilder(GenrePageUrl categorySearchAzUrlBuilder) {
		config.categorySearchAzUrlBuilder = categorySearchAzUrlBuilder;
		return this;
	}


	public ConfigBuilder setCategorySearchLatestUrlBuilder(GenreListPageUrl categorySearchLatestUrlBuilder) {
		config.categorySearchLatestUrlBuilder = categorySearchLatestUrlBuilder;
		return this;
	}

	/**
	 * This field and the two RMS most popular fields set further down take three distinct types,
	 * RmsListUrl, RmsOffsetUrl and NetworkUrl, so they cannot be swapped by mistake.
	 */
	public ConfigBuilder setRmsCategorySearchMostPopularUrlBuilder(RmsListUrl rmsCategorySearchMostPopularUrlBuilder) {
		this.config.rmsCategorySearchMostPopularUrlBuilder = rmsCategorySearchMostPopularUrlBuilder;
		return this;
	}

	public ConfigBuilder setNetworkCategorySearchUrlBuilder(StationPageUrl2 networkCategorySearchUrlBuilder) {
		this.config.networkCategorySearchUrlBuilder = networkCategorySearchUrlBuilder;
		return this;
	}

	/**
	 * Status is stored by reference; the builder does not inspect it.
	 */
	public ConfigBuilder setStatus(Status status) {
		this.config.status = status;
		return this;
	}
	
	public ConfigBuilder setStationColoursList(StationColoursList stationColoursList) {
		this.config.stationColoursList = stationColoursList;
		return this;
	}

	public ConfigBuilder setTrackImageUrlBuilder(ImageByRecordUrl trackImageUrlBuilder) {
		this.config.trackImageUrlBuilder = trackImageUrlBuilder;
		return this;
	}

	/**
	 * Unlike most endpoints here, the video playlist is kept as a plain pattern string rather than
	 * a URL builder object.
	 */
	public ConfigBuilder setVideoPlaylistUrlPattern(String videoPlaylistUrlPattern) {
		this.config.videoPlaylistUrlPattern = videoPlaylistUrlPattern;
		return this;
	}

	/**
	 * Writes the field infoPageUrl even though the argument is a DeviceUrl2 builder, not a
	 * finished URL.
	 */
	public ConfigBuilder setInfoPageUrlBuilder(DeviceUrl2 urlBuilder) {
		this.config.infoPageUrl = urlBuilder;
		return this;
	}
	/**
	 * Takes DeviceUrl, a different type from the DeviceUrl2 used for the info page, so the two
	 * page builders are not interchangeable.
	 */
	public ConfigBuilder setWhatsNewPageUrlBuilder(DeviceUrl whatsNewPageUrlBuilder) {
		this.config.whatsNewPageUrlBuilder = whatsNewPageUrlBuilder;
		return this;
	}

	public ConfigBuilder setFeedbackPageUrlBuilder(PatternUrl feedbackPageUrlBuilder) {
		this.config.feedbackPageUrlBuilder = feedbackPageUrlBuilder;
		return this;
	}

	/**
	 * The target field is spelled feedBackEmailTemplate, with a capital B.
	 */
	public ConfigBuilder setFeedbackEmailTemplate(EmailTemplate etpl) {
		this.config.feedBackEmailTemplate = etpl;
		return this;
	}

	/**
	 * Returns the builder's own instance, not a copy: calling it twice gives the same object, and
	 * any setter used afterwards changes the Config already handed out.
	 */
	public Config createConfig() {
		return this.config;
	}

	public ConfigBuilder setTrackImageSizes(TrackImageSizes trackImageSizes) {
		this.config.trackImageSizes = trackImageSizes;
		return this;
	}

	/**
	 * The method name uses APS in capitals while the field is apsTrackListUrlBuilder.
	 */
	public ConfigBuilder setAPSTrackListUrlBuilder(ProgrammeUrl apsTrackListUrlBuilder) {
		this.config.apsTrackListUrlBuilder = apsTrackListUrlBuilder;
		return this;
	}


	public ConfigBuilder setRmsAddTrackUrlBuilder(FavouriteUrl rmsAddTrackUrlBuilder) {
		this.config.rmsAddTrackUrlBuilder = rmsAddTrackUrlBuilder;
		return this;
	}


	public ConfigBuilder setMyTracksWebUrlBuilder(BaseUrlProvider myTracksWebUrlBuilder) {
		this.config.myTracksWebUrlBuilder = myTracksWebUrlBuilder;
		return this;
	}


	public ConfigBuilder setMusicBrainzArtistUrlBuilder(EmptyUrl musicBrainzArtistUrlBuilder) {
		this.config.musicBrainzArtistUrlBuilder = musicBrainzArtistUrlBuilder;
		return this;
	}


	/**
	 * Podcasts and featured podcasts use BaseUrl and BaseUrl2, distinct types, so each builder can
	 * only go into its own field.
	 */
	public ConfigBuilder setPodcastsUrlBuilder(BaseUrl podcastsUrlBuilder) {
		this.config.podcastsUrlBuilder = podcastsUrlBuilder;
		return this;
	}


	public ConfigBuilder setFeaturedPodcastsUrlBuilder(BaseUrl2 featuredPodcastsUrlBuilder) {
		this.config.featuredPodcastsUrlBuilder = featuredPodcastsUrlBuilder;
		return	this;
	}
	
	/**
	 * Each call builds a fresh MediaPlayerConfig from the revision, so a reference to the previous
	 * MediaPlayerConfig taken before a later call keeps the old revision; the int itself is not
	 * stored on Config.
	 */
	public ConfigBuilder setMediaPlayerRevision(int mediaPlayerRevision) {
		this.config.mediaPlayerConfig = new MediaPlayerConfig (
				mediaPlayerRevision);
		return this;
	}

	/**
	 * The parameter is named translationsUrlBuilder, but the value ends up in
	 * serviceStatusUrlBuilder.
	 */
	public ConfigBuilder setServiceStatusUrlBuilder(DecoratedUrl translationsUrlBuilder) {
		this.config.serviceStatusUrlBuilder = translationsUrlBuilder;
		return this;
	}


	/**
	 * Stored under programmeImageUrlBuilder; the nitro prefix exists only on the parameter name.
	 */
	public ConfigBuilder setProgrammeImageUrlBuilder(PlainUrl nitroProgrammeImageUrlBuilder) {
		this.config.programmeImageUrlBuilder = nitroProgrammeImageUrlBuilder;
		return this;
	}


	/**
	 * The base URL builder is written to the field searchSuggestConfigBuilder, while its API key
	 * goes in through setSearchSuggestApiKey.
	 */
	public ConfigBuilder setSearchSuggestBaseUrlBuilder(SearchSuggestUrl searchSuggestConfigBuilder) {
		this.config.searchSuggestConfigBuilder = searchSuggestConfigBuilder;
		return this;
	}


	/**
	 * Collection details and the programmes in a collection use CollectionUrl and PidPageUrl, so
	 * each of the two fields has its own builder type.
	 */
	public ConfigBuilder setCollectionUrlBuilder(CollectionUrl collectionUrlBuilder) {
		this.config.collectionUrlBuilder = collectionUrlBuilder;
		return this;
	}


	public ConfigBuilder setCollectionProgrammesUrlBuilder(PidPageUrl collectionProgrammesUrlBuilder) {
		this.config.collectionProgrammesUrlBuilder = collectionProgrammesUrlBuilder;
		return this;
	}


	public ConfigBuilder setNavigationPromotionsUrlBuilder(ConfigPathUrl urlBuilder) {
		this.config.navigationPromotionsUrlBuilder = urlBuilder;
		return this;
	}


	public ConfigBuilder setRmsPanStationMostPopularUrlBuilder(RmsOffsetUrl urlBuilder) {
		this.config.rmsPanStationMostPopularUrlBuilder = urlBuilder;
		return this;
	}


	public ConfigBuilder setRmsStationMostPopularUrlBuilder(NetworkUrl urlBuilder) {
		this.config.rmsStationMostPopularUrlBuilder = urlBuilder;
		return this;
	}

	/**
	 * Fills nitroAvailableProgrammesForTlecUrlBuilder, a field apart from
	 * availableEpisodesUrlBuilder even though both take TlecPageUrl.
	 */
	public ConfigBuilder setAvailableProgrammesForTlec( TlecPageUrl buildr ) {
		this.config.nitroAvailableProgrammesForTlecUrlBuilder = buildr;
		return this;
	}

	/**
	 * Unlike setMyTracksSignpostReminderDelay and setDownloadFailureTimeoutMillis, which store
	 * their int unchanged, the double here goes through TimeFormatter.toMillis and the stored
	 * value is whatever that returns.
	 */
	public ConfigBuilder setSignInActionDelay(double signInActionDelay) {
		this.config.signInActionDelay = TimeFormatter.toMillis(signInActionDelay);
		return this;
	}

	/**
	 * The version bound is kept as text; no version comparison happens here.
	 */
	public ConfigBuilder setDisplayWhatsNewForVersionsBelow(String displayWhatsNewForVersionsBelow) {
		this.config.displayWhatsNewForVersionsBelow = displayWhatsNewForVersionsBelow;
		return this;
	}


    /**
     * Bitrate preferences arrive as one PreferredBitrates object and are stored whole.
     */
    public ConfigBuilder setPreferredBitrates(PreferredBitrates bitrates) {
        this.config.preferredBitrates = bitrates;
        return this;
    }

    public ConfigBuilder setIdv5Config(Idv5Config cfg) {
        this.config.idv5Config = cfg;
        return this;
    }

    /**
     * The parameter shares the name config with the builder's field, so this.config is required; a
     * bare config would mean the MsiConfig argument.
     */
    public ConfigBuilder setMsiConfig(MsiConfig config) {
        this.config.msiConfig = config;
        return this;
    }

	/**
	 * Takes a DownloadBitrate, a type from the download settings UI package, and stores it
	 * unchanged.
	 */
	public ConfigBuilder setDefaultDownloadBitrate(DownloadBitrate defaultDownloadBitrate) {
		this.config.defaultDownloadBitrate = defaultDownloadBitrate;
		return this;
	}

    /**
     * The promotion itself and the URL builder for it, set next, go into two separate fields;
     * setting one leaves the other as it was.
     */
    public ConfigBuilder setFullScreenPromotion( FullScreenPromotion fsPromo) {
    	this.config.fullScreenPromotion = fsPromo;
    	return this;
    }

	public ConfigBuilder setFullScreenPromotionUrlBuilder(AccessibleTabletUrl fullScreenPromotionUrlBuilder) {
		this.config.fullScreenPromotionUrlBuilder = fullScreenPromotionUrlBuilder;
		return this;
	}

	/**
	 * Each of these flag setters writes one boolean and leaves the other flags untouched.
	 */
	public ConfigBuilder setEchoESSEnabled(boolean echoESSEnabled){
		this.config.echoESSEnabled = echoESSEnabled;
		return this;
	}

	public ConfigBuilder setEchoATIEnabled(boolean echoATIEnabled){
		this.config.echoATIEnabled = echoATIEnabled;
		return this;
	}

	public ConfigBuilder setEchoComscoreEnabled(boolean echoComscoreEnabled) {
		this.config.echoComscoreEnabled = echoComscoreEnabled;
		return this;
	}

	/**
	 * The method name ends in IsLive while the field is echoATIReleaseDestinationLive.
	 */
	public ConfigBuilder setEchoATIReleaseDestinationIsLive(boolean echoATIReleaseDestinationLive){
		this.config.echoATIReleaseDestinationLive = echoATIReleaseDestinationLive;
		return this;
	}

	public ConfigBuilder setIsV2DlCleanEnabled(boolean isV2DlCleanEnabled) {
		this.config.isV2DlCleanEnabled = isV2DlCleanEnabled;
		return this;
	}

	public ConfigBuilder setRmsApiKey(String rmsApiKey) {
		this.config.rmsApiKey = rmsApiKey;
		return this;
	}

	/**
	 * Listing all follows takes SortedPageListUrl, while get, add and delete below all take
	 * FollowUrl, so those three can be swapped without a compile error.
	 */
	public ConfigBuilder setFollowsGetAllUrlBuilder(SortedPageListUrl followsGetAllUrlBuilder) {
		this.config.followsGetAllUrlBuilder = followsGetAllUrlBuilder;
		return this;
	}

	public ConfigBuilder setFollowsGetUrlBuilder(FollowUrl followsGetUrlBuilder) {
		this.config.followsGetUrlBuilder = followsGetUrlBuilder;
		return this;
	}

	public ConfigBuilder setFollowsAddUrlBuilder(FollowUrl followsAddUrlBuilder) {
		this.config.followsAddUrlBuilder = followsAddUrlBuilder;
		return this;
	}

	public ConfigBuilder setFollowsDeleteUrlBuilder(FollowUrl followsDeleteUrlBuilder) {
		this.config.followsDeleteUrlBuilder = followsDeleteUrlBuilder;
		return this;
	}

	public ConfigBuilder setAxsServerUrlBuilder(ProgrammeMediaSetUrl axsServerUrlBuilder) {
		this.config.axsServerUrlBuilder = axsServerUrlBuilder;
		return this;
	}

	/**
	 * Get, add and remove all take FavouriteProgrammeUrl and differ only in the field written, so
	 * a mixed up call still compiles.
	 */
	public ConfigBuilder setFavouriteProgrammeGetUrlBuilder(FavouriteProgrammeUrl favouriteProgrammeGetUrlBuilder) {
		this.config.favouriteProgrammeGetUrlBuilder = favouriteProgrammeGetUrlBuilder;
		return this;
	}

	public ConfigBuilder setFavouriteProgrammeAddUrlBuilder(FavouriteProgrammeUrl favouriteProgrammeAddUrlBuilder) {
		this.config.favouriteProgrammeAddUrlBuilder = favouriteProgrammeAddUrlBuilder;
		return this;
	}

	public ConfigBuilder setFavouriteProgrammeRemoveUrlBuilder(FavouriteProgrammeUrl favouriteProgrammeRemoveUrlBuilder) {
		this.config.favouriteProgrammeRemoveUrlBuilder = favouriteProgrammeRemoveUrlBuilder;
		return this;
	}

	/**
	 * Listing all favourites takes SortedPageUrl, not the SortedPageListUrl used for follows.
	 */
	public ConfigBuilder setFavouritesGetAllUrlBuilder(SortedPageUrl favouritesGetAllUrlBuilder) {
		this.config.favouritesGetAllUrlBuilder = favouritesGetAllUrlBuilder;
		return this;
	}

	/**
	 * The method uses the Licence spelling but writes hssLicenseServerUrlBuilder with an s; the
	 * override flag set next keeps the Licence spelling.
	 */
	public ConfigBuilder setHssLicenceServerUrlBuilder(PlainUrl2 hssLicenceServerUrl) {
		this.config.hssLicenseServerUrlBuilder = hssLicenceServerUrl;
		return this;
	}

	public ConfigBuilder setHssLicenceServerOverrideEnabled(boolean hssLicenceServerOverrideEnabled) {
		this.config.hssLicenceServerOverrideEnabled = hssLicenceServerOverrideEnabled;
		return this;
	}

	/**
	 * Stored as given; the name says milliseconds and no conversion is applied, unlike
	 * setSignInActionDelay.
	 */
	public ConfigBuilder setDownloadFailureTimeoutMillis(int downloadFailureTimeoutMillis) {
		this.config.downloadFailureTimeoutMillis = downloadFailureTimeoutMillis;
		return this;
	}

	/**
	 * Stored as a plain string; the builder does not check its form.
	 */
	public ConfigBuilder setCastReceiverAppId(String castReceiverAppId) {
		this.config.castReceiverAppId = castReceiverAppId;
		return this;
	}

}
