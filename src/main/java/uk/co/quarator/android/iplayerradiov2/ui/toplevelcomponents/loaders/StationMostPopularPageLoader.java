/*
 * Supplies most-popular programme pages for one station. It passes the typed StationId, the page
 * number and the task queue to the most-popular services, which build the task.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.MostPopularServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class StationMostPopularPageLoader implements PageTaskFactory {

	private final MostPopularServices mostPopularServices;
	/**
	 * Both fields are final and set once, so an instance is tied to one station for its whole
	 * life.
	 */
	private final StationId stationId;
	
	public StationMostPopularPageLoader(MostPopularServices mostPopularServices, StationId stationId) {
		this.mostPopularServices = mostPopularServices;
		this.stationId = stationId;
	}

	@Override
	public ServiceTask<Page<Programme>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		return mostPopularServices.createStationMostPopularTask(stationId, pageNumber, taskQueue);
	}

}
