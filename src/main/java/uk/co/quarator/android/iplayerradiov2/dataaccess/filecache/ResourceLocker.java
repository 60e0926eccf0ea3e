/*
 * Hands out one single-permit semaphore per integer key, so callers with the same key run one at a
 * time while other keys proceed. Handles are reference counted and leave the map when the last
 * holder or waiter releases, and every getLock must be paired with a releaseLock.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.filecache;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class ResourceLocker {

	private static final String TAG = ResourceLocker.class.getCanonicalName();
	private final HashMap<Integer, LockHandleImpl> mLocks = new HashMap<Integer, LockHandleImpl>();

	public ResourceLocker() {
	}
	
	public LockHandle getLock(int key) {
		final LockHandleImpl lockHandle;
		synchronized (mLocks ) {
			lockHandle = getLockHandle(key);
			// The count rises under the map lock before blocking, so a waiter keeps the entry
			// alive and later callers share the same semaphore instead of making a new one.
			lockHandle.acquireCount++;
		}
		try {
			lockHandle.lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			lockHandle.lock.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		return lockHandle;
	}
	
	private LockHandleImpl getLockHandle(int key) {
		LockHandleImpl lock = mLocks.get(key);
		if (lock == null) {
			lock = createNewLockHandle(key);
		}
		return lock;
	}

	private LockHandleImpl createNewLockHandle(int key) {
		final LockHandleImpl ret = new LockHandleImpl();
		ret.key = key;
		mLocks.put(key, ret);
		return ret;
	}

	public void releaseLock(LockHandle lock) {
		final LockHandleImpl lh = (LockHandleImpl) lock;
		synchronized (mLocks ) {
			lh.lock.release();
			lh.acquireCount--;
			// At zero, no thread holds or waits on this key, so the entry can be discarded.
			if (lh.acquireCount==0) {
				mLocks.remove(lh.key);
			}
		}
	}
	
	public interface LockHandle {
	}
	
	private class LockHandleImpl implements LockHandle {
		public int key;
		/**
		 * Number of threads holding or waiting on this key.
		 */
		public int acquireCount = 0;
		public Semaphore lock = new Semaphore(1); 
	}
}
