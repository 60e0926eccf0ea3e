/*
 * Pool of reusable objects. checkOut moves an idle entry onto the checked-out list, or makes a new
 * one through create when none qualifies. checkIn puts an object back on the idle list with a
 * fresh timestamp. During checkOut, idle entries older than five seconds or rejected by validate
 * are discarded through expire. Every public method synchronizes on the pool.
 */
package co.uk.miraria.downloader.util;

import java.util.LinkedList;

public abstract class ObjectPool<T> {

    private static final long EXPIRATION_TIME = 5000;

    private LinkedList<Entry<T>> locked, unlocked;

    public ObjectPool() {
        locked = new LinkedList<>();
        unlocked = new LinkedList<>();
    }

    protected abstract T create();

    public abstract boolean validate(T o);

    public abstract void expire(T o);

    public synchronized T checkOut() {
        long now = System.currentTimeMillis();
        Entry<T> entry;
        if (unlocked.size() > 0) {
            for (int p = 0 ; p < unlocked.size(); p++) {
                entry = unlocked.get(p);
                // Idle age is measured from the last checkIn. For example, an entry returned 6000
                // ms ago exceeds the 5000 ms limit and is expired rather than handed out.
                if ((now - entry.timestamp) > EXPIRATION_TIME) {
                    unlocked.remove(entry);
                    expire(entry.value);
                    entry = null;
                } else {
                    if (validate(entry.value)) {
                        unlocked.remove(entry);
                        entry.timestamp = now;
                        locked.add(entry);
                        p--;
                        return entry.value;
                    } else {
                        unlocked.remove(entry);
                        p--;
                        expire(entry.value);
                        entry = null;
                    }
                }
            }
        }
        entry = new Entry<>();
        entry.value = create();
        entry.timestamp = now;
        locked.add(entry);
        return entry.value;
    }

    public synchronized int getLockedCount() {
        return locked.size();
    }

    public synchronized int getUnlockedCount() {
        return unlocked.size();
    }

    private Entry<T> removeFromLocked(T o) {
        Entry<T> t;
        for (int p = 0 ; p < locked.size(); p++) {
            t = locked.get(p);
            // Matches by identity hash rather than equals, so an equal but distinct object is not
            // taken for the checked-out one.
            if (System.identityHashCode(o) == System.identityHashCode(t.value)) {
                t = locked.remove(p);
                return t;
            }
        }
        return null;
    }

    /**
     * An object that was never checked out from this pool is still accepted onto the idle list as
     * a new entry.
     */
    public synchronized void checkIn(T o) {
        Entry<T> t = removeFromLocked(o);
        if(t == null) {
            t = new Entry<>();
            t.value = o;
        }
        t.timestamp = System.currentTimeMillis();
        unlocked.add(t);
    }

    private static class Entry<T> {
        public long timestamp;
        public T value;
    }
}
