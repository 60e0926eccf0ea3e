/*
 * Settings screen for choosing one of three download bitrates and, when a mobile network is
 * available, whether downloads may use it. The tracker is created in onAttach and the settings
 * store is resolved in onCreate, so both exist before onCreateView reads them. Tapping a bitrate
 * row first updates the highlight, then saves the choice and reports it through the tracker. The
 * mobile switch likewise writes straight to settings and reports each change. Every onResume
 * reports a page view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.views.settings.downloadbitrate.DownloadBitrateSettingViewImpl;

public final class DownloadSettingsFragment extends BaseFragment {

  /**
   * Settings store, read to restore the saved bitrate and mobile flag and written on each user
   * change.
   */
  private AppSettings component;
  private DownloadSettingsTracker tracker;

  private DownloadBitrateSettingViewImpl lowQualityView;
  private DownloadBitrateSettingViewImpl mediumQualityView;
  private DownloadBitrateSettingViewImpl highQualityView;
  /**
   * Holds all three rows so that selectView can clear each one before highlighting the chosen row.
   */
  private DownloadBitrateSettingViewImpl[] bitrateViews;

  public static Fragment newInstance() {
    return new DownloadSettingsFragment();
  }

  @Override public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // Created here rather than in onCreateView because onResume and the click listeners both need
    // it.
    tracker = new DownloadSettingsTracker(this);
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    component = SettingsLookup.resolveSettings(getContext());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.download_settings, container, false);

    lowQualityView = (DownloadBitrateSettingViewImpl) view.findViewById(R.id.low_quality);
    mediumQualityView = (DownloadBitrateSettingViewImpl) view.findViewById(R.id.medium_quality);
    highQualityView = (DownloadBitrateSettingViewImpl) view.findViewById(R.id.high_quality);
    // Must be filled before restoreSelection below, because selectView loops over this array.
    bitrateViews = new DownloadBitrateSettingViewImpl[] {lowQualityView, mediumQualityView, highQualityView};

    // Each listener updates the highlight before handle saves and tracks, so the screen shows the
    // choice even before the write finishes.
    lowQualityView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        selectView(lowQualityView);
        handle(DownloadBitrate.LOW_DOWNLOAD);
      }
    });

    mediumQualityView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        selectView(mediumQualityView);
        handle(DownloadBitrate.MEDIUM_DOWNLOAD);
      }
    });

    highQualityView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        selectView(highQualityView);
        handle(DownloadBitrate.HIGH_DOWNLOAD);
      }
    });

    // Highlights the row matching the stored bitrate; a value matching no case leaves every row
    // unhighlighted.
    restoreSelection();

    final SwitchCompat downloadOverMobileSwitch = (SwitchCompat) view.findViewById(R.id.download_over_mobile);
    // The switch and its container are shown and wired only when a mobile network is available;
    // otherwise the container is hidden and the switch gets no listener, so it cannot change the
    // setting.
    if (ConnectivityChecker.isMobileNetworkAvailable(getActivity())) {
      final View downloadOverMobileNetworksContainer = view.findViewById(R.id.download_over_mobile_networks_container);
      downloadOverMobileNetworksContainer.setVisibility(View.VISIBLE);
      // The saved state is applied before the listener is attached, so the initial setChecked call
      // neither writes settings nor sends a tracking event.
      downloadOverMobileSwitch.setChecked(component.isDownloadOnMobileAllowed());
      downloadOverMobileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
          component.setDownloadOnMobileAllowed(isChecked);
          tracker.trackMobileDownloadToggle(isChecked);
        }
      });
    } else {
      view.findViewById(R.id.download_over_mobile_networks_container).setVisibility(View.GONE);
    }

    return view;
  }

  /**
   * Clearing every row, then selecting one, keeps exactly one row highlighted. For example,
   * tapping medium after low deselects low, medium and high, then selects medium.
   */
  private void selectView(final DownloadBitrateSettingViewImpl viewToSelect) {
    for (final DownloadBitrateSettingViewImpl view : bitrateViews) {
      view.deselect();
    }

    viewToSelect.select();
  }

  /**
   * Maps the stored bitrate to its row; it is called once per view creation, after the rows are
   * looked up.
   */
  private void restoreSelection() {
    switch (component.getSettings()) {
      case LOW_DOWNLOAD:
        selectView(lowQualityView);
        break;
      case MEDIUM_DOWNLOAD:
        selectView(mediumQualityView);
        break;
      case HIGH_DOWNLOAD:
        selectView(highQualityView);
        break;
      default:
    }
  }

  /**
   * Saves first, then reports, so analytics only follow a completed settings call.
   */
  private void handle(final DownloadBitrate downloadBitrate) {
    component.setDownloadQuality(downloadBitrate);
    tracker.trackBitrateChange(downloadBitrate);
  }

  @Override public void onResume() {
    super.onResume();
    tracker.trackPageView();
  }
}
