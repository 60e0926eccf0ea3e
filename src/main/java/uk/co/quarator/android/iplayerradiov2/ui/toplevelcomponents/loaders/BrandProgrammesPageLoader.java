/*
 * Supplies paged programme lists for one brand. It hands the stored brand id, the requested page
 * number and the caller's task queue to the collection services, which build the actual task.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class BrandProgrammesPageLoader implements PageTaskFactory{

	private final CollectionServices collectionServices;
	private final BrandId brandId;
	
	public BrandProgrammesPageLoader(CollectionServices collectionServices, BrandId brandId) {
		this.collectionServices = collectionServices;
		this.brandId = brandId;
	}

	@Override
	public ServiceTask<Page<Programme>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		// Each call builds a fresh task and no page state is kept here, so the caller decides
		// which page to fetch and when.
		return collectionServices.createProgrammeListTask(brandId, pageNumber, taskQueue);
	}

}
