/*
 * Handles the panel's close button by first setting the panel's updatesPaused flag and then
 * posting its hideRunnable to its handler. The hiding therefore runs later on the handler's
 * thread, after this click returns.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.view.View;

/**
 * Close button of the local stations panel: list updates stop and the panel is hidden.
 */
final class CloseClickListener implements View.OnClickListener {

    private final AllLocalRadioStationsViewImpl view;

    CloseClickListener(AllLocalRadioStationsViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.updatesPaused = true;
        view.handler.post(view.hideRunnable);
    }
}
