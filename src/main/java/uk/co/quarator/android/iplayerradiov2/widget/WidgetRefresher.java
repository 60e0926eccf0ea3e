/*
 * Refreshes a set of widgets. For each id that has a station in the station index, it first shows
 * the tap-to-refresh placeholder and then starts WidgetAssetLoadingService for that station.
 * Loading starts at once if the remote config is loaded, or otherwise from a config update
 * listener. Ids without a station, such as a widget still being configured, are skipped.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.StationIndex;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigProvider;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigUpdateListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.lookup.RemoteLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;

public final class WidgetRefresher {
    
    public static void refresh(final Context context, final AppWidgetUpdater updater, final int[] appWidgetIds) {
        StationIndex stationIndex = SettingsLookup.resolveSettings(context).getStationIndex();
        WidgetPendingIntents intents = new WidgetPendingIntents(context);
        
        for (int appWidgetId : appWidgetIds) {
            if (stationIndex.containsId(appWidgetId)) {
                final String stationId = stationIndex.getKeyById(appWidgetId);
                
                // The full update resets the widget before the asset service later merges the
                // station views into it.
                updater.updateWidget(appWidgetId, intents.createUpdateViews(appWidgetId));
                
                final int widgetId = appWidgetId;
                ConfigProvider configProvider = RemoteLookup.resolveRemote(context);
                
                // Asset loading needs the config, so wait for it if it is not loaded yet
                if (configProvider.isLoaded()) {
                    WidgetAssetLoadingService.startAssetLoading(context, stationId, widgetId);
                } else {
                    // One listener is added for each waiting widget, and each starts loading for
                    // its own station and widget id when a config arrives.
                    configProvider.addListener(new ConfigUpdateListener() {
                        
                        @Override
                        public void onConfigUpdate(Config newConfig) {
                            WidgetAssetLoadingService.startAssetLoading(context, stationId, widgetId);
                        }
                    });
                }
            }
        }
    }
    
}
