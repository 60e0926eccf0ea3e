/*
 * Adds a new black FrameLayout to the container it is given, with layout params that make it fill
 * the container's width and height.
 */
package uk.co.quarator.smpan.ui.chrome;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.quarator.smpan.ui.playoutwindow.PlayoutWindowView;

/**
 * The playout window itself: a plain black frame filling the container.
 */
public final class PlayoutWindowComponent implements PlayoutWindowView.Component {
    @Override
    public void attach(ViewGroup container) {
        // Each attach builds a fresh frame, so attaching twice leaves two frames in the container.
        FrameLayout window = new FrameLayout(container.getContext());
        window.setBackgroundColor(Color.BLACK);
        container.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
