/*
 * Turns configured URL templates into concrete feed requests. Each field holds one feed's template
 * object, and each getter either returns a stored Asset unchanged or asks a nested resolver class
 * for a resolved one. A resolver reads its template with getUrl, substitutes named placeholders
 * one at a time with ConfigParser.replace, and wraps the result in a new Asset tied to itself.
 * Paged feeds derive the next page number from how many items the caller already holds, using
 * Paginator. Nothing in this class assigns the fields, so a delegating getter whose field was
 * never set throws NullPointerException.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.media.MediaSet;

public class FeedsImpl implements Feeds {

    /**
     * Returned as stored by getStations, with no placeholders filled in per call; the same holds
     * for categories, podcasts and featuredPodcasts.
     */
    private Asset stations;

    private Asset categories;

    private NowNextAsset nowNext;

    private ScheduleAsset schedule;

    private EpisodeDetailAsset episodeDetail;

    private PreviousEpisodesByBrandAsset previousEpisodesByBrand;

    private PreviousEpisodesBySeriesAsset previousEpisodesBySeries;

    /**
     * The single ClipAsset resolver type serves promotions, mostPopular, videoClips, audioClips
     * and both pan-station feeds, so any difference between those feeds comes only from the
     * template each field holds.
     */
    private ClipAsset promotions;

    private WhatsNewPromoAsset whatsNewPromotions;

    private ClipAsset mostPopular;

    private OnNextAsset onNext;

    private CategorySearchAsset categorySearch;

    private NetworkCategorySearchAsset networkCategorySearch;

    private TextSearchAsset textSearch;

    private NowPlayingAsset nowPlaying;

    private TracklistAsset tracklist;

    private Asset podcasts;

    private Asset featuredPodcasts;

    private LocatorAsset locator;

    private ClipAsset videoClips;

    private ClipAsset audioClips;

    /**
     * Unlike the nested resolvers, this one also appends a query string built from configured
     * parameters after filling its path placeholder.
     */
    private PlaylisterAddTrackAsset playlisterAddTrack;

    private ClipAsset panStationFeatured;
    
    private ClipAsset panStationMostPopular;

    @Override
    public Asset getStations() {
        return stations;
    }

    @Override
    public Asset getCategories() {
        return categories;
    }

    @Override
    public Asset getNowNext(String stationId, String ionRecipe) {
        return nowNext.getResolvedAsset(stationId, ionRecipe);
    }

    @Override
    public Asset getSchedule(String stationId, Date date, String ionRecipe, MediaSet mediaSet) {
        return schedule.getResolvedAsset(stationId, date, ionRecipe, mediaSet);
    }

    @Override
    public Asset getEpisodeDetail(String pid, MediaSet mediaSet, String ionRecipe) {
        return episodeDetail.getResolvedAsset(pid, mediaSet, ionRecipe);
    }

    @Override
    public Asset getPreviousEpisodesByBrand(int numberAlreadyLoaded, String brandId, MediaSet mediaSet, String ionRecipe) {
        // The brand and series getters forward to separate resolvers whose code differs only in
        // the id placeholder they fill, brand.id or series.id.
        return previousEpisodesByBrand.getResolvedAsset(numberAlreadyLoaded, brandId, mediaSet, ionRecipe);
    }

    @Override
    public Asset getPreviousEpisodesBySeries(int numberAlreadyLoaded, String seriesId, MediaSet mediaSet, String ionRecipe) {
        return previousEpisodesBySeries.getResolvedAsset(numberAlreadyLoaded, seriesId, mediaSet, ionRecipe);
    }

    @Override
    public Asset getPromotions(String stationId, MediaSet mediaSet, String ionRecipe) {
        return promotions.getResolvedAsset(stationId, mediaSet, ionRecipe);
    }

    @Override
    public Asset getWhatsNewPromotions(String ionRecipe) {
        return whatsNewPromotions.getResolvedAsset(ionRecipe);
    }

    @Override
    public Asset getMostPopular(String stationId, MediaSet mediaSet, String ionRecipe) {
        return mostPopular.getResolvedAsset(stationId, mediaSet, ionRecipe);
    }

    @Override
    public Asset getOnNext(String brandId) {
        return onNext.getResolvedAsset(brandId);
    }

    /**
     * The paged getters do not share a parameter order: category search takes the id first and the
     * loaded count second, while text search takes the count last; each passes its arguments
     * through in the order its resolver expects.
     */
    @Override
    public Asset getCategorySearch(String categoryId, int numberAlreadyLoaded, MediaSet mediaSet, String ionRecipe) {
        return categorySearch.getResolvedAsset(categoryId, numberAlreadyLoaded, mediaSet, ionRecipe);
    }

    @Override
    public Asset getNetworkCategorySearch(String categoryId, String stationId, int numberAlreadyLoaded, MediaSet mediaSet, String ionRecipe) {
        return networkCategorySearch.getResolvedAsset(categoryId, stationId, numberAlreadyLoaded, mediaSet, ionRecipe);
    }

    @Override
    public Asset getTextSearch(String query, MediaSet mediaSet, String ionRecipe, int numAlreadyLoaded) {
        return textSearch.getResolvedAsset(query, mediaSet, ionRecipe, numAlreadyLoaded);
    }

    @Override
    public Asset getNowPlaying(String stationId) {
        return nowPlaying.getResolvedAsset(stationId);
    }

    @Override
    public Asset getTracklist(String playVersionId) {
        return tracklist.getResolvedAsset(playVersionId);
    }

    @Override
    public Asset getPodcasts() {
        return podcasts;
    }

    @Override
    public Asset getFeaturedPodcasts() {
        return featuredPodcasts;
    }

    @Override
    public Asset getLocator(double latitude, double longitude) {
        return locator.getResolvedAsset(latitude, longitude);
    }

    @Override
    public Asset getVideoClips(String stationId, MediaSet mediaSet, String ionRecipe) {
        return videoClips.getResolvedAsset(stationId, mediaSet, ionRecipe);
    }

    @Override
    public Asset getAudioClips(String stationId, MediaSet mediaSet, String ionRecipe) {
        return audioClips.getResolvedAsset(stationId, mediaSet, ionRecipe);
    }
    /**
     * Takes no MediaSet or recipe, because the add-track resolver fills only a record id and one
     * query parameter.
     */
    @Override
    public Asset getPlaylisterAddTrack(String recordId, String segmentEventPid) {
        return playlisterAddTrack.getResolvedAsset(recordId, segmentEventPid);
    }

    @Override
    public Asset getPanStationFeatured(String stationId, MediaSet mediaSet, String ionRecipe) {
        return panStationFeatured.getResolvedAsset(stationId, mediaSet, ionRecipe);
    }

	@Override
	public Asset getPanStationMostPopular(String stationId, MediaSet mediaSet,String ionRecipe) {
		return panStationMostPopular.getResolvedAsset(stationId, mediaSet, ionRecipe);
	}

    /**
     * Every ion.recipe substitution in this file, here included, uses the four-argument replace
     * with false, unlike the other placeholders.
     */
    public static class NowNextAsset extends AssetBase {

        public Asset getResolvedAsset(String stationId, String ionRecipe) {
            String path = getUrl();
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);

            path = ConfigParser.replace(path, "station.id", stationId);
            return new Asset(this, path);
        }

    }

    public static class ScheduleAsset extends AssetBase {

        public Asset getResolvedAsset(String stationId, Date date, String ionRecipe, MediaSet mediaSet) {
            // A fresh formatter per call means no SimpleDateFormat instance is shared between
            // threads, which matters because that class is not thread-safe; it formats in the
            // default time zone, so the day written follows the device's zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = format.format(date);

            String path = getUrl();
            path = ConfigParser.replace(path, "station.id", stationId);
            // The placeholder name spells out the same year-month-day layout the formatter
            // produces, so a template reading date.YYYY-MM-DD receives a value such as 2000-01-31.
            path = ConfigParser.replace(path, "date.YYYY-MM-DD", dateString);
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);
            // A null mediaSet throws NullPointerException at this call, and the same applies to
            // every resolver below that calls mediaSet.toString().
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());

            return new Asset(this, path);
        }

    }

    public static class EpisodeDetailAsset extends AssetBase {

        public Asset getResolvedAsset(String pid, MediaSet mediaSet, String ionRecipe) {
            String path = getUrl();
            path = ConfigParser.replace(path, "episode.id", pid);
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);

            return new Asset(this, path);
        }

    }

    public static class PreviousEpisodesByBrandAsset extends AssetBase {

        public Asset getResolvedAsset(int numberAlreadyLoaded, String brandOrSeriesId, MediaSet mediaSet, String ionRecipe) {
            String path = getUrl();

            // Page size is fixed in code at 10 and written into the URL, so the request and the
            // page-number arithmetic always agree.
            final int pageSize = 10;
            Paginator pageInfo = new Paginator(numberAlreadyLoaded, pageSize);
            // Next page is one past the pages already covered: 0 loaded gives page 1, 10 gives
            // page 2, and 15 gives (15 + 9) / 10 = 2 pages, so page 3.
            final int pageNumber = pageInfo.getPageCount() + 1;

            path = ConfigParser.replace(path, "brand.id", brandOrSeriesId);
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);
            path = ConfigParser.replace(path, "page.number", Integer.toString(pageNumber));
            path = ConfigParser.replace(path, "page.size", Integer.toString(pageSize));

            return new Asset(this, path);
        }

    }

    /**
     * Same paging as the brand resolver, 10 per page with the next page one past those covered,
     * but fills series.id.
     */
    public static class PreviousEpisodesBySeriesAsset extends AssetBase {

        public Asset getResolvedAsset(int numberAlreadyLoaded, String brandOrSeriesId, MediaSet mediaSet, String ionRecipe) {
            String path = getUrl();

            final int pageSize = 10;
            Paginator pageInfo = new Paginator(numberAlreadyLoaded, pageSize);
            final int pageNumber = pageInfo.getPageCount() + 1;

            path = ConfigParser.replace(path, "series.id", brandOrSeriesId);
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);
            path = ConfigParser.replace(path, "page.number", Integer.toString(pageNumber));
            path = ConfigParser.replace(path, "page.size", Integer.toString(pageSize));

            return new Asset(this, path);
        }

    }

    public static class ClipAsset extends AssetBase {

        /**
         * Fills mediaset, station.id and ion.recipe and nothing else, so a clip template must use
         * only these placeholders.
         */
        public Asset getResolvedAsset(String stationId, MediaSet mediaSet, String ionRecipe) {
            String path = getUrl();
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());
            path = ConfigParser.replace(path, "station.id", stationId);
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);

            return new Asset(this, path);
        }

    }

    public static class WhatsNewPromoAsset extends AssetBase {

        /**
         * Fills only the recipe, so the configured template needs no station or paging values.
         */
        public Asset getResolvedAsset(String ionRecipe) {
            String path = getUrl();
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);

            return new Asset(this, path);
        }

    }

    public static class OnNextAsset extends AssetBase {

        /**
         * Fills only brand.id; no recipe or media set is substituted for this feed.
         */
        public Asset getResolvedAsset(String brandId) {
            String path = getUrl();

            path = ConfigParser.replace(path, "brand.id", brandId);

            return new Asset(this, path);
        }

    }

    public static class CategorySearchAsset extends AssetBase {

        public Asset getResolvedAsset(String categoryId, int numberAlreadyLoaded, MediaSet mediaSet, String ionRecipe) {
            String path = getUrl();

            // Category search pages 10 at a time; for example, 20 items loaded gives 2 pages
            // covered and a request for page 3.
            final int pageSize = 10;
            Paginator pageInfo = new Paginator(numberAlreadyLoaded, pageSize);
            final int pageNumber = pageInfo.getPageCount() + 1;

            path = ConfigParser.replace(path, "category.id", categoryId);
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);
            path = ConfigParser.replace(path, "page.number", Integer.toString(pageNumber));
            path = ConfigParser.replace(path, "page.size", Integer.toString(pageSize));

            return new Asset(this, path);
        }

    }

    public static class NetworkCategorySearchAsset extends AssetBase {

        /**
         * Reads the page size back from the Paginator rather than from the local constant; both
         * are 10, so the URL and the page arithmetic match.
         */
        public Asset getResolvedAsset(String categoryId, String stationId, int numberAlreadyLoaded, MediaSet mediaSet, String ionRecipe) {
            final int pageSize = 10;
            Paginator pageInfo = new Paginator(numberAlreadyLoaded, pageSize);

            String path = getUrl();
            path = ConfigParser.replace(path, "category.id", categoryId);
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());
            path = ConfigParser.replace(path, "station.id", stationId);
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);
            path = ConfigParser.replace(path, "page.number", Integer.toString(pageInfo.getPageCount() + 1));
            path = ConfigParser.replace(path, "page.size", Integer.toString(pageInfo.getPageSize()));

            return new Asset(this, path);
        }

    }

    public static class TextSearchAsset extends AssetBase {

        public Asset getResolvedAsset(String query, MediaSet mediaSet, String ionRecipe, int numAlreadyLoaded) {
            String path = getUrl();

            // Text search uses larger pages: 25 loaded gives page 2, and 30 loaded gives (30 + 24)
            // / 25 = 2 pages, so page 3.
            final int pageSize = 25;
            Paginator pageInfo = new Paginator(numAlreadyLoaded, pageSize);
            final int pageNumber = pageInfo.getPageCount() + 1;

            path = ConfigParser.replace(path, "page.number", Integer.toString(pageNumber));
            path = ConfigParser.replace(path, "page.size", Integer.toString(pageInfo.getPageSize()));
            path = ConfigParser.replace(path, "query", query);
            path = ConfigParser.replace(path, "mediaset", mediaSet.toString());
            path = ConfigParser.replace(path, "ion.recipe", ionRecipe, false);

            return new Asset(this, path);
        }

    }

    public static class NowPlayingAsset extends AssetBase {

        /**
         * Fills only station.id; the template must hold every other part of the URL.
         */
        public Asset getResolvedAsset(String stationId) {
            String path = getUrl();

            path = ConfigParser.replace(path, "station.id", stationId);
            return new Asset(this, path);
        }

    }

    public static class TracklistAsset extends AssetBase {

        /**
         * Keyed by the play version id rather than an episode or station id, filled into
         * episode.play_version_id.
         */
        public Asset getResolvedAsset(String playVersionId) {
            String path = getUrl();

            path = ConfigParser.replace(path, "episode.play_version_id", playVersionId);
            return new Asset(this, path);
        }

    }

    public static class LocatorAsset extends AssetBase {

        /**
         * Coordinates are written with String.valueOf, so 51.5 becomes "51.5" and -0.12 becomes
         * "-0.12", but magnitudes below 0.001 come out in E notation, such as "1.0E-4".
         */
        public Asset getResolvedAsset(double latitude, double longitude) {
            String path = getUrl();

            path = ConfigParser.replace(path, "latitude", String.valueOf(latitude));
            path = ConfigParser.replace(path, "longitude", String.valueOf(longitude));

            return new Asset(this, path);
        }

    }

}
