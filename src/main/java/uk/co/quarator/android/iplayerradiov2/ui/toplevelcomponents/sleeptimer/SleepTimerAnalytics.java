/*
 * Reports a sleep timer choice as one click action. The page name, action name and parameter key
 * are read from string resources once, in the constructor. The reporter is the StatsReporter
 * instance obtained for the given context.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;

public final class SleepTimerAnalytics {

    private final String pageName;
    private final String actionType;
    private final String setAction;
    private final String optionLabelKey;
    private final StatsReporter tracker;

    /**
     * All resources are resolved here, so trackOptionSelected does not need a Context.
     */
    public SleepTimerAnalytics(Context context) {
        this.pageName = context.getString(R.string.sleep_timer_page_countername);
        this.actionType = "click";
        this.setAction = context.getString(R.string.sleep_timer_set_stat_action_name);
        this.optionLabelKey = context.getString(R.string.sleep_timer_stat_set_option_label_key);
        this.tracker = StatsReporter.getInstance(context);
    }


    public void trackOptionSelected(final String optionLabel) {
        // The map holds a single entry, which maps the option label key to the label the user
        // chose.
        final HashMap<String, String> params = new HashMap<>(1);
        params.put(optionLabelKey, optionLabel);
        tracker.trackAction(pageName, actionType, setAction, params);
    }
}
