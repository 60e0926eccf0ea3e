/*
 * Sends analytics for the download settings screen, all under the one page name
 * "radio.download_settings.page". It covers three events: page views, bitrate changes sent as a
 * lowercase label with extra data, and mobile download toggles sent as an on or off action.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class DownloadSettingsTracker {

  private final StatsReporter analytics;

  public DownloadSettingsTracker(final BaseFragment view) {
    // The reporter is taken from a SearchScheduler built on the fragment that owns this tracker.
    analytics = new SearchScheduler(view).getStatsReporter();
  }

  public void trackPageView() {
    analytics.trackPage("radio.download_settings.page");
  }

  public void trackBitrateChange(final DownloadBitrate bitrate) {
    // Each of the three constants maps to its lowercase label; for example, HIGH_DOWNLOAD becomes
    // "high".
    String bitrateName = "";
    switch (bitrate) {
      case LOW_DOWNLOAD:
        bitrateName = "low";
        break;
      case MEDIUM_DOWNLOAD:
        bitrateName = "medium";
        break;
      case HIGH_DOWNLOAD:
        bitrateName = "high";
        break;
    }

    // For MEDIUM_DOWNLOAD this sends action "set" on "download-bit-rate" with data
    // download-bit-rate=medium.
    final StringMap data = new StringMap("download-bit-rate", bitrateName);
    analytics.trackAction("radio.download_settings.page", "set", "download-bit-rate", data);
  }

  public void trackMobileDownloadToggle(final boolean isChecked) {
    // true becomes "switch-on" and false becomes "switch-off"; no extra data is attached.
    final String status = isChecked ? "switch-on" : "switch-off";
    analytics.trackAction("radio.download_settings.page", status, "mobile-download");
  }
}
