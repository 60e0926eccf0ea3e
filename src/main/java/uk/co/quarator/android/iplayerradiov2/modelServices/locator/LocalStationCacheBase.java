/*
 * Keeps one StationId with the position and time it was stored, and says whether it can still be
 * reused. hasCachedStationId rejects the entry once more than an hour has passed or getDistance
 * reports more than MAX_DISTANCE. It also rejects it while the stored id is empty, which is the
 * case until setStationId is first called.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

/**
 * <p>A caching layer for a {@link StationId}, valid for a limited time and distance.
 * </p>
 */
public class LocalStationCacheBase {
	
	private static final float MAX_DISTANCE = 1000f;
	private static final long MAX_TIME = 1000 * 60 * 60; // 1 hour
	private StationId stationId = StationId.NULL;
	private float lat;
	private float lon;
	private long time;
	
	public LocalStationCacheBase() {
	}
	
	public void setStationId(StationId stationId, float lat, float lon,
			long time) {
		this.stationId = stationId;
		this.lat = lat;
		this.lon = lon;
		this.time = time;
	}
	
	public void setStationId(StationId stationId, float lat, float lon){
		setStationId(stationId, lat, lon, System.currentTimeMillis());		
	}
	
	/**
	 * The time check runs first, then distance, then emptiness, and currentTime should come from
	 * the same clock as the stored time.
	 */
	public boolean hasCachedStationId(float lat, float lon, long currentTime){
		if ( timeExpired(currentTime) ) return false;
		if ( distanceExpired(lat,lon)) return false;
		
		return (stationId.isEmpty() == false);
	}
	
	public StationId getStationId(){
		return stationId;
	}
	
	private boolean distanceExpired(float lat, float lon){
		return getDistance(this.lat, this.lon, lat,lon) > MAX_DISTANCE;
	}
	
	private boolean timeExpired(long currentTime){
		// Example: an id stored at 0 is still fresh at 3,600,000 ms and has expired at 3,600,001.
		return (currentTime - this.time) > MAX_TIME;
	}
	
	/*
	 * Subclasses supply the distance calculation; this base version always returns 0.
	 */
	protected float getDistance(float lat1, float lon1, float lat2, float lon2) {
		return 0;
	}
}
