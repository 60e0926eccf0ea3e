/*
 * Gives four named tests built on just two StorageHint checks, so callers can ask each question by
 * its own name. Pairs of methods return the same answer for the same flags.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import uk.co.quarator.android.iplayerradiov2.dataaccess.util.StorageHint;

/**
 * Reads a request's flags, the storage hints of {@link StorageHint}: a request made on the UI
 * thread may only be served from memory, and an off-network request only from the caches, where
 * an expired entry kept for revalidation is still good enough.
 */
public final class ResponseCodes {

	private ResponseCodes() {
	}

	/**
	 * Whether an expired entry kept for revalidation may be returned as it is.
	 */
	public static boolean isCacheable(final int flags) {
		// This is the same test as isOffNetwork, so a request that is kept off the network may
		// take an expired entry.
		return StorageHint.offNetwork(flags);
	}

	/**
	 * Whether the network must not be used.
	 */
	public static boolean isOffNetwork(final int flags) {
		return StorageHint.offNetwork(flags);
	}

	/**
	 * Whether only the memory cache may be used.
	 */
	public static boolean isCacheOnly(final int flags) {
		// This is the same test as isUiThread, so any request flagged as made on the UI thread is
		// limited to memory.
		return StorageHint.uiThread(flags);
	}

	/**
	 * Whether the flags rule out the file cache.
	 */
	public static boolean isUiThread(final int flags) {
		return StorageHint.uiThread(flags);
	}
}
