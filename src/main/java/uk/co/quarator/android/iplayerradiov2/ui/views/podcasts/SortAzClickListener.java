/*
 * Click handler bound to one podcasts sort view. The view's sortClickListener field is read at
 * click time.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.view.View;

/**
 * A-Z item of the podcasts sort menu: it is highlighted and the listener told.
 */
final class SortAzClickListener implements View.OnClickListener {

    private final PodcastsSortViewImpl view;

    SortAzClickListener(PodcastsSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The selection is shown first, even when no listener is set.
        view.selectAzSort();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortAzClicked();
        }
    }
}
