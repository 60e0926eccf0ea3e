/*
 * Declares the two most-popular programme lookups, one across all stations and one for a single
 * station. Each returns a ServiceTask that yields one Page of Programme for the given page number
 * and uses the supplied TaskQueue.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface MostPopularServices {

	ServiceTask<Page<Programme>> createPanStationMostPopularTask(final int page, final TaskQueue taskQueue);

	ServiceTask<Page<Programme>> createStationMostPopularTask(final StationId stationId, final int page,
			TaskQueue taskQueue);
}
