/*
 * Reports analytics for the local stations page: a page view, plus add and remove actions that are
 * all logged under the same page name with the category "local_station".
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.mylocalstations;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;

class LocalStationsTracker
{
    private StatsReporter analytics;

    public LocalStationsTracker(Activity activity) {
        analytics = StatsReporter.getInstance(activity);
    }

    public void trackPage()
    {
        analytics.trackPage("radio.local_stations.page");
    }

    public void trackAddStation()
    {
        trackAction("add");
    }

    public void trackRemoveStation()
    {
        trackAction("remove");
    }

    /**
     * Add and remove both go through here, so only the action word differs between their reports;
     * nothing is sent when no reporter was obtained.
     */
    private void trackAction(String action)
    {
        if(analytics != null) {
           analytics.trackAction("radio.local_stations.page", action, "local_station");
        }
    }
}
