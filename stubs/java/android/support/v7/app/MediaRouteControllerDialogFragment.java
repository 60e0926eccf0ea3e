/*
 * An empty DialogFragment: unlike the support library's, its dialog holds no route controls.
 */
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

/**
 * Stand-in for the support library's MediaRouteControllerDialogFragment (mediarouter-v7, not
 * served): the dialog fragment that controls the selected route.
 */
public class MediaRouteControllerDialogFragment extends DialogFragment {

    public MediaRouteControllerDialogFragment() {
    }
}
