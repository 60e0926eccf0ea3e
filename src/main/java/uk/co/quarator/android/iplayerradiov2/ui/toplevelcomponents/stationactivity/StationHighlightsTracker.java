/*
 * Sends station highlights analytics. The page title is formatted once in the constructor from the
 * station id. trackPageView reports that title, and trackLinkClick reports a click action on the
 * same page with the link URL as its only context value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class StationHighlightsTracker {
    private final BaseFragment fragment;
    private final StatsReporter analytics;
    private final String pageTitle;

    public StationHighlightsTracker(String stationId, BaseFragment fragment) {
        analytics = StatsReporter.getInstance(fragment.getActivity());
        this.pageTitle = fragment.getString(R.string.station_highlights_page, stationId);
        this.fragment = fragment;
    }

    public void trackPageView() {
        analytics.trackPage(pageTitle);
    }


    public void trackLinkClick(String linkUrl) {
        final String action = fragment.getString(R.string.action_name_link);
        final String labelName = fragment.getString(R.string.label_name_link_url);
        // The context map holds a single entry: the link_url label name mapped to linkUrl.
        StringMap context = new StringMap(labelName, linkUrl);
        analytics.trackAction(pageTitle, "click", action, context);
    }

}
