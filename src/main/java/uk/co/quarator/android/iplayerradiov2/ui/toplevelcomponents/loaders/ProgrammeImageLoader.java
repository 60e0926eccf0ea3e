/*
 * Builds the full image task for a programme, looked up by the programme's id. The programme
 * services and the task queue come from the dependencies once, at construction, and are reused for
 * every request.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class ProgrammeImageLoader implements ImageTaskFactory<Programme> {
	
	private final ProgrammeServices programmeServices;
	private final TaskQueue imageConfig;

	public ProgrammeImageLoader(Dependencies dependencies) {
		this.programmeServices = dependencies.getModelServices().getProgrammeServices();
		this.imageConfig = dependencies.getConfigProvider();
	}

	@Override
	public ServiceTask<BitmapHolder> createImageTask(Programme programme) {
		// Only the programme id is passed here, whereas the thumbnail loaders pass an image
		// template URL.
		return programmeServices.createProgrammeImageTask(programme.getId(), imageConfig);
	}

}
