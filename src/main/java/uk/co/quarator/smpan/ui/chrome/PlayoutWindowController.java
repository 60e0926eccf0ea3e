/*
 * Made through create, it keeps the context and the orientation. activate sends that orientation
 * to the hosting activity, and attach hands one container to each component in turn.
 */
package uk.co.quarator.smpan.ui.chrome;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.smpan.ui.playoutwindow.PlayoutWindowView;

/**
 * Puts playout window components into a container, and holds the screen orientation the playout
 * window wants.
 */
public final class PlayoutWindowController {
    private final Context context;
    private final int orientation;

    private PlayoutWindowController(Context context, View playoutWindow, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public static PlayoutWindowController create(Context context, View playoutWindow, int orientation) {
        return new PlayoutWindowController(context, playoutWindow, orientation);
    }

    /**
     * Asks the hosting activity for the orientation, when the controller has one.
     */
    public void activate() {
        // A context that is not an Activity has no requested orientation to set, so in that case
        // activate does nothing.
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    public void attach(ViewGroup container, PlayoutWindowView.Component... components) {
        // Components attach in the order of the array, so in a frame container the later ones draw
        // over the earlier ones. An empty array changes nothing.
        for (PlayoutWindowView.Component component : components) {
            component.attach(container);
        }
    }
}
