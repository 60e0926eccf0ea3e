/*
 * Reports What's New analytics for a fragment: page views under the what's-new page name, a
 * home-page view, and link clicks as actions with the URL as context data. Names and labels are
 * read from the fragment's string resources on each call, so the fragment must be attached when
 * these methods run.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion;

import android.support.v4.app.Fragment;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class WhatsNewAnalytics {
    private final Fragment fragment;
    private final StatsReporter analytics;

    public WhatsNewAnalytics(Fragment fragment) {
        this.fragment = fragment;
        // The reporter is obtained once at construction and reused by every method.
        analytics = new SearchScheduler(fragment).getStatsReporter();

    }

    public void sendPageView() {
        analytics.trackPage(getPageName());
    }

    public void openHomePage() {
        analytics.trackPage(fragment.getString(R.string.home_page));
    }

    public void trackLink(String url) {
        StringMap contextData = new StringMap(
                fragment.getString(R.string.label_name_link_url), url
        );

        analytics.trackAction(
                getPageName(),
                "click",
                fragment.getString(R.string.action_name_link),
                contextData
        );
    }

    private String getPageName() {
        return fragment.getString(R.string.whats_new_page);
    }
}
