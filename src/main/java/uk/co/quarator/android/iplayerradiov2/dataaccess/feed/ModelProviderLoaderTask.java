/*
 * Joins the configurable loader task with BackgroundTaskFactory, so one object can be set up and
 * can also hand out the task to run.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.BackgroundTaskFactory;

public interface ModelProviderLoaderTask<T> extends ModelLoaderTask<T>, BackgroundTaskFactory {
}
