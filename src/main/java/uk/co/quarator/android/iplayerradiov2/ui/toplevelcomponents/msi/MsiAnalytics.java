/*
 * Reports page views and button clicks for the sign-in prompt to the stats reporter, filing every
 * event under one page name that is chosen once at construction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

class MsiAnalytics {

    private final StatsReporter tracker;
    private final String pageName;

    /**
     * For example, with isMsiViaStart true every view and click, including a later dismiss, is
     * logged against "radio.vsi.page".
     */
    public MsiAnalytics(BaseFragment fragment, boolean isMsiViaStart) {
        this.tracker = StatsReporter.getInstance(fragment.getContext());

        // Dismissible prompts are reported under the VSI page
        if (isMsiViaStart) {
            pageName = "radio.vsi.page";
        } else {
            pageName = "radio.msi.page";
        }
    }

    public void trackView() {
        tracker.trackPage(pageName);
    }

    public void trackSignInClick() {
        tracker.trackAction(pageName, "click", "sign-in");
    }

    public void trackRegisterClick() {
        tracker.trackAction(pageName, "click", "register");
    }

    public void trackDismiss(int creditsInUse) {
        // Credits travel as a string, so a dismissal with 3 credits in use sends meta
        // {credits_used: "3"}.
        HashMap<String, String> meta = new HashMap<>();
        meta.put("credits_used", Integer.toString(creditsInUse));

        tracker.trackAction(pageName, "click", "dismiss-vsi", meta);
    }
}
