/*
 * Declares only Component, a piece that adds its views to the container it is given.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.view.ViewGroup;

/**
 * The view the player's output is shown in, made of components attached to a container.
 */
public interface PlayoutWindowView {

    interface Component {
        void attach(ViewGroup container);
    }
}
