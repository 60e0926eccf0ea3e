/*
 * A click listener for one clip row that calls onClipItemSelected on the given listener. The call
 * carries no arguments, so the listener itself must stand for the clip that was tapped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.clips;

import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipItemSelectedListener;

/**
 * A tap on a clip row tells the listener that the clip was chosen.
 */
final class ClipItemClickListener implements View.OnClickListener {

    private final ClipItemView view;
    private final ClipItemSelectedListener listener;

    ClipItemClickListener(ClipItemView view, ClipItemSelectedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClipItemSelected();
    }
}
