/*
 * Finds the ViewVisibilityListener for a fragment by walking up the parent fragments. At the top
 * it tries the activity, and it returns the no-op NONE rather than null when nothing matches.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

import android.support.v4.app.Fragment;

public final class ListenerFinder {
    public static ViewVisibilityListener findListener(Fragment fragment) {
        if(fragment instanceof ViewVisibilityListener) {
            return (ViewVisibilityListener) fragment;
        }else if(fragment.getParentFragment() != null){
            return findListener(fragment.getParentFragment());
        }
        else if(fragment.getActivity()!=null && fragment.getActivity() instanceof ViewVisibilityListener){
            return (ViewVisibilityListener) fragment.getActivity();
        }

        return ViewVisibilityListener.NONE;
    }
}
