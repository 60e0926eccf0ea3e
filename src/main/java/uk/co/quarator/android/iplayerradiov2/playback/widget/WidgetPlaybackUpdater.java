/*
 * Switches the home-screen widgets bound to a media id between their playing and stopped views.
 * When playback starts, each matching widget gets stop views. When it stops, each gets play views
 * built from that widget's stored key. The constructor resolves the widget manager, the
 * pending-intent builder and the station index from the given context.
 */
package uk.co.quarator.android.iplayerradiov2.playback.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import uk.co.quarator.android.iplayerradiov2.application.StationIndex;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.widget.AppWidgetUpdater;
import uk.co.quarator.android.iplayerradiov2.widget.WidgetPendingIntents;

public class WidgetPlaybackUpdater {
    private AppWidgetUpdater appWidgetManagerCompat;
    private WidgetPendingIntents widgetRemoteViewFactory;
    private StationIndex widgetSettings;


    public WidgetPlaybackUpdater(Context context) {
        appWidgetManagerCompat = new AppWidgetUpdater(AppWidgetManager.getInstance(context));
        widgetRemoteViewFactory = new WidgetPendingIntents(context);
        widgetSettings = SettingsLookup.resolveSettings(context).getStationIndex();
    }

    public void updateWidgetOnPlaybackStart(String mediaId) {
        // Iterates every widget id mapped to mediaId; if none are mapped, no widget is touched.
        for (Integer appWidgetId : widgetSettings.getIdsForKey(mediaId)) {
            RemoteViews nextRemoteView = widgetRemoteViewFactory.createStopViews(appWidgetId);
            appWidgetManagerCompat.updateWidgetViews(appWidgetId, nextRemoteView);
        }
    }

    public void updateWidgetOnPlaybackStop(String mediaId) {
        for (Integer appWidgetId : widgetSettings.getIdsForKey(mediaId)) {
            // The key is read back from the widget's own mapping rather than reused from mediaId,
            // and it is what the play views are built with.
            String stationMediaId = widgetSettings.getKeyById(appWidgetId);
            RemoteViews nextRemoteView = widgetRemoteViewFactory.createPlayViews(appWidgetId, stationMediaId);
            appWidgetManagerCompat.updateWidgetViews(appWidgetId, nextRemoteView);
        }
    }
}
