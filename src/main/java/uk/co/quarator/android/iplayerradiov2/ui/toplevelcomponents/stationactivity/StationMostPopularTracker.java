/*
 * Reports a station's most-popular page view through StatsReporter. The constructor registers an
 * attach listener that fetches the reporter for the fragment's activity; until that runs,
 * analytics is null and trackPageView does nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class StationMostPopularTracker {

    private StatsReporter analytics;

    public StationMostPopularTracker(final BaseFragment component) {
        component.getActivityCallbacks().addAttachListener(new ActivityCallbacks.ActivityAttachListener() {
            @Override
            public void onAttach(Activity activity) {
                analytics = StatsReporter.getInstance(component.getActivity());
            }
        });
    }

    /**
     * Labels carry the station id as event_master_brand and the fixed page type, and for a station
     * id s the page name is built as radio.s.most_popular.page.
     */
    public void trackPageView(StationId id) {
        if (analytics != null) {
            StringMap statsLabels = new StringMap();
            statsLabels.put("event_master_brand", id.stringValue());
            statsLabels.put("page_type", "most-popular");
            String pageName = String.format("radio.%s.most_popular.page", id.stringValue());
            analytics.trackPage(pageName, statsLabels);
        }
    }
}
