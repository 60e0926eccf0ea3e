/*
 * Declares two factories for most-popular episode loader tasks: one takes a station id, the other
 * takes no station.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public interface MostPopularServicesCompat {
	ModelLoaderTask<List<Episode>> createMostPopularTask(String stationId);
	ModelLoaderTask<List<Episode>> createPanStationsMostPopularTask();
}
