/*
 * Loads what a station widget shows by chaining two service tasks. The station task supplies the
 * short title and fill colour into a shared StationWidgetData. Only when it finishes does the
 * image task fetch the circular monochrome station image into the same object. The callback gets
 * onLoaded with the filled data after both tasks finish, or onError from whichever task throws.
 * Both tasks run on the TaskQueue passed in as configProvider.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class StationWidgetLoader {
    
    @SuppressWarnings("unused")
    private static final String logTag = "uk.co.quarator.android.iplayerradiov2.widget.e";
    private final StationsServices stationsServices;
    private final TaskQueue configProvider;
    /**
     * Shared by every load started on this loader; onLoaded tells loads apart by appWidgetId, but
     * onError carries no id.
     */
    private Callback callback;
        
    interface Callback {

        void onLoaded(final int appWidgetId, final StationWidgetData data);
        void onError();

    }
    
    public StationWidgetLoader(final Callback callback, final StationsServices stationsServices, final TaskQueue configProvider) {
        this.callback = callback;
        this.configProvider = configProvider;
        this.stationsServices = stationsServices;
    }

    // Loads the station details first, then its image
    public void loadStation(final String stationId, final int appWidgetId) {
        // Each request gets its own data object, captured by both stages, so loads for different
        // widgets do not overwrite each other.
        final StationWidgetData data = new StationWidgetData();
        data.setStationId(stationId);

        ServiceTask<Station> task = stationsServices.createStationTask(new StationId(stationId), configProvider);
        task.doWhile(ServiceTask.alwaysTrue);
        task.whenFinished(new ServiceTask.WhenFinished() {
            
            @Override
            public void whenFinished(final Object result) {
                handleStation((Station) result);
            }

            public void handleStation(final Station station) {
                data.setStationName(station.getShortTitle());
                data.setColour(station.getHexFillColour());
                // The image request starts only from the station task's completion handler, so it
                // is never issued when the station lookup fails.
                loadStationImage(appWidgetId, data);
            }
        });
        task.onException(new ServiceTask.OnException() {
            
            @Override
            public void onException(Exception e) {
                callback.onError();
            }
        });
        task.start();
    }
    
    private void loadStationImage(final int appWidgetId, final StationWidgetData data) {
        // Rebuilt from the string stored in data, which is the value passed to loadStation.
        StationId id = new StationId(data.getStationId());
        
        ServiceTask<BitmapHolder> task;
        
        task = stationsServices.createStationImageTask(StationImageType.CIRCULAR_MONOCHROME, id, configProvider);
        task.doWhile(ServiceTask.alwaysTrue);
        task.whenFinished(new ServiceTask.WhenFinished() {
            
            @Override
            public void whenFinished(final Object result) {
                handleBitmap((BitmapHolder) result);
            }
            
            public void handleBitmap(final BitmapHolder bitmap) {
                data.setStationImage(bitmap);
                callback.onLoaded(appWidgetId, data);
            }
        });
        task.onException(new ServiceTask.OnException() {

            @Override
            public void onException(final Exception e) {
                callback.onError();   
            }
        });
        task.start();
    }
}
