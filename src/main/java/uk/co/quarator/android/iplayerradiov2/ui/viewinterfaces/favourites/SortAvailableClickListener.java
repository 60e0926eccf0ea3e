/*
 * Click handler bound to one sort view. On each click it reads the view's sortClickListener field
 * directly, and that field may be null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

import android.view.View;

/**
 * Available-episodes item of the favourites sort menu: it is highlighted and the listener told.
 */
final class SortAvailableClickListener implements View.OnClickListener {

    private final FavouritesSortViewImpl view;

    SortAvailableClickListener(FavouritesSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The highlight always happens first, even when no listener is set.
        view.highlightSortAvailable();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortAvailableClicked();
        }
    }
}
