/*
 * Holds the remote client settings as one flat set of values: API keys, image and media-set size
 * strings, feature flags, timing values and a typed URL builder object for each remote service.
 * All instance fields have package-private access, so only code in this package can assign them.
 * The rest of the app reads them through public getters that return the stored value as it stands.
 * Only status and mediaPlayerConfig start with objects. Other reference fields start as null, and
 * numbers and flags start at 0 and false, so callers need the fields filled before reading
 * builders, keys or track image sizes.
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
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PatternUrl;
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
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PidPageUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.CollectionUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.ProgrammeListUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationPageUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationOutletUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser.TrackImageSizes;
import uk.co.quarator.android.iplayerradiov2.model.StationColoursList;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;

/**
 * The class has no constructor and no setters. A new instance is mostly empty until code in this
 * package writes its fields directly.
 */
public class Config {

    private static final String TAG = Config.class.getSimpleName();

    /**
     * Starts as a disabled status, built from blank text and null arguments. A new Config
     * therefore gives that object from getStatus rather than null, unless package code assigns
     * another value.
     */
    Status status = Status.createDisabled("", "", "", null, null, null);

    /**
     * The four modes are V4, V5, UNKNOWN and FLAGPOLE. Nothing in this class picks one from the
     * others.
     */
    public enum AuthToolkitMode {V4, V5, UNKNOWN, FLAGPOLE}
    /**
     * Has no default, so getAuthToolkitMode returns null until the field is assigned. Callers that
     * switch on the value must handle that case.
     */
    AuthToolkitMode authToolkitMode;

    /**
     * Three separate keys are held as plain strings. None of the getters checks them for null or
     * blank values.
     */
    String nitroApiKey;
    String searchSuggestApiKey;
    String castReceiverAppId;

    /**
     * Television station images use a signed builder type, while radio station images use
     * StationImageUrl in stationImagesUrlBulder below. The two fields are independent, so setting
     * one leaves the other unchanged.
     */
    StationSignedUrl tvStationImagesUrlBulder;
    SignedBaseUrl stationsUrlBuilder;

    /**
     * Each builder field has its own specific type, so a getter can only return the builder of the
     * type its name declares.
     */
    ProgrammeListUrl nitroImageUrlListUrlBulder;
    TransferFormatUrl mediaSelectorBaseUrlBuilder;
    StationOutletUrl nowNextUrlBuilder;
    StationUrl nowPlayingUrlBuilder;
    LocationUrl locatorUrlBuilder;
    IdUrl mediaPlaylistUrlBuilder;
    ScheduleUrl schedulesUrlBuilder;
    ProgrammeIdsUrl programmesUrlBuilder;
    /**
     * Two fields of the same TlecPageUrl type sit side by side. Each has its own getter:
     * getNitroAvailableEpisodesUrlBuilder returns availableEpisodesUrlBuilder, and
     * getNitroAvailableProgrammesForTlecUrlBuilder returns the second field. Swapping their
     * assignments would swap what the two callers fetch with no type error.
     */
    TlecPageUrl availableEpisodesUrlBuilder;
    TlecPageUrl nitroAvailableProgrammesForTlecUrlBuilder;

    /**
     * Unlike most URL fields here, this is a raw string pattern and not a builder object. Any
     * filling-in of values is left to the caller of getVideoPlaylistUrlPattern.
     */
    String videoPlaylistUrlPattern;
    TlecMediaSetUrl programmeClipsUrlBuilder;
    StationMediaSetUrl stationClipsUrlBuilder;

    GenreListPageUrl categorySearchLatestUrlBuilder;
    GenrePageUrl categorySearchAzUrlBuilder;
    StationPageUrl2 networkCategorySearchUrlBuilder;

    ConfigFileUrl categoriesUrlBuilder;
    NitroPageUrl panStationsPromotionsUrlBuilder;
    StationPageUrl stationPromotionsUrlBuilder;
    ProgrammeMediaSetUrl axsServerUrlBuilder;

    /**
     * Size values are kept as strings and passed through unchanged. Their format is whatever the
     * assigning code stores.
     */
    String imageSizeTv;
    String imageSizeHi;
    String imageSizeLo;
    String thumbnailImageSizeHi;
    String thumbnailImageSizeLo;

