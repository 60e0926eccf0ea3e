/*
 * A LocalStationCheckListener whose onStationChecked ignores both the position and the new state.
 * A toggle reported to it goes no further.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.mylocalstations;

import uk.co.quarator.android.iplayerradiov2.ui.e.settings.localstations.LocalStationsView;

/**
 * Check listener used until one is set: the change stays in the list and is reported nowhere.
 */
final class DefaultLocalStationCheckListener implements LocalStationsView.LocalStationCheckListener {

    private final MyLocalStationsSettingsViewImpl view;

    DefaultLocalStationCheckListener(MyLocalStationsSettingsViewImpl view) {
        this.view = view;
    }

    @Override
    public void onStationChecked(int position, boolean isEnabled) {
    }
}
