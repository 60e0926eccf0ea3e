/*
 * Connectivity queries implemented by ConnectivityChecker.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

public interface NetworkChecker {

	boolean isWifiConnected();

	boolean isNetworkAvailable();
}
