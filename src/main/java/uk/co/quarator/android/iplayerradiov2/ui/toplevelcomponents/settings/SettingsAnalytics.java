/*
 * Reports settings analytics through StatsReporter: page views and opt-in or opt-out of sharing
 * statistics. Every page name and label is read from the fragment's resources at call time, so the
 * fragment must still be attached.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class SettingsAnalytics {

    private final StatsReporter tracker;
    private final BaseFragment fragment;

    public SettingsAnalytics(BaseFragment fragment) {
        this.fragment = fragment;
        // getActivity is read here, so the object has to be built after the fragment is attached.
        this.tracker = StatsReporter.getInstance(fragment.getActivity());
    }

    public void trackPageView() {
        tracker.trackPage(getPageName());
    }

    private String getPageName() {
        return fragment.getString(R.string.settings_page);
    }

    public void trackOptInChange(boolean aIsChecked) {
        // Checked maps to opt_in and unchecked to opt_out. The action name is share_stats either
        // way.
        int actionType = aIsChecked ? R.string.action_type_opt_in : R.string.action_type_opt_out;
        String action = fragment.getString(actionType);
        tracker.trackAction(getPageName(), action, fragment.getString(R.string.action_name_share_stats));
    }
}
