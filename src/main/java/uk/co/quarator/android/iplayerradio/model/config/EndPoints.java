/*
 * Gathers the configured endpoints and turns request parameters into concrete Asset URLs. Feed
 * requests pass straight to the FeedsImpl field and image requests to Images. Media, audio and
 * favourites requests go to small AssetBase subclasses that replace placeholders in their URL
 * template. No field is assigned in this class, so each must be filled from outside before its
 * getter is used. A missing section leaves its field null, and any method that delegates to it
 * then throws NullPointerException.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.media.MediaSet;
import uk.co.quarator.android.iplayerradio.model.Page;
import uk.co.quarator.android.iplayerradio.model.audio.Audio;
import uk.co.quarator.android.iplayerradio.model.config.images.Images;

public class EndPoints {

    private static final String TAG = EndPoints.class.getCanonicalName();
    private List<Page> morePages;
    private List<Page> aboutPages;
    private MediaSelectorAsset mediaSelector;
    private MediaPlaylistAsset mediaPlaylist;
    private Audio audio;
    private Asset guidanceContactUs;
    private BBCiD bbciD;
    private FeedsImpl feeds;
    private Images images;
    private Playlister playlister;
    private Favourites favourites;

    /**
     * Replaces the id placeholder in the playlist URL template and returns a new Asset carrying
     * this asset's settings; the template itself is left unchanged.
     */
    public static class MediaPlaylistAsset extends AssetBase {
        public Asset getResolvedAsset(String id) {
            String path = getUrl();
            path = ConfigParser.replace(path, "id", id);
            return new Asset(this, path);
        }
    }

    public Asset getAudioClipsFeed(String stationId, MediaSet mediaset, String ionRecipe) {
        return feeds.getAudioClips(stationId, mediaset, ionRecipe);
    }

    /**
     * numAlreadyLoaded is passed on as the offset argument of Feeds, so the next page starts after
     * the items already shown.
     */
    public Asset getPreviousEpisodesByBrandFeed(int numAlreadyLoaded, String brandId, MediaSet mediaset, String ionRecipe) {
        return feeds.getPreviousEpisodesByBrand(numAlreadyLoaded, brandId, mediaset, ionRecipe);
    }

    public Asset getPreviousEpisodesBySeriesFeed(int numAlreadyLoaded, String seriesId, MediaSet mediaset, String ionRecipe) {
        return feeds.getPreviousEpisodesBySeries(numAlreadyLoaded, seriesId, mediaset, ionRecipe);
    }

    public Asset getCategoriesFeed() {
        return feeds.getCategories();
    }

    public Asset getEpisodeDetailFeeds(String episodeId, MediaSet mediaset, String ionRecipe) {
        return feeds.getEpisodeDetail(episodeId, mediaset, ionRecipe);
    }

    public Asset getTextSearchFeed(String query, MediaSet mediaset, String ionRecipe, int numberAlreadyLoaded) {
        return feeds.getTextSearch(query, mediaset, ionRecipe, numberAlreadyLoaded);
    }

    public Asset getFeaturedPodcastsFeed() {
        return feeds.getFeaturedPodcasts();
    }

    public Asset getLocatorFeed(double latitude, double longitude) {
        return feeds.getLocator(latitude, longitude);
    }

    public Asset getMostPopularFeed(String stationId, MediaSet mediaset, String ionRecipe) {
        return feeds.getMostPopular(stationId, mediaset, ionRecipe);
    }

    /**
     * The brand id is passed where Feeds names the parameter programmeScheduleId.
     */
    public Asset getOnNextFeed(String brandId) {
        return feeds.getOnNext(brandId);
    }

    public Asset getNowNextFeed(String stationId, String ionRecipe) {
        return feeds.getNowNext(stationId, ionRecipe);
    }

    public Asset getNowPlayingFeed(String stationId) {
        return feeds.getNowPlaying(stationId);
    }

    /**
     * The station id is passed where Feeds names the parameter brandOrSchedule; the same holds for
     * the most-popular variant below.
     */
    public Asset getPanStationFeaturedFeed(String stationId, MediaSet mediaset, String ionRecipe) {
        return feeds.getPanStationFeatured(stationId, mediaset, ionRecipe);
    }

    public Asset getPanStationMostPopularFeed(String stationId, MediaSet mediaset, String ionRecipe) {
        return feeds.getPanStationMostPopular(stationId, mediaset, ionRecipe);
    }

    public Asset getPlaylisterAddTrackFeed(String recordId, String segmentEventPid) {
        return feeds.getPlaylisterAddTrack(recordId, segmentEventPid);
    }

    public Asset getPodcastsFeed() {
        return feeds.getPodcasts();
    }

    /**
     * Argument order differs between the search methods: here the count comes second, while text
     * search takes it last. Check each Feeds signature when adding a call.
     */
    public Asset getCategorySearchFeed(String categoryName, int numberAlreadyLoaded, MediaSet mediaset, String ionRecipe) {
        return feeds.getCategorySearch(categoryName, numberAlreadyLoaded, mediaset, ionRecipe);
    }

    public Asset getNetworkCategorySearchFeed(String categoryName, String network, int numberAlreadyLoaded, MediaSet mediaset, String ionRecipe) {
        return feeds.getNetworkCategorySearch(categoryName, network, numberAlreadyLoaded, mediaset, ionRecipe);
    }

    public Asset getPromotionsFeed(String stationId, MediaSet mediaset, String ionRecipe) {
        return feeds.getPromotions(stationId, mediaset, ionRecipe);
    }

    /**
     * Unlike the other feed methods, schedule takes ionRecipe before mediaset, matching
     * Feeds.getSchedule.
     */
    public Asset getScheduleFeed(String stationId, Date date, String ionRecipe, MediaSet mediaset) {
        return feeds.getSchedule(stationId, date, ionRecipe, mediaset);
    }

    public Asset getStationsFeed() {
        return feeds.getStations();
    }

    public Asset getTracklistFeed(String playVersionId) {
        return feeds.getTracklist(playVersionId);
    }

    public Asset getVideoClipsFeed(String stationId, MediaSet mediaset, String ionRecipe) {
        return feeds.getVideoClips(stationId, mediaset, ionRecipe);
    }

    public Asset getWhatsNewPromotionsFeed(String ionRecipe) {
        return feeds.getWhatsNewPromotions(ionRecipe);
    }

    /**
     * This is the only image lookup that checks availability first. When Images has no podcast
     * image feed, it throws the checked EndpointNotFoundException instead of returning an Asset,
     * so callers must handle that case.
     */
    public Asset getPodcastImage(Resolution res, String nid) throws EndpointNotFoundException{
        if (!images.hasPodcastImageFeed()) {
            throw new EndpointNotFoundException();
        }

        return images.getPodcastImage(res, nid);
    }

    public Asset getPromotionThumbnail(Resolution res, String slug) {
        return images.getPromotionThumbnail(res, slug);
    }

    public Asset getTrackThumbnailImage(Resolution res, String recordId) {
        return images.getTrackThumbnailImage(res, recordId);
    }

    /**
     * Takes a numeric size and a type string rather than a Resolution, unlike the other image
     * lookups.
     */
    public Asset getStationImages(int stationImageSize, String stationName, String type) {
        return images.getStationImageAsset(stationImageSize, stationName, type);
    }

    /**
     * The caller supplies the base URL, which is passed through to Images together with the slug.
     */
    public Asset getProgrammeImage(Resolution res, String slug, String baseUrl) {
        return images.getProgrammeImageAsset(res, slug, baseUrl);
    }

    public Asset getProgrammeThumbnail(Resolution res, String slug, String baseUrl) {
        return images.getProgrammeThumbnailAsset(res, slug, baseUrl);
    }
    
    public Asset getArtistThumbnail(Resolution res, String id) {
        return images.getArtistThumbnailAsset(res, id);
    }

    /**
     * Declared as an inner, non-static class, so creating one needs an enclosing EndPoints
     * instance, as getPodcastImage has.
     */
    public class EndpointNotFoundException extends Exception {
    }

    /**
     * Replaces the programme.versionId placeholder in the media selector template with the given
     * version id.
     */
    public static class MediaSelectorAsset extends AssetBase {
        public Asset getResolvedAsset(String programmeVersionId) {
            String path = getUrl();
            path = ConfigParser.replace(path, "programme.versionId", programmeVersionId);
            return new Asset(this, path);
        }
    }

    public Asset getMediaPlaylist(String id) {
        return mediaPlaylist.getResolvedAsset(id);
    }

    /**
     * Returns the configured list itself, so changes made by a caller are seen by later callers.
     */
    public List<Page> getMorePages() {
        return morePages;
    }

    public List<Page> getAboutPages() {
        return aboutPages;
    }

    public Asset getMediaSelector(String programmeVersionId) {
        return mediaSelector.getResolvedAsset(programmeVersionId);
    }

    /**
     * Both values are plain strings here, whereas the feed methods take a MediaSet.
     */
    public Asset getAudio(String vpid, String mediaset) {
        return audio.getResolvedAsset(vpid, mediaset);
    }

    /**
     * Returned as configured, with no placeholder substitution.
     */
    public Asset getGuidanceContactUs() {
        return guidanceContactUs;
    }

    public Playlister getPlaylister() {
        return playlister;
    }

    public BBCiD getBbciD() {
        return bbciD;
    }

    public Favourites getFavourites() {
        return favourites;
    }
}
