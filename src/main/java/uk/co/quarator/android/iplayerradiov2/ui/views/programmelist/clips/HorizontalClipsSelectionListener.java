/*
 * Adapts the presenter's listener calls to HorizontalScrollingClipsView. Item views come from
 * createClipView, and each bind passes the position and view to notifyClipSelected.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.clips;

import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.VerticalClipsPresenter;

/**
 * Makes the clip items of the horizontal list and hands each one to the view to be filled in.
 */
final class HorizontalClipsSelectionListener implements VerticalClipsPresenter.Listener {

    private final HorizontalScrollingClipsView view;

    HorizontalClipsSelectionListener(HorizontalScrollingClipsView view) {
        this.view = view;
    }

    @Override
    public View createItemView(ViewGroup parent) {
        return view.createClipView(parent);
    }

    @Override
    public void onBindItemView(int position, View itemView) {
        // The cast assumes every item view came from createClipView and is a ClipItemView; any
        // other view throws ClassCastException.
        view.notifyClipSelected(position, (ClipItemView) itemView);
    }
}
