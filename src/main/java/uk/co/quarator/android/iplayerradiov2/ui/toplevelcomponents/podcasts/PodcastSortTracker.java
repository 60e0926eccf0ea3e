/*
 * Reports podcast sort analytics for one station page. The constructor fixes the page title from
 * the brand id and resolves every label once; trackSortOrder then records a page view carrying the
 * sort stored in app settings, while the three click methods each record a sort-order click with
 * their own criterion.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode.PodcastSortOrder;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class PodcastSortTracker {

    private final AppSettings settings;
    private final String stationPageTitle;
    private final String clickAction;
    private final String sortOrderLabel;
    private final String sortCriteriaKey;
    private final String sortAzLabel;
    private final String latestLabel;
    private final String episodesAvailableLabel;
    private final String defaultLatestLabel;
    private final StatsReporter analytics;
    private String brandId;

    public PodcastSortTracker(final BaseFragment fragment, final String brandId) {
        this.brandId = brandId;
        analytics = StatsReporter.getInstance(fragment.getActivity());
        settings = SettingsLookup.resolveSettings(fragment.getActivity());
        // The brand id is formatted into the page title used by every event this class sends.
        stationPageTitle = fragment.getActivity().getString(R.string.station_podcasts_page,brandId);
        clickAction = "click";
        sortOrderLabel = fragment.getActivity().getString(R.string.sort_order);
        sortCriteriaKey = fragment.getActivity().getString(R.string.sort_order_criteria);
        sortAzLabel = fragment.getActivity().getString(R.string.stat_az);
        episodesAvailableLabel = fragment.getActivity().getString(R.string.stat_episodes_available);
        latestLabel = fragment.getActivity().getString(R.string.stat_latest);
        // A separate label from latestLabel, sent only when settings hold no sort.
        defaultLatestLabel = fragment.getActivity().getString(R.string.stat_default_latest);
    }

    public void trackSortOrder() {
        // Unlike the click events, the page view also carries the brand id under
        // event_master_brand.
        StringMap params = new StringMap("event_master_brand", brandId);
        // With a stored sort each known order maps to its label and any other value leaves the
        // criterion out; with no stored sort the default label is sent, so a settings state with
        // no sort reports defaultLatestLabel rather than latestLabel.
        if(settings.hasPodcastsSort()) {
            PodcastSortOrder sortOrder = settings.getPodcastsSort();
            switch (sortOrder) {
                case LATEST:
                    params.put(sortCriteriaKey, latestLabel);
                    break;
                case AZ:
                    params.put(sortCriteriaKey, sortAzLabel);
                    break;
                case AVAILABLE_EPISODES:
                    params.put(sortCriteriaKey, episodesAvailableLabel);
                    break;
                default:
                    break;
            }
        }else{
            params.put(sortCriteriaKey, defaultLatestLabel);
        }
        analytics.trackPage(stationPageTitle, params);
    }

    public void trackAzSort() {
        HashMap<String, String> params = new HashMap<>();
        params.put(sortCriteriaKey, sortAzLabel);
        // Page title, action and label are the same for all three click methods; only the
        // criterion value differs.
        analytics.trackAction(stationPageTitle, clickAction, sortOrderLabel, params);
    }

    public void trackEpisodesAvailableSort() {
        HashMap<String, String> params = new HashMap<>();
        params.put(sortCriteriaKey, episodesAvailableLabel);
        analytics.trackAction(stationPageTitle, clickAction, sortOrderLabel, params);
    }

    public void trackLatestSort() {
        HashMap<String, String> params = new HashMap<>();
        params.put(sortCriteriaKey, latestLabel);
        analytics.trackAction(stationPageTitle, clickAction, sortOrderLabel, params);
    }
}
