/*
 * Reports page views for the parental guidance setup screen. The page name comes from a string
 * resource read through the owning fragment.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.parentalguidance;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;

public final class SetupPagePresenter {

  private final BaseFragment view;
  private final StatsReporter analytics;

  public SetupPagePresenter(final BaseFragment view) {
    this.view = view;
    analytics = new SearchScheduler(view).getStatsReporter();
  }

  public void sendPageView() {
    analytics.trackPage(getPageName());
  }

  /**
   * Read on each call through the fragment, so it needs the fragment to be attached.
   */
  private String getPageName() {
    return view.getString(R.string.pg_setup_page);
  }
}
