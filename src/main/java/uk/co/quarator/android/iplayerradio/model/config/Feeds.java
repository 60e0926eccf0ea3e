/*
 * Contract for building feed URLs. Each method takes the identifiers of one request and returns an
 * Asset whose URL points at that feed, and EndPoints reaches every method through its FeedsImpl
 * field. Paged methods take a count of items already loaded, named offset in the previous-episode
 * methods. Most content methods also take a MediaSet and an ionRecipe string.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.media.MediaSet;

public interface Feeds {

    public abstract Asset getCategories();

    public abstract Asset getEpisodeDetail(String episodeId, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getTextSearch(String query, MediaSet mediaSet, String ionRecipe, int numberAlreadyLoaded);

    public abstract Asset getPreviousEpisodesByBrand(int offset, String brandId, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getPreviousEpisodesBySeries(int offset, String seriesId, MediaSet mediaSet, String ionRecipe);

    /**
     * The only method that takes coordinates instead of identifiers.
     */
    public abstract Asset getLocator(double latitude, double longitude);

    public abstract Asset getStations();

    /**
     * The only method taking a Date, and the only one listing ionRecipe before mediaSet.
     */
    public abstract Asset getSchedule(String stationId, Date date, String ionRecipe, MediaSet mediaSet);

    public abstract Asset getMostPopular(String stationId, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getNowNext(String stationId, String ionRecipe);

    /**
     * brandOrSchedule is what EndPoints passes its station id as, for this method and
     * getPanStationFeatured.
     */
    public abstract Asset getPanStationMostPopular(String brandOrSchedule, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getPanStationFeatured(String brandOrSchedule, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getPodcasts();

    public abstract Asset getFeaturedPodcasts();

    public abstract Asset getWhatsNewPromotions(String ionRecipe);

    public abstract Asset getNowPlaying(String stationId);

    public abstract Asset getPromotions(String stationId, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getTracklist(String playVersionId);

    /**
     * Takes the record id and segment event pid that Track exposes, rather than a station or
     * programme id.
     */
    public abstract Asset getPlaylisterAddTrack(String recordId, String segmentEventPid);

    public abstract Asset getCategorySearch(String category, int numberAlreadyLoaded, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getNetworkCategorySearch(String category, String networkName, int numberAlreadyLoaded, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getAudioClips(String stationId, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getVideoClips(String stationId, MediaSet mediaSet, String ionRecipe);

    public abstract Asset getOnNext(String programmeScheduleId);
}
