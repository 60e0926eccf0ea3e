/*
 * Click handler bound to one podcasts sort view. The view's sortClickListener field is read on
 * every click, so a listener set later still receives it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.view.View;

/**
 * Latest item of the podcasts sort menu: it is highlighted and the listener told.
 */
final class SortLatestClickListener implements View.OnClickListener {

    private final PodcastsSortViewImpl view;

    SortLatestClickListener(PodcastsSortViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The selection is shown first, even when no listener is set.
        view.selectLatestSort();
        if (view.sortClickListener != null) {
            view.sortClickListener.onSortLatestClicked();
        }
    }
}
