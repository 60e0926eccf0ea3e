package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices;

import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular.MostPopularServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions.PromotionServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.SearchServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.tracklist.TrackListServicesCompat;

/**
 * Entry point to the Nitro-backed model services. Each getter hands back a service object that
 * creates loader tasks, and callers enqueue those tasks themselves. The getters return objects
 * rather than tasks, so a single service can be used for many requests.
 */
public interface ModelServicesCompat {
    /**
     * Provides access to episode and programme services.
     * 
     * @return An instance of {@link ProgrammeServicesCompat}.
     */
    ProgrammeServicesCompat getProgrammeServices();

    /**
     * Provides access to promotion services.
     * 
     * @return An instance of {@link PromotionServicesCompat}.
     */
    PromotionServicesCompat getPromotionServices();

    /**
     * Provides access to search services.
     * 
     * @return An instance of {@link SearchServicesCompat}.
     */
    SearchServicesCompat getSearchServices();

    /**
     * Provides access to broadcast (now/next, schedule and EPG schedule) services.
     * 
     * @return An instance of {@link BroadcastServicesCompat}.
     */
    BroadcastServicesCompat getBroadcastServices();

    /**
     * Provides access to most popular services.
     * 
     * @return An instance of {@link MostPopularServicesCompat}.
     */
    MostPopularServicesCompat getMostPopularServices();

    /**
     * Provides access to tracklist services.
     * 
     * @return An instance of {@link TrackListServicesCompat}.
     */
    TrackListServicesCompat getTracklistServices();
}
