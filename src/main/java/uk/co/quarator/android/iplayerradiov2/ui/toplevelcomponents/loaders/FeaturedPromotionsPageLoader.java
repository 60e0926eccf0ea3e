/*
 * Produces pages of featured promotions. The promotion services build a task for the requested
 * page, and a ServiceTaskAdapter wraps that task with the caller's task queue so it can be
 * returned as a ServiceTask of a promotion page.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class FeaturedPromotionsPageLoader implements PageTaskFactory {
	
	private final Dependencies appContext;

	public FeaturedPromotionsPageLoader(Dependencies appContext) {
		this.appContext = appContext;
	}

	@Override
	public ServiceTask<Page<Promotion>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		// The promotion services are looked up through the dependencies on every call rather than
		// being cached.
		return new ServiceTaskAdapter<>(appContext.getModelServices().getPromotionServices().createFeaturedPanStationTask(pageNumber), taskQueue);
	}

}
