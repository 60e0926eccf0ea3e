/*
 * A ServiceTask that first asks the LocationProvider for the device location, then runs the
 * locator lookup for those coordinates. The callbacks and continue condition passed in before
 * start are held in a ServiceTaskBase. They are handed to the inner task when a location arrives,
 * so results and failures reach the caller as if from one task. The base's callbacks are read only
 * at that point, not when start is called.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import android.location.Location;

import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTaskBase;
import uk.co.quarator.android.iplayerradiov2.modelServices.locator.LocatorServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location.ErrorCallback;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location.LocationCallback;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location.LocationProvider;

public final class LocatorServiceTask implements ServiceTask<Locator> {

    private final ServiceTaskBase<Locator> taskBase = new ServiceTaskBase<>();
    private final LocatorServices locatorServices;
    private final TaskQueue config;
	private final LocationProvider locationSource;

    public LocatorServiceTask(LocationProvider locationSource, LocatorServices locatorServices, TaskQueue config) {
        this.locatorServices = locatorServices;
        this.config = config;
		this.locationSource = locationSource;
    }

    @Override
    public ServiceTask<Locator> whenFinished(ServiceTask.WhenFinished<Locator> callerCallback) {
        // Each chaining method only records its argument in taskBase and returns this, so setup
        // calls can be chained before start.
        taskBase.whenFinished(callerCallback);
        return this;
    }

    @Override
    public ServiceTask<Locator> onException(ServiceTask.OnException callerCallback) {
        taskBase.onException(callerCallback);
        return this;
    }
    @Override
    public ServiceTask<Locator> doWhile(ServiceTask.Condition condition) {
        taskBase.doWhile(condition);
        return this;
    }
    @Override
    public void start() {
		LocationCallback locationCallback = new LocationCallback() {

			@Override
			public void onLocation(Location location) {
				// Coordinates are narrowed from double to float for the locator service, keeping
				// about seven significant digits.
				float latitude = (float) location.getLatitude();
				float longitude = (float) location.getLongitude();
				ServiceTask<Locator> subTask = locatorServices.createLocatorTask(latitude, longitude, config);
				// The inner task gets the outer task's condition and callbacks, so the condition
				// passed to doWhile also governs the inner lookup.
				subTask.doWhile(taskBase.getContinueCondition());
				subTask.whenFinished(taskBase.getWhenFinished());
				subTask.onException(taskBase.getOnException());
				subTask.start();
			}
		};
		ErrorCallback errorCallback = new ErrorCallback() {

			@Override
			public void onError(Exception e) {
				// A location failure reaches the exception callback only while the continue
				// condition still holds; otherwise it is dropped.
				if (taskBase.doWhile()) {
					taskBase.getOnException().onException(e);
				}
			}
		};
		locationSource.requestLocation(locationCallback, errorCallback);
    }
}
