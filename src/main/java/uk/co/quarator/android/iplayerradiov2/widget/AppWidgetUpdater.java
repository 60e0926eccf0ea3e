/*
 * Thin wrapper over AppWidgetManager that lets the widget code push RemoteViews and look up widget
 * ids without using the manager directly. updateWidgetViews merges views into what a widget
 * already shows where the platform allows it, while updateWidget always replaces the whole widget.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.widget.RemoteViews;

public class AppWidgetUpdater {
    
    @SuppressWarnings("unused")
    private static final String logTag = "uk.co.quarator.android.iplayerradiov2.widget.a";
    private AppWidgetManager appWidgetManager;
    
    /**
     * Constructs a {@link AppWidgetUpdater}.
     *
     * @param appWidgetManager to forward calls to
     */
    public AppWidgetUpdater(final AppWidgetManager appWidgetManager) {
        this.appWidgetManager = appWidgetManager;
    }

    // Below API 17 the whole widget is updated instead of a partial update
    public void updateWidgetViews(final int appWidgetId, final RemoteViews views) {
        if (Build.VERSION.SDK_INT < 17) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } else {
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }
    }
    
    public void updateWidget(final int appWidgetId, final RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    
    public int[] getWidgetIds(final ComponentName componentName) {
        return appWidgetManager.getAppWidgetIds(componentName);
    }
}
