package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * A set of locks identified by arbitrary integer keys.  Allows an operation to be synchronized to
 * a particular key.
 * <p>
 * Obtain a lock handle for a particular key value and hold on to that handle until the operation
 * is complete.  Locking a given key using one thread will cause any other thread that attempts to
 * lock the same key to block until the lock is released.
 * <p>
 * However, multiple threads can lock different keys without blocking.
 */
public final class KeyedLocks {
	/** Common tag used for logging messages. */

	private final static String TAG = KeyedLocks.class.getCanonicalName();
	
	/**
	 * An object representing the acquisition of a lock.  Handed back to the caller and used by the caller to release
     * the lock for that key.
     */
	public interface LockHandle {
	};

	/***
	 * A lock entry for a particular key.  Instances are persistent until there are no requests
	 * for said key, at which point it is removed from the index.
	 */
	private class LockEntry implements LockHandle {
		public int key;
		public Semaphore semaphore;
		public int refCount;
		
		public LockEntry() {
			this.refCount = 0;
			this.semaphore = new Semaphore(1);
		}
	}
	
	/** Index of locks, keyed by integer id. */
	private final Map<Integer, LockEntry> locks;
	
	/**
	 * Construct a new instance.
	 */
	public KeyedLocks() {
		locks = new HashMap<Integer, LockEntry>();
	}
	
	/**
	 * Acquire a lock associated with a given key.  If there is an existing lock with that key,
     * this call will block until it is released.  Otherwise, this will return an opaque handle
     * used to release the lock.
	 * 
	 * @param key Lock key.
	 * @return Handle used to release the lock.
	 */
    public LockHandle acquire(int key) {
        LockEntry lock;
        synchronized (locks) {
            lock = lookup(key);
            
            // Increment the reference count.
            ++lock.refCount;
        }
 
        try {
            // Acquire the given lock.
            lock.semaphore.acquire();
        } catch (InterruptedException e) {
            // On interrupt the semaphore is not yet held, so wait for it without interruption and
            // restore the interrupt status for the caller.
            e.printStackTrace();
            lock.semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        
        return lock;
    }
    
    /**
     * Look up a keyed lock entry.  If there is no entry for the given key, create one and add
     * it to the index.
     * 
     * Note this method is called from acquire() and only with the index lock already held.
     * 
     * @param key Lock key.
     * @return LockEntry matching key, creates a new one if necessary.
     */
    private LockEntry lookup(int key) {
        LockEntry lock = locks.get(key);
		// Must run with the index lock held, or two threads could each create a separate entry for
		// the same key.
		return lock == null ? create(key) : lock;
	}
	
    /**
     * Create a new lock entry instance.
     * 
     * @param key Key for this lock.
     * @return a newly instantiated LockEntry.
     */
	private LockEntry create(int key) {
        LockEntry newlock = new LockEntry();
        newlock.key = key;
        locks.put(key, newlock);
        return newlock;
    }

	/**
	 * Release a lock that was acquired using {@link #acquire(int)}.
	 * @param handle LockHandle for an acquired lock.  Must match one returned by {@code acquire(int)}.
	 */
    public void release(LockHandle handle) {
        LockEntry lock = (LockEntry)handle;
        
        synchronized (locks) {
            // Release the given lock.
            lock.semaphore.release();
            
            // Decrement the reference count.
            --lock.refCount;
            
            // If there are no more refs, remove the entry from the index.
            if (lock.refCount == 0) {
                // Removing at zero keeps the map from growing with every key ever used; the next
                // acquire creates a fresh entry.
                locks.remove(lock.key);
            }
        }
    }
}
