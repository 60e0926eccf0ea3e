package uk.co.quarator.android.iplayerradio.util;

/**
 * Class to make working with bit flags easier
 */
public class BitFlag {
	/**
	 * Set the bit flag identified by some flags bit value in an integer holding 0 or more flags.
	 *
	 * @param flags   the integer holding 0 or more flags
	 * @param flag    the bit to be set in the number
	 * @return the number with the flag bit set
	 */
	public static int set(int flags, int flag) {
		// Any other bits already set in flags are kept.
		return flags | flag;
	}

	/**
	 * Clear the bit flag identified by some flags bit value in an integer holding 0 or more flags.
	 *
	 * @param flags   the integer holding 0 or more flags
	 * @param flag    the bit to be cleared in the number
	 * @return the number with the flag bit cleared
	 */
	public static int clear(int flags, int flag) {
		// Only the bits in flag are cleared.
		return flags & ~flag;
	}

}
