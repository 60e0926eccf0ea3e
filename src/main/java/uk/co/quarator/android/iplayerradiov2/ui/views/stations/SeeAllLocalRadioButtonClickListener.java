/*
 * Handles the see-all button by calling clearMessage on the progress view and then reload on the
 * Reloadable given at construction, in that order. The listener must not be null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Reloadable;

/**
 * See-all button of the local station banner: the banner animates out and the listener is asked
 * for all local stations.
 */
final class SeeAllLocalRadioButtonClickListener implements View.OnClickListener {

    private final LocalStationProgressView view;
    private final Reloadable listener;

    SeeAllLocalRadioButtonClickListener(LocalStationProgressView view, Reloadable listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        view.clearMessage();
        listener.reload();
    }
}