    PlainUrl programmeImageUrlBuilder;
    ImageByRecordUrl trackImageUrlBuilder;
    StationColoursList stationColoursList;
    StationImageUrl stationImagesUrlBulder;

    /**
     * The four track image getters read the small, medium, large and xlarge members of this
     * object. While the field is still null, each of them throws a NullPointerException instead of
     * returning null.
     */
    TrackImageSizes trackImageSizes;
    ProgrammeUrl apsTrackListUrlBuilder;
    FavouriteUrl rmsAddTrackUrlBuilder;
    ConfigPathUrl navigationPromotionsUrlBuilder;
    RmsListUrl rmsCategorySearchMostPopularUrlBuilder;
    RmsOffsetUrl rmsPanStationMostPopularUrlBuilder;
    NetworkUrl rmsStationMostPopularUrlBuilder;

    DeviceUrl2 infoPageUrl;
    DeviceUrl whatsNewPageUrlBuilder;
    PatternUrl feedbackPageUrlBuilder;

    BaseUrlProvider myTracksWebUrlBuilder;
    DecoratedUrl serviceStatusUrlBuilder;
    EmptyUrl musicBrainzArtistUrlBuilder;
    String podcastImageSize;

    BaseUrl podcastsUrlBuilder;
    BaseUrl2 featuredPodcastsUrlBuilder;

    /**
     * Returned by getFeedbackEmailTemplate. The field and the getter spell feedback differently.
     */
    EmailTemplate feedBackEmailTemplate;
    /**
     * These four media-set strings each have a getter of matching name that returns them
     * unchanged.
     */
    String mediaSetHi;
    String mediaSetLo;
    String mediaSetLiveLegacyNoRewind;
    String mediaSetDownloads;
    String promotedForFormat;

    /**
     * Created at construction, so shouldUseExoPlayer can call into it on a new Config without a
     * null check. The answer comes from that object's own default state until it is replaced.
     */
    MediaPlayerConfig mediaPlayerConfig = new MediaPlayerConfig();

    /**
     * Read through getDefaultDownloadQuality. The getter's name says quality, while the stored
     * type is DownloadBitrate.
     */
    DownloadBitrate defaultDownloadBitrate;

    SearchSuggestUrl searchSuggestConfigBuilder;
    CollectionUrl collectionUrlBuilder;

    PidPageUrl collectionProgrammesUrlBuilder;

    /**
     * A string and not a number. Any comparison against the app's version is done by the caller of
     * getDisplayWhatsNewForVersionsBelow.
     */
    String displayWhatsNewForVersionsBelow;

    /**
     * Defaults to 0 when never assigned, so a caller using it as a timeout gets zero milliseconds
     * in that case.
     */
    int downloadFailureTimeoutMillis;
    FullScreenPromotion fullScreenPromotion;
    AccessibleTabletUrl fullScreenPromotionUrlBuilder ;

    /**
     * The override flag and the licence server builder are separate fields. The flag being true
     * says nothing about whether hssLicenseServerUrlBuilder was set.
     */
    boolean hssLicenceServerOverrideEnabled;
    PreferredBitrates preferredBitrates;

    PlainUrl2 hssLicenseServerUrlBuilder;

    /**
     * Exposed as getTrackUpsellReminderDelay, not under its own name. Its unit is not stated here,
     * and it defaults to 0.
     */
    int myTracksSignpostReminderDelay;
    /**
     * Held as a long, unlike the int delay above, and also defaults to 0 when never assigned.
     */
    long signInActionDelay;

    /**
     * Each analytics flag is false by default, so a service stays off unless package code sets its
     * flag to true.
     */
    boolean echoATIEnabled;
    boolean echoComscoreEnabled;
    boolean echoESSEnabled;
    boolean echoATIReleaseDestinationLive;
    /**
     * Read through isV2DlCleanEnabled. The getter has the same name as the field, which is legal
     * in Java because methods and fields have separate namespaces.
     */
    boolean isV2DlCleanEnabled;
    String rmsApiKey;

