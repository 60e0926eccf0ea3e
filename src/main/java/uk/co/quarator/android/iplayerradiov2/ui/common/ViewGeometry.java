/*
 * Computes the centre of a view in window coordinates.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

import android.graphics.Point;
import android.view.View;

public final class ViewGeometry {

    public static Point centerInWindow(final View view, Point target) {

        int[] location = new int[2];

        // Reuses the caller's Point when one is given; otherwise it creates a new Point and
        // returns that.
        if (target == null) {
            target = new Point();
        }

        view.getLocationInWindow(location);
        // Uses integer halves: a view at x 10 with width 5 centres at 12.
        target.x = location[0] + view.getWidth() / 2;
        target.y = location[1] + view.getHeight() / 2;

        return target;
    }

}
