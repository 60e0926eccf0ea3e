/*
 * Supplies pages of further episodes for one fixed TlecId. Each request, with its page number and
 * task queue, is delegated to the programme services, which create the task.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class MoreEpisodesPageLoader implements PageTaskFactory<Programme>{
	
	private final ProgrammeServices programmeServices;
	/**
	 * The id is fixed at construction, so each loader instance serves pages for one id only, and a
	 * different id needs a new loader.
	 */
	private final TlecId tlecId;
	
	public MoreEpisodesPageLoader(ProgrammeServices programmeServices, TlecId tlecId) {
		this.programmeServices = programmeServices;
		this.tlecId = tlecId;	
	}

	@Override
	public ServiceTask<Page<Programme>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		return programmeServices.createMoreEpisodesTask(tlecId, pageNumber, taskQueue);
	}
}
