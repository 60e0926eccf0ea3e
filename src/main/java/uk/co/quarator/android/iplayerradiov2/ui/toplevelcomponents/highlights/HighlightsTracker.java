/*
 * Reports analytics for the highlights screens through the StatsReporter of the fragment's
 * activity. The constructor resolves the reporter and the featured page name once, and each track
 * method then sends either a page view or a click action.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class HighlightsTracker {

    private final BaseFragment fragment;
    private final StatsReporter tracker;
    private final String pageName;

    /**
     * The fragment must already be attached, because getActivity() is used twice here and a
     * detached fragment would give null.
     */
    public HighlightsTracker(BaseFragment fragment) {
        this.fragment = fragment;
        this.tracker = StatsReporter.getInstance(this.fragment.getActivity());
        this.pageName = this.fragment.getActivity().getString(R.string.featured_highlights_page);
    }

    public void trackLinkClick(String url) {
        String eventActionName = fragment.getString(R.string.action_name_link);
        String eventData = fragment.getString(R.string.label_name_link_url);
        StringMap dataMap = new StringMap(eventData, url);
        // The click is filed under the featured page name with the literal category "click", and
        // the URL is stored under the label key from resources.
        tracker.trackAction(pageName, "click", eventActionName, dataMap);
    }

    public void trackPageView() {
        tracker.trackPage(pageName);
    }

    public void trackPodcastsPage() {
        final String podcastsPageName = this.fragment.getActivity().getString(R.string.podcast_highlights_page);
        tracker.trackPage(podcastsPageName);
    }

    public void trackMostPopularPage() {
        StringMap data = new StringMap("page_type", "most-popular");
        // Unlike the other page names, this page name and its page_type value are hard-coded
        // strings rather than resources.
        tracker.trackPage("radio.highlights.most_popular.page", data);
    }
}
