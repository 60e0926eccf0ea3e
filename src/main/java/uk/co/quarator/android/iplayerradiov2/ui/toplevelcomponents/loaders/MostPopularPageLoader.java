/*
 * Supplies most-popular programme pages and takes no station id, unlike the station variant. It
 * forwards the page number and task queue to the most-popular services, which build the task.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.MostPopularServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class MostPopularPageLoader implements PageTaskFactory {

	private MostPopularServices mostPopularServices;

	public MostPopularPageLoader(MostPopularServices mostPopularServices) {
		this.mostPopularServices = mostPopularServices;
	}

	@Override
	public ServiceTask<Page<Programme>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		// The loader holds no state beyond the services reference, so one instance can serve any
		// number of page requests.
		return mostPopularServices.createPanStationMostPopularTask(pageNumber, taskQueue);
	}

}
