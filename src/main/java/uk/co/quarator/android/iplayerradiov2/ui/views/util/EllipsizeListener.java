/*
 * A single callback that takes the new ellipsized state as a boolean.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

/**
 * Told when a text view starts or stops being ellipsized.
 */
public interface EllipsizeListener {
    void onEllipsizeChanged(boolean ellipsized);
}
