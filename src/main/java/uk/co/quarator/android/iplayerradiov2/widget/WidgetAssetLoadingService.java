/*
 * Unbound background service that loads each requested widget's station assets and pushes the
 * finished station views to that widget. startAssetLoading sends it a station id and a widget id,
 * and onStartCommand hands them to a StationWidgetLoader. The loader's tasks go through a
 * TaskBuffer registered with the shared task dispatcher. Each load raises pendingCount, and each
 * loaded or failed result lowers it; the service stops itself when the count drops to zero, and
 * onDestroy unregisters the buffer.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import uk.co.quarator.android.iplayerradiov2.lookup.ClientLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskDispatcher;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class WidgetAssetLoadingService extends Service {

    private StationWidgetLoader loader;
    /**
     * Added as a source on imageCache in onCreate and removed in releaseImageCache; the loader
     * queues its tasks here.
     */
    private TaskBuffer imageCacheListener;
    private TaskDispatcher imageCache;
    /**
     * Loads started and not yet reported back through the callback.
     */
    private int pendingCount;
       
    @Override
    public void onCreate() {
        super.onCreate();
        imageCache = createImageCache();
        imageCacheListener = new TaskBuffer();
        imageCache.addSource(imageCacheListener);
        
        StationsServices stationsServices = ModelServicesLookup.resolveModelServices(this).getStationsServices();
        
        StationWidgetLoader.Callback callback = new StationWidgetLoader.Callback() {
            
            @Override
            public void onLoaded(final int appWidgetId, final StationWidgetData data) {
                // Applied with updateWidgetViews, which on API 17 and above merges the station
                // colour, image and play click into the placeholder the widget already shows.
                Context context = getApplicationContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                new AppWidgetUpdater(appWidgetManager).updateWidgetViews(appWidgetId, 
                      new WidgetPendingIntents(getApplicationContext()).createStationViews(appWidgetId, data));
                taskFinished();
            }
            
            @Override
            public void onError() {
                taskFinished();
            }
        };
        
        loader = new StationWidgetLoader(callback, stationsServices, imageCacheListener);
    }
    
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseImageCache();
    }
    
    /**
     * The station and widget ids travel as intent extras that onStartCommand reads back.
     */
    public static void startAssetLoading(final Context context, final String stationId, final int widgetId) {
        Intent intent = new Intent(context, WidgetAssetLoadingService.class);
        intent.setAction("action_get_bg");
        intent.putExtra("intent_key_station_id", stationId);
        intent.putExtra("intent_key_widget_id", widgetId);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Logger.warn(WidgetAssetLoadingService.class.getName(), "app in background, not refreshing widget assets");
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent is skipped; START_NOT_STICKY means the platform does not restart the
        // service with a null intent after killing it.
        if (intent != null) {
            String stationId = intent.getStringExtra("intent_key_station_id");
            // A missing widget id reads as 0.
            int widgetId = intent.getIntExtra("intent_key_widget_id", 0);
            loader.loadStation(stationId, widgetId);
            taskStarted();
        }
        return START_NOT_STICKY;
    }
    
    private void taskStarted() {
        pendingCount++;
    }
    
    // Stops the service once every requested load has finished or failed
    private void taskFinished() {
        pendingCount--;
        if (pendingCount <= 0) {
            stopSelf();
        }
    }
    
    private TaskDispatcher createImageCache() {
        return ClientLookup.resolveClient(getApplicationContext());
    }
    
    private void releaseImageCache() {
        TaskDispatcher imageCache = this.imageCache;
        if (imageCache != null) {
            imageCache.removeSource(imageCacheListener);
        }
    }
}
