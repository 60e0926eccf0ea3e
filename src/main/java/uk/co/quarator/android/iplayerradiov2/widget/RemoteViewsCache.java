/*
 * Supplies the RemoteViews that every widget view built here starts from. Below API 17 it keeps
 * one RemoteViews per widget id and returns it on each call, so actions set on it earlier stay on
 * the object. From API 17 it builds a fresh one each time, which pairs with the partial updates
 * AppWidgetUpdater makes there.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.os.Build;
import android.widget.RemoteViews;

import java.util.HashSet;
import java.util.WeakHashMap;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class RemoteViewsCache {
    
    private static final String logTag = "uk.co.quarator.android.iplayerradiov2.widget.c";
    /**
     * Keys are boxed Integers; each key object is also held in widgetIds so its entry is kept.
     */
    private static WeakHashMap<Integer, RemoteViews> viewsByWidgetId = new WeakHashMap<Integer, RemoteViews>();
    /**
     * Keys are only ever added here, so each widget id seen below API 17 keeps its RemoteViews for
     * the life of the process.
     */
    private static final HashSet<Integer> widgetIds = new HashSet<Integer>();
    
    // Below API 17 the views of each widget are created once and reused
    public static RemoteViews getRemoteViews(String packageName, int id, int layoutId) {
        RemoteViews widgetViews;
        if (Build.VERSION.SDK_INT < 17) {
            if (!viewsByWidgetId.containsKey(id)) {
                Logger.debug(logTag, "widget " + id + ": creating new RemoteViews");
                widgetViews = createRemoteViews(packageName, layoutId);
                // The same Integer object goes into both collections, so the set holds exactly the
                // key the weak map refers to; the map matches keys by equals, so later lookups
                // with a freshly boxed id still find the entry.
                Integer key = Integer.valueOf(id);
                viewsByWidgetId.put(key, widgetViews);
                widgetIds.add(key);
            } else {
                Logger.debug(logTag, "widget " + id + ": using existing RemoteViews");
                widgetViews = viewsByWidgetId.get(id);
            }
        } else {
            widgetViews = createRemoteViews(packageName, layoutId);
        }
        return widgetViews;
    }
    
    private static RemoteViews createRemoteViews(String packageName, int layoutId) {
        return new RemoteViews(packageName, layoutId);
    }
}
