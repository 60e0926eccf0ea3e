/*
 * Supplies the locator task source for the dependency graph. Each call to provideLocatorTask
 * builds a new LocatorServiceTask over the location provider, locator services and task queue
 * given at construction. Tasks therefore share those collaborators but not callbacks or state.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.locator.LocatorServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location.LocationProvider;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class LocatorTaskFactory implements Dependencies.LocatorTaskSource {
    private final LocationProvider locationSource;
    private final LocatorServices locatorServices;
    private final TaskQueue config;

    public LocatorTaskFactory(LocationProvider locationSource, LocatorServices locatorServices, TaskQueue config) {
        this.locationSource = locationSource;
        this.locatorServices = locatorServices;
        this.config = config;
    }

    @Override
    public ServiceTask<Locator> provideLocatorTask() {
        // A fresh task per call means callbacks registered on one task never reach another.
        return new LocatorServiceTask(locationSource, locatorServices, config);
    }
}
