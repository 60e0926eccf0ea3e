package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

/**
 * Bit flags meant to be combined with OR, for example UI_THREAD | OFF_NETWORK = 3.
 */
public class StorageHint {
	/**
	 * The provider is being called on the UI thread
	 */
	public static final int UI_THREAD = 1;
	
	/**
	 * Don't use the network, just check the cache/storage
	 */
	public static final int OFF_NETWORK = 1 << 1;
	
	/**
	 * Flag value 4.
	 */
	public static final int SKIP_HTTP_STATUS_CHECK = 1 << 2;
	
	private StorageHint() {
	}
	
	public static boolean uiThread(final int hints) {
		return (hints & UI_THREAD) != 0;
	}

	public static boolean offNetwork(final int hints) {
		return (hints & OFF_NETWORK) != 0;
	}

	public static boolean skipHttpStatusCheck(final int hints) {
		return (hints & SKIP_HTTP_STATUS_CHECK) != 0;
	}
}
