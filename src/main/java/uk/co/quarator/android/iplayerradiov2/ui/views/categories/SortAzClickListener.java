/*
 * Click handler holding its sort view. It reads the view's sortClickListener field on each click,
 * so a listener set later is used.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.view.View;

/**
 * A-Z item of the category sort menu: it is highlighted and the listener told.
 */
final class SortAzClickListener implements View.OnClickListener {

    private final CategoriesSortViewImpl view;

    SortAzClickListener(CategoriesSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The highlight comes first, whether or not a listener is set.
        view.highlightAz();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortAzClicked();
        }
    }
}
