/*
 * Click handler bound to one podcasts sort view. It reads the view's sortClickListener field on
 * every click, so a listener set afterwards is still used.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.view.View;

/**
 * Available-episodes item of the podcasts sort menu: it is highlighted and the listener told.
 */
final class SortAvailableClickListener implements View.OnClickListener {

    private final PodcastsSortViewImpl view;

    SortAvailableClickListener(PodcastsSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The selection is shown first, even when no listener is set.
        view.selectAvailableSort();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortAvailableClicked();
        }
    }
}
