/*
 * Adapts the presenter's listener calls to HorizontalScrollingMoreEpisodesView. Item views come
 * from its createItemView, and each bind passes the position and view to notifyItemSelectedView.
 * That runs for every item on each refresh, not only when an item is selected.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.moreepisodes;

import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.VerticalClipsPresenter;

/**
 * Makes the episode items of the horizontal list and hands each one to the view to be filled in.
 */
final class HorizontalPresenterListener implements VerticalClipsPresenter.Listener {

    private final HorizontalScrollingMoreEpisodesView view;

    HorizontalPresenterListener(HorizontalScrollingMoreEpisodesView view) {
        this.view = view;
    }

    @Override
    public View createItemView(ViewGroup parent) {
        return view.createItemView(parent);
    }

    @Override
    public void onBindItemView(int position, View itemView) {
        view.notifyItemSelectedView(position, itemView);
    }
}
