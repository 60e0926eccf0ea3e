/*
 * Produces pages of featured promotions for one station. The promotion services build the task
 * from the station id and page number, and a ServiceTaskAdapter pairs it with the caller's task
 * queue.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class StationFeaturedPromotionsPageLoader implements PageTaskFactory {
	
	private final Dependencies appContext;
	/**
	 * The station is held as a plain string id, unlike the typed StationId used by the station
	 * most-popular loader.
	 */
	private final String stationId;
	
	public StationFeaturedPromotionsPageLoader(Dependencies appContext, String stationId) {
		this.appContext = appContext;
		this.stationId = stationId;
	}

	@Override
	public ServiceTask<Page<Promotion>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		// This uses the same adapter wrapping as the featured promotions loader; only the service
		// call differs.
		return new ServiceTaskAdapter<>(appContext.getModelServices().getPromotionServices().createFeaturedStationTask(stationId, pageNumber), taskQueue);
	}

}
