/*
 * Platform entry point for the play widget. On each update broadcast it hands the given widget ids
 * to WidgetRefresher. When widgets are removed, it drops their station mapping from the station
 * index.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.StationIndex;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;

public final class PlayWidgetProvider extends AppWidgetProvider {
    
    @SuppressWarnings("unused")
    private static final String logTag = "uk.co.quarator.android.iplayerradiov2.widget.PlayWidgetProvider";
    
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetRefresher.refresh(context, new AppWidgetUpdater(appWidgetManager), appWidgetIds);
    }
    
    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // WidgetRefresher ignores ids with no entry in the index, so once these are removed a
        // deleted widget's id no longer starts asset loading.
        StationIndex stationIndex = SettingsLookup.resolveSettings(context).getStationIndex();
        stationIndex.removeStations(appWidgetIds);
    }
}
