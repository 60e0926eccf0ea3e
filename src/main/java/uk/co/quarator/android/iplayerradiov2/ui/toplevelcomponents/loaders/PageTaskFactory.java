/*
 * Contract for creating the task that fetches one numbered page of MODEL_TYPE items, with the
 * given task queue handed on to that task.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface PageTaskFactory<MODEL_TYPE> {
	public ServiceTask<Page<MODEL_TYPE>> createPageTask(int pageNumber, TaskQueue taskQueue);
}
