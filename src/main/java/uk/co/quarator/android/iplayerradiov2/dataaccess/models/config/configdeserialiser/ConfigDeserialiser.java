/*
 * Exposes a deserialised app configuration held in two sections, a general settings section and an
 * endpoints section, through getters that never throw when either section is missing. Scalar
 * getters read straight from the settings section and fall back to null, zero, false or an empty
 * string. The enum getters map fixed strings onto enum values and fall back to a default. URL
 * getters read one endpoint entry and wrap it in a new typed URL builder on each call, or return
 * null when the section or entry is absent. No method here assigns a field, so the getters can be
 * called in any order and each reflects whatever the fields hold at that moment.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.EmailTemplate;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.FullScreenPromotion;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Idv5Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.MsiConfig;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.PreferredBitrates;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.AccessibleTabletUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.BaseUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.BaseUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.BaseUrlProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.CollectionUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ConfigFileUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ConfigPathUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.DecoratedUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.DeviceUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.DeviceUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.EmptyUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.FavouriteProgrammeUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.FavouriteUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.FollowUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.GenreListPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.GenrePageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.IdUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ImageByRecordUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.LocationUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.NetworkUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.NitroPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PatternUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PidPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PlainUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PlainUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeIdsUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeListUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeMediaSetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RmsListUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RmsOffsetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ScheduleUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SearchSuggestUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SignedBaseUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SortedPageListUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SortedPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationImageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationMediaSetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationOutletUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationPageUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationSignedUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.TlecMediaSetUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.TlecPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.TransferFormatUrl;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;

public final class ConfigDeserialiser {
    private static final String TAG = ConfigDeserialiser.class.getSimpleName();

    /**
     * Settings section. When it is null, every getter that reads it returns its default instead of
     * dereferencing it.
     */
    private ConfigInner config;
    /**
     * Endpoints section. Each URL builder getter checks it for null before reading the single
     * entry it needs.
     */
    private Endpoints endpoints;
    private Status status;
    private boolean castEnabled;
    private String mediaSetLiveLegacyNoRewind;

    /**
     * Returned directly with no null guard, so this yields null whenever the field is unset.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @return the Nitro API key, or null if no config is present.
     */
    public String getNitroApiKey() {
        // Also null when config is present but has no key stored, because the field is returned as
        // is.
        return config == null ? null : config.nitroApiKey;
    }

    public Config.AuthToolkitMode getAuthToolkitMode() {
        // Starting from UNKNOWN means a missing config and a missing mode string both return
        // UNKNOWN without entering the switch.
        Config.AuthToolkitMode mode = Config.AuthToolkitMode.UNKNOWN;
        if (config != null && config.authtoolkitmode != null) {
            // The string switch matches exactly and is case-sensitive. For example, "v5" gives V5,
            // while "V5" or "v5 " reach the default branch and give UNKNOWN.
            switch (config.authtoolkitmode) {
                case "v4":
                    mode = Config.AuthToolkitMode.V4;
                    break;
                case "v5":
                    mode = Config.AuthToolkitMode.V5;
                    break;
                case "flagpole":
                    mode = Config.AuthToolkitMode.FLAGPOLE;
                    break;
                default:
                    mode = Config.AuthToolkitMode.UNKNOWN;
                    break;
            }
        }
        return mode;
    }

    /**
     * Like the other plain getters below, this returns null when config is absent. Otherwise it
     * returns the stored value, which may itself be null.
     */
    public String getMediaSetHi() {
        return config == null ? null : config.mediaSetHi;
    }

    public String getMediaSetDownloads() {
        return config == null ? null : config.mediaSetDownloads;
    }

    public String getMediaSetLo() {
        return config == null ? null : config.mediaSetLo;
    }

    /**
     * Reads the value from the settings section, not from the field of the same name declared on
     * this class.
     */
    public String getMediaSetLiveLegacyNoRewind() {
        return config == null ? null : config.mediaSetLiveLegacyNoRewind;
    }

    /**
     * Returns the PreferredBitrates reference held in config, so callers see the same object on
     * every call.
     */
    public PreferredBitrates getPreferredBitrates() {
        return config == null ? null : config.preferredBitrates;
    }

    public String getImageSizeTv() {
        return config == null ? null : config.imageSizeTv;
    }

    public String getImageSizeHi() {
        return config == null ? null : config.imageSizeHi;
    }

    public String getImageSizeLo() {
        return config == null ? null : config.imageSizeLo;
    }

    public String getPodcastImageSize() {
        return config == null ? null : config.podcastImageSize;
    }

    public String getThumbnailImageSizeHi() {
        return config == null ? null : config.thumbnailImageSizeHi;
    }

    public String getThumbnailImageSizeLo() {
        return config == null ? null : config.thumbnailImageSizeLo;
    }

    public String getPromotedForFormat() {
        return config == null ? null : config.promotedForFormat;
    }

    public EmailTemplate getFeedbackEmailTemplate() {
        // Returns the template object held in config, or null when config is absent.
        return config == null ? null : config.feedback;
    }

    public String getDisplayWhatsNewForVersionsBelow() {
        // The empty-string fallback applies only when config itself is absent. A present config
        // with no stored value returns whatever the field holds, which can be null.
        return config == null ? "" : config.displayWhatsNewForVersionsBelow;
    }

    public DownloadBitrate getDefaultDownloadBitrate() {
        // Both guards are needed. A null config would throw on field access, and switching on a
        // null String would throw a NullPointerException.
        if (config != null && config.defaultDownloadBitrate != null) {
            // There is no default branch, so any unmatched string leaves the switch and reaches
            // the app-wide fallback. For example, "hiDownload" gives HIGH_DOWNLOAD, while "high"
            // gives AppSettings.defaultDownloadQuality.
            switch (config.defaultDownloadBitrate) {
                case "loDownload":
                    return DownloadBitrate.LOW_DOWNLOAD;
                case "medDownload":
                    return DownloadBitrate.MEDIUM_DOWNLOAD;
                case "hiDownload":
                    return DownloadBitrate.HIGH_DOWNLOAD;
            }
        }
        // Reached for a missing config, a missing value or an unrecognised value alike.
        return AppSettings.defaultDownloadQuality;
    }

    public boolean getHssLicenceServerOverrideEnabled() {
        // The && short-circuits, so config is dereferenced only when present, and an absent config
        // reads as false.
        return config != null && config.hssLicenceServerOverrideEnabled;
    }

    public SignedBaseUrl getStationsUrlBuilder() {
        // The guard covers both a missing endpoints section and a missing stations entry. Either
        // case returns null rather than a builder.
        if (endpoints == null || endpoints.stations == null) {
            return null;
        }
        // A new builder is created on every call, so two callers never receive the same builder
        // instance.
        return new SignedBaseUrl(endpoints.stations);
    }

    public ProgrammeIdsUrl getNitroProgrammesUrlBuilder() {
        if (endpoints == null || endpoints.programmes == null) {
            return null;
        }
        // Same pattern as the stations builder: null unless the programmes entry exists, otherwise
        // a fresh ProgrammeIdsUrl around it.
        return new ProgrammeIdsUrl(endpoints.programmes);
    }

    public ScheduleUrl getNitroSchedulesUrlBuilder() {
        if (endpoints == null || endpoints.schedule == null) {
            return null;
        }
        return new ScheduleUrl(endpoints.schedule);
    }

    public TlecPageUrl getNitroAvailableEpisodesUrlBuilder() {
        if (endpoints == null || endpoints.availableEpisodes == null) {
            return null;
        }
        // TlecPageUrl is also used for availableProgrammesForTlec further down. Each method still
        // wraps its own entry.
        return new TlecPageUrl(endpoints.availableEpisodes);
    }

    public StationOutletUrl getNitroNowAndNextUrlBuilder() {
        if (endpoints == null || endpoints.nowAndNext == null) {
            return null;
        }
        return new StationOutletUrl(endpoints.nowAndNext);
    }

    public StationImageUrl getStationImagesUrlBuilder() {
        if (endpoints == null || endpoints.stationImage == null) {
            return null;
        }
        return new StationImageUrl(endpoints.stationImage);
    }

    public StationSignedUrl getTvStationImagesUrlBuilder() {
        if (endpoints == null || endpoints.tvStationImage == null) {
            return null;
        }
        return new StationSignedUrl(endpoints.tvStationImage);
    }

    public ProgrammeListUrl getImageUrlListUrlBuilder() {
        // The pidImageLocation entry is the source of this builder, despite the method's
        // list-oriented name.
        if (endpoints == null || endpoints.pidImageLocation == null) {
            return null;
        }
        return new ProgrammeListUrl(endpoints.pidImageLocation);
    }

    public SearchSuggestUrl getSearchSuggestBaseUrlBuilder() {
        // Reads the searchSuggestEnhanced entry. The matching key is served separately by
        // getSearchSuggestApiKey.
        if (endpoints == null || endpoints.searchSuggestEnhanced == null) {
            return null;
        }
        return new SearchSuggestUrl(endpoints.searchSuggestEnhanced);
    }

    public TransferFormatUrl getMediaSelectorBaseUrlBuilder() {
        if (endpoints == null || endpoints.mediaSelectorBase == null) {
            return null;
        }
        return new TransferFormatUrl(endpoints.mediaSelectorBase);
    }

    public TlecMediaSetUrl getProgrammeClipsUrlBuilder() {
        if (endpoints == null || endpoints.programmeClips == null) {
            return null;
        }
        return new TlecMediaSetUrl(endpoints.programmeClips);
    }

    public StationMediaSetUrl getStationClipsUrlBuilder() {
        if (endpoints == null || endpoints.stationClips == null) {
            return null;
        }
        return new StationMediaSetUrl(endpoints.stationClips);
    }

    public LocationUrl getLocatorUrlBuilder() {
        if (endpoints == null || endpoints.locator == null) {
            return null;
        }
        return new LocationUrl(endpoints.locator);
    }

    public IdUrl getMediaPlaylistUrlBuilder() {
        if (endpoints == null || endpoints.mediaPlaylist == null) {
            return null;
        }
        return new IdUrl(endpoints.mediaPlaylist);
    }

    public StationUrl getNowPlayingUrlBuilder() {
        if (endpoints == null || endpoints.nowPlaying == null) {
            return null;
        }
        return new StationUrl(endpoints.nowPlaying);
    }

    public ConfigFileUrl getCategoriesUrlBuilder() {
        if (endpoints == null || endpoints.categories == null) {
            return null;
        }
        // Categories use a ConfigFileUrl builder; the navigation promotions entry below uses
        // ConfigPathUrl instead.
        return new ConfigFileUrl(endpoints.categories);
    }

    public NitroPageUrl getNitroPanStationPromotionsUrlBuilder() {
        if (endpoints == null || endpoints.panStationPromotions == null) {
            return null;
        }
        return new NitroPageUrl(endpoints.panStationPromotions);
    }

    public StationPageUrl getNitroStationPromotionsUrlBuilder() {
        if (endpoints == null || endpoints.stationPromotions == null) {
            return null;
        }
        return new StationPageUrl(endpoints.stationPromotions);
    }

    public GenrePageUrl getNitroCategoriesEpisodeSearchAzUrlBuilder() {
        if (endpoints == null || endpoints.categorySearchAz == null) {
            return null;
        }
        return new GenrePageUrl(endpoints.categorySearchAz);
    }

    public GenreListPageUrl getNitroCategoriesEpisodeSearchLatestUrlBuilder() {
        if (endpoints == null || endpoints.categorySearchLatest == null) {
            return null;
        }
        return new GenreListPageUrl(endpoints.categorySearchLatest);
    }

    public RmsListUrl getRmsCategoriesEpisodeSearchMostPopularUrlBuilder() {
        if (endpoints == null || endpoints.categorySearchPopularRMS == null) {
            return null;
        }
        return new RmsListUrl(endpoints.categorySearchPopularRMS);
    }

    public StationPageUrl2 getNitroNetworkCategorySearchUrlBuilder() {
        if (endpoints == null || endpoints.networkCategorySearch == null) {
            return null;
        }
        return new StationPageUrl2(endpoints.networkCategorySearch);
    }

    public StationColours getStationsColoursList() {
        // Both a missing settings section and a missing colours entry give null. Otherwise the
        // stored colours object is returned unwrapped.
        if (config == null || config.colors == null) {
            return null;
        }
        return config.colors;
    }

    public ImageByRecordUrl getTrackImageUrlBuilder() {
        if (endpoints == null || endpoints.trackImage == null) {
            return null;
        }
        return new ImageByRecordUrl(endpoints.trackImage);
    }

    public String getVideoPlaylistUrlPattern() {
        // Unlike the neighbouring URL methods, this returns the raw videoPlaylistFormat string
        // from settings rather than wrapping an endpoint in a builder.
        return config == null ? null : config.videoPlaylistFormat;
    }

    public DeviceUrl2 getInfoPageUrlBuilder() {
        if (endpoints == null || endpoints.infoPage == null) {
            return null;
        }
        return new DeviceUrl2(endpoints.infoPage);
    }

    public DeviceUrl getWhatsNewPageUrlBuilder() {
        // Also requires the entry's own base URL to be non-null. An entry that is present but has
        // no base URL therefore yields null instead of a builder.
        if (endpoints == null || endpoints.whatsNewPage == null || endpoints.whatsNewPage.getBaseUrl() == null) {
            return null;
        }
        return new DeviceUrl(endpoints.whatsNewPage);
    }

    public PatternUrl getFeedbackPageUrlBuilder() {
        if (endpoints == null || endpoints.feedbackPage == null) {
            return null;
        }
        return new PatternUrl(endpoints.feedbackPage);
    }

    public TrackImageSizes getTrackImageSizes() {
        // A missing config gives null. A present config returns its trackImageSizes, which may
        // also be null.
        if (config == null) {
            return null;
        }
        return config.trackImageSizes;
    }

    public ProgrammeUrl getAPSTrackListUrlBuilder() {
        // Also requires config, even though only endpoints is read. With endpoints present but
        // config absent, this returns null.
        if (config == null || endpoints == null || endpoints.getAPSTracklist == null) {
            return null;
        }
        return new ProgrammeUrl(endpoints.getAPSTracklist);
    }

    public FavouriteUrl getRmsAddTrackUrlBuilder() {
        // Shares the extra config requirement of the tracklist builder above, so both depend on
        // both sections being present.
        if (config == null || endpoints == null || endpoints.rmsAddTrack == null) {
            return null;
        }
        return new FavouriteUrl(endpoints.rmsAddTrack);
    }

    public BaseUrlProvider getMyTracksWebUrlBuilder() {
        if (endpoints == null || endpoints.myTracksWeb == null) {
            return null;
        }
        // Wraps the myTracksWeb entry in a BaseUrlProvider.
        return new BaseUrlProvider(endpoints.myTracksWeb);
    }

    public EmptyUrl getMusicBrainzUrlBuilder() {
        if (endpoints == null || endpoints.musicBrainzArtist == null) {
            return null;
        }
        // Wraps the musicBrainzArtist entry in an EmptyUrl.
        return new EmptyUrl(endpoints.musicBrainzArtist);
    }

    public BaseUrl getPodcastsUrlBuilder() {
        if (endpoints == null || endpoints.podcasts == null) {
            return null;
        }
        // The podcasts and featuredPodcasts entries use distinct builder types, BaseUrl and
        // BaseUrl2.
        return new BaseUrl(endpoints.podcasts);
    }

    public BaseUrl2 getFeaturedPodcastsUrlBuilder() {
        if (endpoints == null || endpoints.featuredPodcasts == null) {
            return null;
        }
        return new BaseUrl2(endpoints.featuredPodcasts);
    }

    public int getMediaPlayerRevision() {
        // Zero doubles as the missing-config value. A caller cannot tell an absent config from a
        // stored revision of 0.
        return config == null ? 0 : config.playerRevision;
    }

    public DecoratedUrl getServiceStatusUrlBuilder() {
        if (endpoints == null || endpoints.serviceStatusMessage == null) {
            return null;
        }
        // Wraps the serviceStatusMessage entry in a DecoratedUrl.
        return new DecoratedUrl(endpoints.serviceStatusMessage);
    }

    public PlainUrl getProgrammeImageUrlBuilder() {
        if (endpoints == null || endpoints.programmeImage == null) {
            return null;
        }
        // Uses PlainUrl; the licence server entry at the end of the class uses PlainUrl2.
        return new PlainUrl(endpoints.programmeImage);
    }

    public int getMyTracksSignpostReminderDelay() {
        // Returns 0 when config is absent, the same as a stored delay of zero.
        return config == null ? 0 : config.myTracksSignpostReminderDelay;
    }

    public double getSignInActionDelay() {
        // The int literal 0 in the conditional is widened to 0.0, so a missing config returns a
        // double zero delay.
        return (config == null ? 0 : config.signInActionDelay);
    }

    public String getSearchSuggestApiKey() {
        // The search suggest key lives in settings; the base URL comes from the
        // searchSuggestEnhanced endpoint.
        return config == null ? null : config.searchSuggestApiKey;
    }

    public int getDownloadFailureTimeoutMillis() {
        // Returns 0 for a missing config, so callers treat an absent timeout and a stored zero the
        // same.
        return config == null ? 0 : config.downloadFailureTimeoutMillis;
    }

    public String getCastReceiverAppId() {
        // Null when config is absent or holds no receiver id.
        return config == null ? null : config.castReceiverAppId;
    }

    public CollectionUrl getNitroCollectionUrlBuilder() {
        if (endpoints == null || endpoints.collection == null) {
            return null;
        }
        // The collection and collectionProgrammes entries feed separate builders, CollectionUrl
        // and PidPageUrl.
        return new CollectionUrl(endpoints.collection);
    }

    public PidPageUrl getNitroCollectionProgrammesUrlBuilder() {
        if (endpoints == null || endpoints.collectionProgrammes == null) {
            return null;
        }
        return new PidPageUrl(endpoints.collectionProgrammes);
    }

    public ConfigPathUrl getNavigationPromotionsUrlBuilder() {
        if (endpoints == null || endpoints.navigationPromotions == null) {
            return null;
        }
        return new ConfigPathUrl(endpoints.navigationPromotions);
    }

    public RmsOffsetUrl getRmsPanStationMostPopularUrlBuilder() {
        // The pan-station and per-station most-popular entries use RmsOffsetUrl and NetworkUrl
        // respectively, each guarded on its own entry.
        if (endpoints == null || endpoints.panStationMostPopularRMS == null) {
            return null;
        }
        return new RmsOffsetUrl(endpoints.panStationMostPopularRMS);
    }

    public NetworkUrl getRmsStationMostPopularUrlBuilder() {
        if (endpoints == null || endpoints.mostPopularRMS == null) {
            return null;
        }
        return new NetworkUrl(endpoints.mostPopularRMS);
    }

    public TlecPageUrl getNitroAvailableProgrammesForTlecUrlBuilder() {
        if (endpoints == null || endpoints.availableProgrammesForTlec == null) {
            return null;
        }
        return new TlecPageUrl(endpoints.availableProgrammesForTlec);
    }

    public FullScreenPromotion getFullScreenPromotion() {
        // Promotion data comes from the settings section, while its URL comes from a separate
        // endpoints entry. Either may be present without the other.
        if (config == null || config.fullScreenPromotion == null) {
            return null;
        }
        return config.fullScreenPromotion;
    }

    public AccessibleTabletUrl getFullScreenPromotionUrlBuilder() {
        // Guarded only on endpoints, independent of whether getFullScreenPromotion returns
        // anything.
        if (endpoints == null || endpoints.fullScreenPromotion == null) {
            return null;
        }
        return new AccessibleTabletUrl(endpoints.fullScreenPromotion);
    }

    public boolean getEchoESSEnabled() {
        // Like the other Echo flags below, this reads false when config is absent and otherwise
        // the stored boolean.
        return config != null && config.echoESSEnabled;
    }

    public boolean getEchoATIEnabled() {
        return config != null && config.echoATIEnabled;
    }

    public boolean getEchoComscoreEnabled() {
        return config != null && config.echoComscoreEnabled;
    }

    public boolean getEchoATIReleaseDestinationIsLive() {
        return config != null && config.echoATIReleaseDestinationIsLive;
    }

    public boolean getIsV2DlCleanEnabled() {
        // Returns false for a missing config, the same as a stored false.
        return config != null && config.isV2DlCleanEnabled;
    }
    
    public String getRmsApiKey() {
        // Null when config is absent or holds no key.
        return config == null ? null : config.rmsApiKey;
    }

    public Idv5Config getIdv5Config() {
        // Returns the Idv5Config object held in config, or null when config is absent.
        return config == null ? null : config.idv5config;
    }
    
    public MsiConfig getMsiConfig() {
        // Returns the MsiConfig object held in config, or null when config is absent.
        return config == null ? null : config.msi;
    }

    public SortedPageListUrl getFollowsGetAllUrlBuilder() {
        if (endpoints == null || endpoints.followsGetAll == null) {
            return null;
        }
        // Listing all follows uses SortedPageListUrl; single follow operations use FollowUrl.
        return new SortedPageListUrl(endpoints.followsGetAll);
    }

    public FollowUrl getFollowsGetUrlBuilder() {
        // Get, add and delete share the FollowUrl type, but each wraps its own entry, so each
        // checks only its own entry for null.
        if (endpoints == null || endpoints.followsGet == null) {
            return null;
        }
        return new FollowUrl(endpoints.followsGet);
    }

    public FollowUrl getFollowsAddUrlBuilder() {
        if (endpoints == null || endpoints.followsAdd == null) {
            return null;
        }
        return new FollowUrl(endpoints.followsAdd);
    }

    public FollowUrl getFollowsDeleteUrlBuilder() {
        if (endpoints == null || endpoints.followsDelete == null) {
            return null;
        }
        return new FollowUrl(endpoints.followsDelete);
    }

    public FavouriteProgrammeUrl getFavouriteProgrammeGetUrlBuilder() {
        // The get, add and remove favourite builders share FavouriteProgrammeUrl, each built from
        // its own entry and guarded separately.
        if (endpoints == null || endpoints.favouritesGet == null) {
            return null;
        }
        return new FavouriteProgrammeUrl(endpoints.favouritesGet);
    }

    public FavouriteProgrammeUrl getFavouriteProgrammeAddUrlBuilder() {
        if (endpoints == null || endpoints.favouritesAdd == null) {
            return null;
        }
        return new FavouriteProgrammeUrl(endpoints.favouritesAdd);
    }

    public ProgrammeMediaSetUrl getAxsServerUrlBuilder() {
        // Wraps the axsServer entry in a ProgrammeMediaSetUrl.
        if (endpoints == null || endpoints.axsServer == null) {
            return null;
        }
        return new ProgrammeMediaSetUrl(endpoints.axsServer);
    }

    public FavouriteProgrammeUrl getFavouriteProgrammeRemoveUrlBuilder() {
        if (endpoints == null || endpoints.favouritesDelete == null) {
            return null;
        }
        return new FavouriteProgrammeUrl(endpoints.favouritesDelete);
    }

    public SortedPageUrl getFavouritesGetAllUrlBuilder() {
        // Listing all favourites uses SortedPageUrl, unlike the follows list, which uses
        // SortedPageListUrl.
        if (endpoints == null || endpoints.favouritesGetAll == null) {
            return null;
        }
        return new SortedPageUrl(endpoints.favouritesGetAll);
    }

    public PlainUrl2 getHssLicenceServerUrlBuilder() {
        // Returns a builder whenever the entry exists and does not read
        // getHssLicenceServerOverrideEnabled. The flag and this builder are independent here.
        if (endpoints == null || endpoints.hssLicenceServer == null) {
            return null;
        }
        return new PlainUrl2(endpoints.hssLicenceServer);
    }
}