    /**
     * Listing follows uses a sorted, paged builder type. Getting, adding and deleting a single
     * follow each use a FollowUrl field of their own. The three FollowUrl fields are distinct, so
     * each operation can point at a different address.
     */
    SortedPageListUrl followsGetAllUrlBuilder;
    FollowUrl followsGetUrlBuilder;
    FollowUrl followsAddUrlBuilder;
    FollowUrl followsDeleteUrlBuilder;

    /**
     * Get, add and remove for a favourite programme share one type but are stored in three fields.
     * Listing all favourites uses favouritesGetAllUrlBuilder, a SortedPageUrl.
     */
    FavouriteProgrammeUrl favouriteProgrammeGetUrlBuilder;
    FavouriteProgrammeUrl favouriteProgrammeAddUrlBuilder;
    FavouriteProgrammeUrl favouriteProgrammeRemoveUrlBuilder;

    SortedPageUrl favouritesGetAllUrlBuilder;

    /**
     * Both nested configs are returned whole by their getters and default to null.
     */
    MsiConfig msiConfig;
    Idv5Config idv5Config;

    /**
     * Returns the field's current object, which is the disabled status from the initializer unless
     * reassigned.
     */
    public Status getStatus() {
        return status;
    }

    public String getNitroApiKey() {
        return nitroApiKey;
    }

    public String getSearchSuggestApiKey() {
        return searchSuggestApiKey;
    }

    public String getMediaSetHi() {
        return mediaSetHi;
    }

    public String getMediaSetLo() {
        return mediaSetLo;
    }

    public String getMediaSetLiveLegacyNoRewind() {
        return mediaSetLiveLegacyNoRewind;
    }

    public String getMediaSetDownloads() {
        return mediaSetDownloads;
    }

    public String getImageSizeTv() {
        return imageSizeTv;
    }

    public String getImageSizeHi() {
        return imageSizeHi;
    }

    public String getImageSizeLo() {
        return imageSizeLo;
    }

    public String getThumbnailImageSizeHi() {
        return thumbnailImageSizeHi;
    }

    public String getThumbnailImageSizeLo() {
        return thumbnailImageSizeLo;
    }

    public String getPromotedForFormat() {
        return promotedForFormat;
    }

    public String getVideoPlaylistUrlPattern() {
        return videoPlaylistUrlPattern;
    }

    /**
     * Returns myTracksSignpostReminderDelay. The method and field names differ, but they are the
     * same value.
     */
    public int getTrackUpsellReminderDelay() {
        return myTracksSignpostReminderDelay;
    }

    public long getSignInActionDelay() {
        return signInActionDelay;
    }

    public String getDisplayWhatsNewForVersionsBelow() {
        return displayWhatsNewForVersionsBelow;
    }

    /**
     * Returns defaultDownloadBitrate, null until assigned.
     */
    public DownloadBitrate getDefaultDownloadQuality() {
        return defaultDownloadBitrate;
    }

    public FullScreenPromotion getFullScreenPromotion() {
        return fullScreenPromotion;
    }

    public boolean isHssLicenceServerOverrideEnabled() {
        return hssLicenceServerOverrideEnabled;
    }

    public int getDownloadFailureTimeoutMillis() {
        return downloadFailureTimeoutMillis;
    }

    public String getCastReceiverAppId() {
        return castReceiverAppId;
    }

    public SignedBaseUrl getStationsUrlBuilder() {
        return stationsUrlBuilder;
    }

    public ProgrammeIdsUrl getNitroProgrammesUrlBuilder() {
        return programmesUrlBuilder;
    }

    public ScheduleUrl getNitroSchedulesUrlBuilder() {
        return schedulesUrlBuilder;
    }

    public TlecPageUrl getNitroAvailableEpisodesUrlBuilder() {
        return availableEpisodesUrlBuilder;
    }

    public StationOutletUrl getNitroNowAndNextUrlBuilder() {
        return nowNextUrlBuilder;
    }

    /**
     * Returns the radio station image builder. The television one comes from
     * getTvStationImagesUrlBulder, whose name keeps the field's spelling.
     */
    public StationImageUrl getStationImagesUrlBuilder() {
        return stationImagesUrlBulder;
    }

    public StationSignedUrl getTvStationImagesUrlBulder() {
        return tvStationImagesUrlBulder;
    }

