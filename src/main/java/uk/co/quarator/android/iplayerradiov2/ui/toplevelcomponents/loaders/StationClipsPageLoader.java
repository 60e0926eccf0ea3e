/*
 * Supplies pages of clips for a station identified by a plain string id, asking the programme
 * services for the requested page.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class StationClipsPageLoader implements PageTaskFactory {

	private final Dependencies appContext;
	private final String stationId;
	/**
	 * This queue is supplied by the creator and handed to every clips task this loader builds.
	 */
	private final TaskQueue imageConfig;
	
	public StationClipsPageLoader(Dependencies appContext, String stationId, TaskQueue imageConfig) {
		this.appContext = appContext;
		this.stationId = stationId;
		this.imageConfig = imageConfig;
	}

	@Override
	public ServiceTask<Page<Programme>> createPageTask(int pageNumber, TaskQueue taskQueue) {
		// The programme services are resolved through the dependencies on each call.
		return appContext.getModelServices().getProgrammeServices().createStationClipsTask(stationId, pageNumber, imageConfig);
	}

}
