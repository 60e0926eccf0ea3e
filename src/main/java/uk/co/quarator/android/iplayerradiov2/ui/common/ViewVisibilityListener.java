package uk.co.quarator.android.iplayerradiov2.ui.common;

import android.view.View;

/**
 * View Visibility Listener
 */
public interface ViewVisibilityListener {

    /**
     * Listener that ignores all visibility changes
     */
    public static final ViewVisibilityListener NONE = new ViewVisibilityListener() {
        @Override
        public void onViewShown(View viewThatReportedIt) {
        }

        @Override
        public void onViewHidden(View viewThatReportedIt) {
        }
    };

    /**
     * @param viewThatReportedIt View that reported the change
     */
    void onViewShown(View viewThatReportedIt);

    /**
     * @param viewThatReportedIt View that reported the change
     */
    void onViewHidden(View viewThatReportedIt);

}
