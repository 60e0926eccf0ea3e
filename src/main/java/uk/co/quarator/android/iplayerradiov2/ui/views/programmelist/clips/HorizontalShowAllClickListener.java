/*
 * Click handler for the show-all button of HorizontalScrollingClipsView. It reads the view's
 * selectedListener at click time, so a listener set later is used, and it does nothing while none
 * is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.clips;

import android.view.View;

/**
 * Show-all button of the horizontal clips list; the press is passed on if a listener is set.
 */
final class HorizontalShowAllClickListener implements View.OnClickListener {

    private final HorizontalScrollingClipsView view;

    HorizontalShowAllClickListener(HorizontalScrollingClipsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.selectedListener != null) {
            view.selectedListener.onShowAllSelected();
        }
    }
}
