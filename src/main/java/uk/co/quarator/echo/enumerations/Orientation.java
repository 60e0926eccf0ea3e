package uk.co.quarator.echo.enumerations;

/**
 * Enum which represents the device's current orientation.
 * 
 */
public enum Orientation {
	/**
	 * This enum value is used to indicate the device is in portrait mode (held
	 * vertically).
	 */
	PORTRAIT,
	/**
	 * This enum value is used to indicate the device is in landscape mode (held
	 * horizontally).
	 */
	LANDSCAPE,
	/**
	 * This enum value is used to indicate the device is in an unknown
	 * orientation.
	 */
	UNKNOWN
}
