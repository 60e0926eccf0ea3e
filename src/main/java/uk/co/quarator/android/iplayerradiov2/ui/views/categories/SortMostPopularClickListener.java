/*
 * Click handler bound to one category sort view. The view's sortClickListener field is read on
 * each click, so a later or replaced listener still receives the choice.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.view.View;

/**
 * Most popular item of the category sort menu: it is highlighted and the listener told.
 */
final class SortMostPopularClickListener implements View.OnClickListener {

    private final CategoriesSortViewImpl view;

    SortMostPopularClickListener(CategoriesSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The highlight happens first, even when no listener is set.
        view.highlightMostPopular();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortMostPopularClicked();
        }
    }
}
