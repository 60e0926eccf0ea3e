/*
 * Sets the panel GONE before calling its close listener, so the listener sees it already hidden.
 * The listener field is read when the runnable runs.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.view.View;

/**
 * Hides the local stations panel and then tells its close listener, if one is set.
 */
final class HideRunnable implements Runnable {

    private final AllLocalRadioStationsViewImpl view;

    HideRunnable(AllLocalRadioStationsViewImpl view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
        if (view.closeListener != null) {
            view.closeListener.onClose();
        }
    }
}
