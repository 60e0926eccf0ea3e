/*
 * Contract for building loaders that each produce a list of v1 promotions: pan-station featured,
 * what's new, or featured for one station.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public interface PromotionServicesCompat {

    ModelLoaderTask<List<Promotion>> createFeaturedPanStationTask();

    ModelLoaderTask<List<Promotion>> createWhatsNewTask();

    ModelLoaderTask<List<Promotion>> createFeaturedForStationTask(String stationId);
    
}
