/*
 * Click handler for the show-all button of VerticalScrollingMoreEpisodesView. selectedListener is
 * read when the button is tapped, and the tap is dropped while it is null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.moreepisodes;

import android.view.View;

/**
 * Show-all button of the vertical more-episodes list; the press is passed on if a listener is set.
 */
final class VerticalShowAllClickListener implements View.OnClickListener {

    private final VerticalScrollingMoreEpisodesView view;

    VerticalShowAllClickListener(VerticalScrollingMoreEpisodesView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.selectedListener != null) {
            view.selectedListener.onShowAllSelected();
        }
    }
}
