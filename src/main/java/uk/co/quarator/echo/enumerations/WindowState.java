package uk.co.quarator.echo.enumerations;

/**
 * Enum listing the possible viewing states for a player.
 * 
 *
 */
public enum WindowState {

	/**
	 * The player is in its normal state.
	 */
	NORMAL("normal", "norm"),

	/**
	 * The player is in full screen mode
	 */
	FULL("full", "full"),

	/**
	 * The player is in a minimised window.
	 */
	MINIMISED("minimised", "min"),

	/**
	 * The player is maximised, but not in fullscreen mode.
	 */
	MAXIMISED("maximised", "max"),

	/**
	 * The player has been resized
	 */
	RESIZED("resized", "norm");

	private final String stringValue;

	/**
	 * A second reporting value, separate from the Echo string returned by toString().
	 */
	private final String csValue;

	/**
	 * Constructor taking the reported values for the current state.
	 * 
	 * @param echoString
	 *            The Echo category value to be returned for the state.
	 * @param csString
	 *            The CS value to be returned for the state.
	 */
	WindowState(String echoString, String csString) {
		stringValue = echoString;
		csValue = csString;
	}

	/**
	 * @return The String for this state when reported by Echo.
	 */
	@Override
	public String toString() {
		return stringValue;
	}

	/**
	 * @return The String for this state when reported to CS.
	 */
	public String getCSString() {
		return csValue;
	}
}
