/*
 * Hands out one SQLiteStatsCache that all factory instances share. It is created lazily under a
 * lock from the first non-null context passed in, and later contexts are ignored.
 */
package bbc.beacon.android;

import android.content.Context;

class StatsCacheFactory {

	private final static Object LOCK = new Object();
	private static StatsCache CACHE = null;
	
	StatsCache getCache(final Context context) {
		
		if(context == null){
			throw new IllegalArgumentException("context is null!");
		}
		
		synchronized(LOCK){
			if(CACHE == null){
				CACHE = new SQLiteStatsCache(context);
			}
			
			return CACHE;
		}
	}
}
