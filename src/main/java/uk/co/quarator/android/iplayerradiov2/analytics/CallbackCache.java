/*
 * Holds up to 30 PageView callbacks in a least-recently-used cache under keys handed out by store
 * from a counter starting at 5000; get on an evicted or unknown key yields
 * StatsReporter.PageView.EMPTY through create instead of null.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import android.support.v4.util.LruCache;

public final class CallbackCache {
    LruCache<Long, StatsReporter.PageView> entries = new LruCache<Long, StatsReporter.PageView>(30) {
        @Override
        protected StatsReporter.PageView create(final Long key) {
            return emptyPageView(key);
        }

        protected StatsReporter.PageView emptyPageView(final Long key) {
            return StatsReporter.PageView.EMPTY;
        }
    };
    private static long nextId = 5000;

    public long store(StatsReporter.PageView callback) {
        long key = nextKey();
        entries.put(key, callback);
        return key;
    }

    public StatsReporter.PageView get(long key) {
        return entries.get(key);
    }

    private synchronized long nextKey() {
        long id0 = nextId;
        nextId += 1;
        return id0;
    }
}