    public ProgrammeListUrl getNitroImageListUrlBuilder() {
        return nitroImageUrlListUrlBulder;
    }

    public TransferFormatUrl getMediaSelectorBaseUrlBuilder() {
        return mediaSelectorBaseUrlBuilder;
    }

    public TlecMediaSetUrl getProgrammeClipsUrlBuilder() {
        return programmeClipsUrlBuilder;
    }

    public StationMediaSetUrl getStationClipsUrlBuilder() {
        return stationClipsUrlBuilder;
    }

    public LocationUrl getLocatorUrlBuilder() {
        return locatorUrlBuilder;
    }

    public IdUrl getMediaPlaylistUrlBuilder() {
        return mediaPlaylistUrlBuilder;
    }

    public StationUrl getNowPlayingUrlBuilder() {
        return nowPlayingUrlBuilder;
    }

    public ConfigFileUrl getCategoriesUrlBuilder() {
        return categoriesUrlBuilder;
    }

    public NitroPageUrl getNitroPanStationPromotionsUrlBuilder() {
        return panStationsPromotionsUrlBuilder;
    }

    public StationPageUrl getNitroStationPromotionsUrlBuilder() {
        return stationPromotionsUrlBuilder;
    }

    public GenreListPageUrl getNitroCategoriesEpisodeSearchLatestUrlBuilder() {
        return categorySearchLatestUrlBuilder;
    }

    public GenrePageUrl getNitroCategoriesEpisodeSearchAzUrlBuilder() {
        return categorySearchAzUrlBuilder;
    }

    public RmsListUrl getRmsCategoriesEpisodeSearchMostPopularUrlBuilder() {
        return rmsCategorySearchMostPopularUrlBuilder;
    }

    public StationPageUrl2 getNitroNetworkCategorySearchUrlBuilder() {
        return networkCategorySearchUrlBuilder;
    }

    /**
     * The getter's name uses a plural, stationsColoursList, while the field is stationColoursList.
     * Both refer to the same single object.
     */
    public StationColoursList getStationsColoursList() {
        return stationColoursList;
    }

    public ImageByRecordUrl getTrackImageUrlBuilder() {
        return trackImageUrlBuilder;
    }

    /**
     * Returns the infoPageUrl field, which unlike its neighbours has no Builder suffix, though the
     * getter adds one.
     */
    public DeviceUrl2 getInfoPageUrlBuilder() {
        return infoPageUrl;
    }

    public DeviceUrl getWhatsNewPageUrlBuilder() {
        return whatsNewPageUrlBuilder;
    }

    public PatternUrl getFeedbackPageUrlBuilder() {
        return feedbackPageUrlBuilder;
    }

    public EmailTemplate getFeedbackEmailTemplate() {
        return feedBackEmailTemplate;
    }

    /**
     * Dereferences trackImageSizes directly, so it throws when that field is null rather than
     * returning null. The same holds for the medium, large and xlarge getters below.
     */
    public String getSmallTrackImageSize() {
        return trackImageSizes.small;
    }

    public String getMediumTrackImageSize() {
        return trackImageSizes.medium;
    }

    public String getLargeTrackImageSize() {
        return trackImageSizes.large;
    }

    public String getXLargeTrackImageSize() {
        return trackImageSizes.xlarge;
    }

    public ProgrammeUrl getAPSTrackListUrlBuilder() {
        return apsTrackListUrlBuilder;
    }

    public FavouriteUrl getRmsAddTrackUrlBuilder() {
        return rmsAddTrackUrlBuilder;
    }

    public BaseUrlProvider getMyTracksWebUrlBuilder() {
        return myTracksWebUrlBuilder;
    }

    public EmptyUrl getMusicBrainzArtistUrlBuilder() {
        return musicBrainzArtistUrlBuilder;
    }

    public BaseUrl getPodcastsUrlBuilder() {
        return podcastsUrlBuilder;
    }

    public BaseUrl2 getFeaturedPodcastsUrlBuilder() {
        return featuredPodcastsUrlBuilder;
    }

    public String getPodcastImageSize() {
        return podcastImageSize;
    }

    /**
     * The only getter that delegates instead of returning a field. The decision is made inside
     * MediaPlayerConfig.
     */
    public boolean shouldUseExoPlayer() {
        return mediaPlayerConfig.shouldUseExoPlayer();
    }

