/*
 * Click handler bound to one sort view. On every click it reads the view's sortClickListener
 * field, so a listener set later is still used.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

import android.view.View;

/**
 * A-Z item of the favourites sort menu: it is highlighted and the listener told.
 */
final class SortAzClickListener implements View.OnClickListener {

    private final FavouritesSortViewImpl view;

    SortAzClickListener(FavouritesSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The highlight happens before, and regardless of, the listener check.
        view.highlightSortAz();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortAzClicked();
        }
    }
}
