/*
 * Reports info page analytics through the stats reporter obtained for the host fragment: page
 * views, and clicks on feedback or links, each tagged with the info page name and one label/value
 * pair.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.infopage;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class InfoPageTracker {
	private final StatsReporter tracker;
	private final BaseFragment host;
	public InfoPageTracker(final BaseFragment host) {
		this.host = host;
		tracker = new SearchScheduler(host).getStatsReporter();
	}
	public void trackPageView() {
		tracker.trackPage(pageName());
	}
	public void trackFeedback() {
		StringMap actionName = new StringMap(host.getString(R.string.label_name_feedback_type), host.getString(R.string.label_value_feedback_type_email));
		tracker.trackAction(pageName(), "click", host.getString(R.string.action_name_feedback), actionName);
	}
	public void trackLink(final String url) {
		StringMap actionName = new StringMap(host.getString(R.string.label_name_link_url), url);
		tracker.trackAction(pageName(), "click", host.getString(R.string.action_name_link), actionName);
	}
	/**
	 * Uses the host's resources, so every tracking call needs the host fragment attached to a
	 * context.
	 */
	private String pageName() {
		return host.getString(R.string.info_page);
	}
}
