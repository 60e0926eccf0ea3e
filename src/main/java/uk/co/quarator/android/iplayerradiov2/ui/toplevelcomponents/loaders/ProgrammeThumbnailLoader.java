/*
 * Builds thumbnail image tasks for programmes. It reuses the programme services and the config
 * provider's task queue, both taken from the dependencies in the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class ProgrammeThumbnailLoader implements ImageTaskFactory<Programme> {

	private final ProgrammeServices programmeServices;
	private final TaskQueue imageConfig;
	
	public ProgrammeThumbnailLoader(Dependencies dependencies) {
		this.programmeServices = dependencies.getModelServices().getProgrammeServices();
		this.imageConfig = dependencies.getConfigProvider();
	}

	@Override
	public ServiceTask<BitmapHolder> createImageTask(Programme programme) {
		// This is the same thumbnail call as for broadcasts: the programme's image template URL
		// picks the image, and the URL is passed to the services without any check here.
		return programmeServices.createProgrammeThumbnailImageTask(programme.getImageTemplateUrl(), imageConfig);
	}

}
