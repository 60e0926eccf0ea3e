/*
 * Click handler for the show-all button of HorizontalScrollingMoreEpisodesView. It reads the
 * view's selectedListener at click time and does nothing while that is null, so the listener can
 * be set after the button is wired.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.moreepisodes;

import android.view.View;

/**
 * Show-all button of the horizontal more-episodes list; the press is passed on if a listener is set.
 */
final class HorizontalShowAllClickListener implements View.OnClickListener {

    private final HorizontalScrollingMoreEpisodesView view;

    HorizontalShowAllClickListener(HorizontalScrollingMoreEpisodesView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.selectedListener != null) {
            view.selectedListener.onShowAllSelected();
        }
    }
}
