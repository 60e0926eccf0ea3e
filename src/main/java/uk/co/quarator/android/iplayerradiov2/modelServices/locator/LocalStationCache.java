/*
 * Supplies the distance function the base cache uses, through Android's Location.distanceBetween.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

import android.location.Location;

/**
 * The local station cache used by the locator service: distances are measured on the earth's
 * surface, in metres.
 */
public final class LocalStationCache extends LocalStationCacheBase {

	@Override
	protected float getDistance(float lat1, float lon1, float lat2, float lon2) {
		// distanceBetween writes into the array it is given, and index 0 holds the distance.
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
}
