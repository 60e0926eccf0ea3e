/*
 * Contract for turning one model object into a task that yields its bitmap, so each model type can
 * load its image differently.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public interface ImageTaskFactory<MODEL_TYPE> {

	public ServiceTask<BitmapHolder> createImageTask(MODEL_TYPE object);
	
}
