/*
 * Supplies pages of clips for one TlecId. Each request forwards the id, page number and task queue
 * to the programme services and returns the task they create.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class ProgrammeClipsLoader implements PageTaskFactory<Programme> {
	
	private ProgrammeServices programmeServices;
	private TlecId tlecId;
	
	public ProgrammeClipsLoader(ProgrammeServices programmeServices, TlecId tlecId) {
		this.programmeServices = programmeServices;
		this.tlecId = tlecId;	
	}

	@Override
	public ServiceTask<Page<Programme>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		// The fields are not final, but they are only set in the constructor, so the id stays
		// fixed for the loader's whole life.
		return programmeServices.createClipsTask(tlecId, pageNumber, taskQueue);
	}

}
