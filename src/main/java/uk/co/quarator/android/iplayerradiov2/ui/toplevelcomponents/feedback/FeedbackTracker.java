/*
 * Reports analytics for the feedback screen through a StatsReporter taken from a SearchScheduler
 * built around the fragment. It sends a page view, a click action for email feedback labelled with
 * the feedback type, and a page exit that restores the reporter's page by the stored stats id.
 * Page names and labels are read from the fragment's string resources, so every call needs the
 * fragment attached.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.feedback;

import android.support.v4.app.Fragment;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;

public final class FeedbackTracker {

    @SuppressWarnings("unused")
    private static final String TAG = "b";

    private final Fragment fragment;
    private long statsId;
    private final StatsReporter statsTracker;

    public FeedbackTracker(Fragment fragment, long statsId) {
        this.fragment = fragment;
        this.statsId = statsId;
        statsTracker = new SearchScheduler(fragment).getStatsReporter();
    }

    public void trackPageView() {
        statsTracker.trackPage(getPageName());
    }

    public void trackEmailFeedback() {
        String name = fragment.getString(R.string.label_name_feedback_type);
        String value = fragment.getString(R.string.label_value_feedback_type_email);
        StringMap labels = new StringMap(name, value);
        // Sent as a click action on the feedback page, carrying one name–value label pair.
        statsTracker.trackAction(getPageName(), "click", fragment.getString(R.string.action_name_feedback), labels);
    }

    private String getPageName() {
        return fragment.getString(R.string.feedback_page);
    }

    public void trackPageExit() {
        statsTracker.restorePage(statsId);
    }
}
