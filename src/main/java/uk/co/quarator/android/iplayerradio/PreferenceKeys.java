/*
 * Constant string keys naming the tab-state store and its current-tab entry.
 */
package uk.co.quarator.android.iplayerradio;

public class PreferenceKeys {

	public static final String CURRENT_TAB = "currentTab";

	public static final String TAB_STATE_PREFERENCES = "tabState";

}
