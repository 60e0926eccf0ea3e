/*
 * Click handler bound to one category sort view. The view's sortClickListener field is read at
 * click time, so a listener may be set after this handler exists.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.view.View;

/**
 * Latest item of the category sort menu: it is highlighted and the listener told.
 */
final class SortLatestClickListener implements View.OnClickListener {

    private final CategoriesSortViewImpl view;

    SortLatestClickListener(CategoriesSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The highlight happens first, even when no listener is set.
        view.highlightLatest();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortLatestClicked();
        }
    }
}
