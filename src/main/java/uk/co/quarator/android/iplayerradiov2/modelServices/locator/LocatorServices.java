package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

/**
 * Provides models regarding the current location.
 *
 */
public interface LocatorServices {

	/**
	 * Returns a task for finding out more about a geographic location.
	 */
    ServiceTask<Locator> createLocatorTask(float latitude, float longitude, final TaskQueue taskQueue);
	
}
