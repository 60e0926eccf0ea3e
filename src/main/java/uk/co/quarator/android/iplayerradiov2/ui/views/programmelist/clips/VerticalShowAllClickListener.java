/*
 * Click handler for the show-all button of VerticalScrollingClipsView. selectedListener is read
 * when the button is tapped, so it can be set after wiring, and the tap is dropped while it is
 * null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.clips;

import android.view.View;

/**
 * Show-all button of the vertical clips list; the press is passed on if a listener is set.
 */
final class VerticalShowAllClickListener implements View.OnClickListener {

    private final VerticalScrollingClipsView view;

    VerticalShowAllClickListener(VerticalScrollingClipsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.selectedListener != null) {
            view.selectedListener.onShowAllSelected();
        }
    }
}
