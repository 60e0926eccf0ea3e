/*
 * Refreshes every placed play widget on any broadcast it receives, by asking the manager for all
 * ids bound to PlayWidgetProvider and passing them to WidgetRefresher, the same path onUpdate
 * takes. WidgetPendingIntents points the placeholder widget's tap at this receiver.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class PlayWidgetUpdateBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppWidgetUpdater updater = new AppWidgetUpdater(AppWidgetManager.getInstance(context));
        ComponentName widget = new ComponentName(context, PlayWidgetProvider.class);
        int[] appWidgetIds = updater.getWidgetIds(widget);
        WidgetRefresher.refresh(context, updater, appWidgetIds);
    }
    
}
