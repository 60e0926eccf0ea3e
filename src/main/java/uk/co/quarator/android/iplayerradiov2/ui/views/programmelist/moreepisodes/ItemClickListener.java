/*
 * A click listener for one episode row that calls onClipItemSelected on the given listener. The
 * call has no arguments, so the listener itself must stand for the episode that was tapped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.moreepisodes;

import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipItemSelectedListener;

/**
 * A tap on an episode row tells the listener that the episode was chosen.
 */
final class ItemClickListener implements View.OnClickListener {

    private final MoreEpisodesItemView view;
    private final ClipItemSelectedListener listener;

    ItemClickListener(MoreEpisodesItemView view, ClipItemSelectedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClipItemSelected();
    }
}
