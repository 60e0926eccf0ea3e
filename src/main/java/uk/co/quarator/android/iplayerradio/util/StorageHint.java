/*
 * Defines bit flags for storage hints that callers OR together into one int, with a static test
 * for each bit.
 */
package uk.co.quarator.android.iplayerradio.util;

public class StorageHint {
	
	/**
	 * Each flag is a distinct power of two: 1, 2 and 4.
	 */
	public static final int UI_THREAD = 1 << 0;
	public static final int OFF_NETWORK = 1 << 1;
	public static final int SKIP_HTTP_STATUS_CHECK = 1 << 2;

	private StorageHint() {
	}

	public static boolean uiThread(int hints) {
		return (hints & UI_THREAD) != 0;
	}

	public static boolean offNetwork(int hints) {
		return (hints & OFF_NETWORK) != 0;
	}
	
	public static boolean skipHttpStatusCheck(int hints) {
		return (hints & SKIP_HTTP_STATUS_CHECK) != 0;
	}

}
