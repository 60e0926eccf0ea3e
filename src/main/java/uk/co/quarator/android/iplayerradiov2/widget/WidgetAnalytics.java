/*
 * Reports widget events through StatsReporter, each tagged with the station under the
 * event_master_brand key. The events are adding a widget and play and pause taps.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class WidgetAnalytics {
    
    /**
     * Builds a new instance on every call rather than returning a shared one.
     */
    public static WidgetAnalytics getInstance(Context context) {
        return new WidgetAnalytics(context);
    }
    
    private final StatsReporter tracker;
    
    public WidgetAnalytics(Context context) {
        tracker = StatsReporter.getInstance(context);
    }
    
    /**
     * Unlike play and pause, this event does not get the control entry that createEventParams
     * adds.
     */
    public void trackWidgetAdded(String stationName) {
        StringMap eventParams = new StringMap("event_master_brand", stationName);
        tracker.trackAction(null, "add", "widget", eventParams);
    }

    public void trackPause(final String stationName) {
        StringMap eventParamsMap = createEventParams(stationName);
        tracker.trackAction(null, "click", "pause", eventParamsMap);
    }

    public void trackPlay(final String stationName) {
        StringMap eventParamsMap = createEventParams(stationName);
        tracker.trackAction(null, "click", "play", eventParamsMap);
    }

    /**
     * Shared by play and pause, so both events carry control set to widget alongside the station.
     */
    private StringMap createEventParams(final String stationName) {
        StringMap eventParamsMap = new StringMap();
        eventParamsMap.put("control", "widget");
        eventParamsMap.put("event_master_brand", stationName);
        return eventParamsMap;
    }
    
}
