/*
 * Supplies paged programme lists for one collection. Each request passes the fixed collection id,
 * the caller's page number and the task queue to the collection services and returns the task they
 * build.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class CollectionProgrammesPageLoader implements PageTaskFactory{

	private final CollectionServices collectionServices;
	private final CollectionId collectionId;
	
	public CollectionProgrammesPageLoader(CollectionServices collectionServices, CollectionId collectionId) {
		this.collectionServices = collectionServices;
		this.collectionId = collectionId;
	}

	@Override
	public ServiceTask<Page<Programme>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		// This is the same service method name as in the brand loader, but the CollectionId
		// overload is chosen here, so the id type decides which listing is fetched.
		return collectionServices.createProgrammeListTask(collectionId, pageNumber, taskQueue);
	}
}
