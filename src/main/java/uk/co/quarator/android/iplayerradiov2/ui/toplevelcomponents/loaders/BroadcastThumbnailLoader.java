/*
 * Builds thumbnail image tasks for broadcasts. It takes the programme services and a task queue
 * from the shared dependencies once, at construction, and reuses both for every image request.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class BroadcastThumbnailLoader implements ImageTaskFactory<Broadcast> {

	private ProgrammeServices programmeServices;
	/**
	 * Holds the TaskQueue obtained from getConfigProvider, and every thumbnail task is created
	 * against it.
	 */
	private final TaskQueue imageConfig;
	
	public BroadcastThumbnailLoader(Dependencies dependencies) {
		this.programmeServices = dependencies.getModelServices().getProgrammeServices();	
		this.imageConfig = dependencies.getConfigProvider();
	}

	@Override
	public ServiceTask<BitmapHolder> createImageTask(Broadcast broadcast) {
		// The broadcast's image template URL, not an id, selects the image.
		return programmeServices.createProgrammeThumbnailImageTask(broadcast.getImageTemplateUrl(), imageConfig);
	}

}
