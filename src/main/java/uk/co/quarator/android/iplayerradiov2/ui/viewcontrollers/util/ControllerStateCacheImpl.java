/*
 * Keeps controller states in memory and hands out a parcelable CacheKey for each, so only the key
 * has to travel through a Parcel; take later returns the state for that key.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class ControllerStateCacheImpl {


    private final Map<Long, Object> states = new HashMap<Long, Object>();
    /**
     * Static, so keys count up from zero across every instance, not per cache.
     */
    private static long nextKey;

    public CacheKey store(Object state) {
        long key = allocateKey();
        states.put(key, state);
        CacheKey cacheKey = new CacheKey();
        cacheKey.value = key;
        return cacheKey;
    }

    /**
     * Removes as it returns, so a second take with the same key gives null.
     */
    public Object take(CacheKey key) {
        return states.remove(key.value);
    }

    private synchronized long allocateKey() {
        return nextKey++;
    }

    public void clear() {
        states.clear();
    }

    public static class CacheKey implements Parcelable {

        Long value;

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel parcel, int i) {
            // The key goes into the Parcel as one long, and createFromParcel reads it back the
            // same way.
            parcel.writeLong(value);
        }

        public static final Creator<CacheKey> CREATOR = new Creator<CacheKey>() {
            public CacheKey createFromParcel(Parcel parcel) {
                CacheKey key = new CacheKey();
                key.value = parcel.readLong();
                return key;
            }

            public CacheKey[] newArray(int i) {
                return new CacheKey[i];
            }
        };

    }
}
