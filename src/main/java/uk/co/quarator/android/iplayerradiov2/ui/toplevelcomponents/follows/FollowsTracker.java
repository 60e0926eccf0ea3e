/*
 * Sends analytics about the order of followed favourites. The constructor reads every label string
 * once, so it needs the fragment attached to an activity. Sort choices the user makes go out as
 * click actions with no page name. The current order, read from AppSettings, goes out as a page
 * view of the follows page.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.follows;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.EpisodeSortOrder;

final class FollowsTracker {

    private final BaseFragment fragment;
    private final StatsReporter statsTracker;
    private final AppSettings preferences;
    private final String pageName;
    private final String clickAction;
    private final String sortOrderKey;
    private final String sortCriteriaKey;
    private final String sortAzLabel;
    private final String sortLatestLabel;
    private final String sortDefaultLabel;

    FollowsTracker(BaseFragment fragment) {
        this.fragment = fragment;
        statsTracker = StatsReporter.getInstance(this.fragment.getActivity());
        preferences = SettingsLookup.resolveSettings(this.fragment.getActivity());
        pageName = this.fragment.getActivity().getString(R.string.follows_page);
        // This is the only literal here; every other key and label comes from string resources.
        clickAction = "click";
        sortOrderKey = this.fragment.getActivity().getString(R.string.sort_order);
        sortCriteriaKey = this.fragment.getActivity().getString(R.string.sort_order_criteria);
        sortAzLabel = this.fragment.getActivity().getString(R.string.stat_az);
        sortLatestLabel = this.fragment.getActivity().getString(R.string.stat_latest);
        sortDefaultLabel = this.fragment.getActivity().getString(R.string.stat_default_latest);
    }

    /**
     * Each sort report builds a new single-entry map keyed by the sort-criteria name.
     */
    void trackSortAZ() {
        HashMap<String, String> labels = new HashMap<>();
        labels.put(sortCriteriaKey, sortAzLabel);
        statsTracker.trackAction(null, clickAction, sortOrderKey, labels);
    }

    void trackSortLatest() {
        HashMap<String, String> labels = new HashMap<>();
        labels.put(sortCriteriaKey, sortLatestLabel);
        statsTracker.trackAction(null, clickAction, sortOrderKey, labels);
    }

    public void trackSortOrder() {
        HashMap<String, String> labels = new HashMap<>();
        // Three cases: no stored order gives the default-latest label, A_TO_Z gives the A–Z label,
        // and any other stored order is reported as latest.
        if (preferences.hasFavouritesSort()) {
            if (preferences.getFavouritesSort() == EpisodeSortOrder.A_TO_Z) {
                labels.put(sortCriteriaKey, sortAzLabel);
            } else {
                labels.put(sortCriteriaKey, sortLatestLabel);
            }
        } else {
            labels.put(sortCriteriaKey, sortDefaultLabel);
        }
        // Unlike the two sort reports, this one sends a page view carrying the labels, not an
        // action.
        statsTracker.trackPage(pageName, labels);
    }
}
