/*
 * Supplies a BackgroundTask that can be scheduled again after a failure.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTask;

public interface BackgroundTaskFactory {
	public BackgroundTask getRetryableBgTask();
}
