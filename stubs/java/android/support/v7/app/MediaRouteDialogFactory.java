/*
 * Unlike the support library's factory, there is no getDefault instance and no method for the
 * chooser fragment.
 */
package android.support.v7.app;

/**
 * Stand-in for the support library's MediaRouteDialogFactory (mediarouter-v7, not served): makes
 * the dialog that controls the selected route.
 */
public class MediaRouteDialogFactory {

    public MediaRouteDialogFactory() {
    }

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