    public DecoratedUrl getServiceStatusUrlBuilder() {
        return serviceStatusUrlBuilder;
    }

    public PlainUrl getProgrammeImageUrlBuilder() {
        return programmeImageUrlBuilder;
    }

    public SearchSuggestUrl getSearchSuggestConfigBuilder() {
        return searchSuggestConfigBuilder;
    }

    public CollectionUrl getNitroCollectionUrlBuilder() {
        return collectionUrlBuilder;
    }

    public PidPageUrl getNitroCollectionProgrammesUrlBuilder() {
        return collectionProgrammesUrlBuilder;
    }

    public ConfigPathUrl getNavigationPromotionsUrlBuilder() {
        return navigationPromotionsUrlBuilder;
    }

    public RmsOffsetUrl getRmsPanStationMostPopularUrlBuilder() {
        return rmsPanStationMostPopularUrlBuilder;
    }

    public NetworkUrl getRmsStationMostPopularUrlBuilder() {
        return rmsStationMostPopularUrlBuilder;
    }

    /**
     * Returns the second TlecPageUrl field, not availableEpisodesUrlBuilder.
     */
    public TlecPageUrl getNitroAvailableProgrammesForTlecUrlBuilder() {
        return nitroAvailableProgrammesForTlecUrlBuilder;
    }

    public PreferredBitrates getPreferredBitrates() {
        return preferredBitrates;
    }

    public AccessibleTabletUrl getFullScreenPromotionUrlBuilder() {
        return fullScreenPromotionUrlBuilder;
    }

    public boolean isEchoESSEnabled() {
        return echoESSEnabled;
    }

    public boolean isEchoATIEnabled() {
        return echoATIEnabled;
    }

    /**
     * Returns echoComscoreEnabled. The getter drops the echo prefix that the field has.
     */
    public boolean isComscoreEnabled() { return echoComscoreEnabled; }

    /**
     * Returns echoATIReleaseDestinationLive, false by default.
     */
    public boolean isATIReleaseDestinationLive() {
        return echoATIReleaseDestinationLive;
    }

    /**
     * Returns the boolean field of the same name, false by default.
     */
    public boolean isV2DlCleanEnabled() { return isV2DlCleanEnabled; }

    public String getRmsApiKey() {
        return rmsApiKey;
    }

    public SortedPageListUrl getFollowsGetAllUrlBuilder() {
        return followsGetAllUrlBuilder;
    }

    public FollowUrl getFollowsGetUrlBuilder() {
        return followsGetUrlBuilder;
    }

    public FollowUrl getFollowsAddUrlBuilder() {
        return followsAddUrlBuilder;
    }

    public FollowUrl getFollowsDeleteUrlBuilder() {
        return followsDeleteUrlBuilder;
    }

    public FavouriteProgrammeUrl getFavouriteProgrammeGetUrlBuilder() {
        return favouriteProgrammeGetUrlBuilder;
    }

    public FavouriteProgrammeUrl getFavouriteProgrammeAddUrlBuilder() {
        return favouriteProgrammeAddUrlBuilder;
    }

    public FavouriteProgrammeUrl getFavouriteProgrammeRemoveUrlBuilder() {
        return favouriteProgrammeRemoveUrlBuilder;
    }

    /**
     * May return null when no mode was assigned. It never falls back to UNKNOWN on its own.
     */
    public AuthToolkitMode getAuthToolkitMode() {
        return authToolkitMode;
    }

    public ProgrammeMediaSetUrl getAxsServerUrlBuilder() {
        return axsServerUrlBuilder;
    }

    public SortedPageUrl getFavouritesGetAllUrlBuilder() {
        return favouritesGetAllUrlBuilder;
    }

    public PlainUrl2 getHssLicenseServerUrlBuilder() {
        return hssLicenseServerUrlBuilder;
    }

    /**
     * Returns the nested Idv5Config as stored, null by default.
     */
    public Idv5Config getIdv5Config() {
        return idv5Config;
    }

    /**
     * Returns the nested MsiConfig as stored, null by default.
     */
    public MsiConfig getMsiConfig() {
        return msiConfig;
    }
}
