package uk.co.quarator.echo.device;

import uk.co.quarator.echo.enumerations.Orientation;

/**
 * Abstracts device queries so Echo can run with a substitute provider. DefaultDeviceDataProvider
 * is the Android implementation.
 */
public interface EchoDeviceDataProvider {

	/**
	 * Device ID.
	 * 
	 * @return String - The ID that you wish to be reported by echo for the
	 *         current device.
	 */
	String getDeviceId();

	/**
	 * A second ID for the device, kept for this install.
	 * 
	 * @return String - An ID that stays the same for as long as the app is installed.
	 */
	String getSecondaryId();

	/**
	 * Return the orientation of the device.
	 * 
	 * @return {@link uk.co.quarator.echo.enumerations.Orientation} reflecting the
	 *         current device orientation.
	 */
	Orientation getOrientation();

	/**
	 * Tells the module if a screen reader is enabled.
	 * 
	 * @return boolean reflecting if a screen reader is enabled.
	 */
	boolean isScreenReaderEnabled();

	/**
	 * Detects the state of the network.
	 * 
	 * @return boolean reflecting if any of the networks available are currently
	 *         connected.
	 */
	boolean isNetworkOnline();

	/**
	 * Width of the screen.
	 * 
	 * @return int reflecting the device screen width.
	 */
	int getScreenWidth();

	/**
	 * Height of the screen.
	 * 
	 * @return int reflecting the device screen height.
	 */
	int getScreenHeight();

	/**
	 * Outputs "logging" information.
	 * log(TAG, MSG)
	 * @param tag The description of the calling function. Typically: ModuleName::FunctionName()
	 * @param msg The message to be displayed.
	 */
	void debugLog(String tag, String msg);
}
