/*
 * Static lookup from a DisplayMetrics density value to a bucket name; the private constructor
 * keeps it from ever being instantiated.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.basefeeds;

import android.util.DisplayMetrics;

/**
 * Names a screen density bucket the way image URLs do ("mdpi", "xhdpi", ...); a density that is
 * not one of the buckets is named as medium.
 */
public final class Densities {

    private Densities() {
    }

    public static String getDensityString(int density) {
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
            return "ldpi";
        case DisplayMetrics.DENSITY_HIGH:
            return "hdpi";
        case DisplayMetrics.DENSITY_XHIGH:
            return "xhdpi";
        case DisplayMetrics.DENSITY_XXHIGH:
            return "xxhdpi";
        // DENSITY_MEDIUM and every value not listed above, such as 280, reach this branch.
        default:
            return "mdpi";
        }
    }
}
