/*
 * Sends sort-order analytics for the favourites page to the shared StatsReporter, under a page
 * name read from a string resource at construction. Each of the three criteria has two methods: a
 * click method that records a "click" action on "sort-order", and a plain method that records a
 * page view. Both methods of a pair carry the same one-entry map from sortOrderParams.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.favourites;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

/**
 * Analytics for sort order events on the favourites page.
 */
final class FavouritesAnalytics {

    private final StatsReporter analytics;
    private final String pageName;

    /**
     * The fragment must be attached, since its activity supplies both the reporter and the page
     * name.
     */
    FavouritesAnalytics(BaseFragment context) {
        Context fragmentContext = context.getActivity();
        this.analytics = StatsReporter.getInstance(fragmentContext);
        this.pageName = fragmentContext.getString(R.string.favourites_page);
    }
    
    void trackSortAtoZClick() {
        analytics.trackAction(pageName, "click", "sort-order", sortOrderParams("atoz"));
    }

    void trackSortDateAddedClick() {
        analytics.trackAction(pageName, "click", "sort-order", sortOrderParams("default-date-added"));
    }

    void trackSortExpiryClick() {
        analytics.trackAction(pageName, "click", "sort-order", sortOrderParams("expiry"));
    }

    void trackSortAtoZ() {
        analytics.trackPage(pageName, sortOrderParams("atoz"));
    }

    void trackSortDateAdded() {
        analytics.trackPage(pageName, sortOrderParams("default-date-added"));
    }

    void trackSortExpiry() {
        analytics.trackPage(pageName, sortOrderParams("expiry"));
    }

    /**
     * Capacity 1 matches the single sort_order_criteria entry, and a new map is built for every
     * event.
     */
    private HashMap<String, String> sortOrderParams(final String sortOrder) {
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put("sort_order_criteria", sortOrder);

        return map;
    }
}
