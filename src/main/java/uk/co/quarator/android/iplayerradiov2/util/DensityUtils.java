/*
 * Maps a screen density to one of the standard DisplayMetrics buckets.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.util.DisplayMetrics;

public final class DensityUtils {
	
	/**
	 * Returns the density itself if it is one of the standard buckets 120, 160, 320 or 480,
	 * otherwise 240.
	 * @param density the requested density
	 * @return the density bucket
	 */
	public static int nearestDensityBucket(int density) {
		// Each case returns the constant equal to its own value, so only unlisted densities
		// change, and all of them become DENSITY_HIGH.
		switch(density) {
		case 120: return DisplayMetrics.DENSITY_LOW;
		case 160: return DisplayMetrics.DENSITY_MEDIUM;
		case 240: return DisplayMetrics.DENSITY_HIGH;
		case 320: return DisplayMetrics.DENSITY_XHIGH;
		case 480: return DisplayMetrics.DENSITY_XXHIGH;
		default: return DisplayMetrics.DENSITY_HIGH;
		}
	}
}
