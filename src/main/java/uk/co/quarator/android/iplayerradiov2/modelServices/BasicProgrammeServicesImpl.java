/*
 * Builds programme-detail service tasks that read from the feed manager given at construction and
 * run on a task queue supplied by the caller.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeDetailTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class BasicProgrammeServicesImpl {

	private FeedManager feedManager;

	public BasicProgrammeServicesImpl(FeedManager feedManager) {
		this.feedManager = feedManager;
	}

	/**
	 * Each call builds a new ProgrammeDetailTask for the id and wraps it in a ServiceTaskAdapter
	 * bound to the given queue, so no task is shared between calls.
	 */
	public ServiceTask<Programme> createProgrammeTask(ProgrammeId programmeId, TaskQueue queue) {
		ProgrammeDetailTask basicTask = new ProgrammeDetailTask(programmeId, feedManager);
		return new ServiceTaskAdapter<Programme>(basicTask, queue);
	}

}
