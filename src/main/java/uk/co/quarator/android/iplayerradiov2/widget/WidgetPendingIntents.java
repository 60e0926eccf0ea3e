/*
 * Builds the RemoteViews for each widget state: play, stop, a placeholder whose tap sends a
 * refresh broadcast, and a station view with colour, image and a play action. Every click
 * PendingIntent uses the widget id as its request code, so each widget keeps its own intent.
 * Service intents go to PlayerService, as foreground-service intents from API 26.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;

public class WidgetPendingIntents {
    
    private final Context context;
    
    public WidgetPendingIntents(Context context) {
        // Keeps the application context, so this object does not hold on to the activity or
        // service that created it.
        this.context = context.getApplicationContext();
    }
    
    public RemoteViews createPlayViews(final int appWidgetId, final String stationId) {
        WidgetViewHolder holder = new WidgetViewHolder(context, appWidgetId);
        PendingIntent pendingIntent = getServiceIntent(PlayerService.createWidgetPlayIntent(context, stationId), appWidgetId);
        holder.setClickIntent(pendingIntent);
        holder.setPlayState();
        return holder.getViews();
    }
    
    public RemoteViews createStopViews(final int appWidgetId) {
        WidgetViewHolder holder = new WidgetViewHolder(context, appWidgetId);
        PendingIntent pendingIntent = getServiceIntent(PlayerService.createWidgetStopIntent(context), appWidgetId);
        holder.setClickIntent(pendingIntent);
        holder.setStopState();
        return holder.getViews();
    }
        
    /**
     * Needs no station data: the layout shows as it is, and a tap asks
     * PlayWidgetUpdateBroadcastReceiver to refresh all widgets.
     */
    public RemoteViews createUpdateViews(final int appWidgetId) {
        WidgetViewHolder holder = new WidgetViewHolder(context, appWidgetId);
        holder.setClickIntent(createUpdatePendingIntent(appWidgetId));
        return holder.getViews();
    }
    
    public RemoteViews createStationViews(final int appWidgetId, final StationWidgetData data) {
        WidgetViewHolder holder = new WidgetViewHolder(context, appWidgetId);
        holder.setBackgroundColour(data.getColour());
        holder.setStationImage(data.getStationImage(), data.getStationName());        
        holder.setClickIntent(createPlayPendingIntent(appWidgetId, data.getStationId()));
        return holder.getViews();
    }
    
    private PendingIntent createUpdatePendingIntent(int appWidgetId) {
        Intent serviceIntent = new Intent(context, PlayWidgetUpdateBroadcastReceiver.class);
        return getBroadcastIntent(appWidgetId, serviceIntent);
    }
    
    private PendingIntent createPlayPendingIntent(final int appWidgetId, final String stationId) {
        return getServiceIntent(PlayerService.createWidgetPlayIntent(context, stationId), appWidgetId);
    }
    
    private PendingIntent getBroadcastIntent(final int appWidgetId, final Intent intent) {
        int requestCode = toRequestCode(appWidgetId);
        // FLAG_CANCEL_CURRENT cancels an existing PendingIntent with the same request code and
        // matching intent before creating this one, so extras from an earlier state are not
        // reused.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    private PendingIntent getServiceIntent(final Intent intent, final int appWidgetId) {
        int requestCode = toRequestCode(appWidgetId);
        // From API 26 background service starts are restricted, so a foreground-service
        // PendingIntent is used; the started service must then go into the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }
    
    /**
     * Identity mapping: widget 42 gets request code 42, which keeps the intents of different
     * widgets apart.
     */
    private int toRequestCode(final int appWidgetId) {
        return appWidgetId;
    }
    
}
