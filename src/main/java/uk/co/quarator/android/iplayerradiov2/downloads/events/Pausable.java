package uk.co.quarator.android.iplayerradiov2.downloads.events;

/**
 * Reports whether the device is on Wi-Fi and whether it has any connection.
 */
public interface Pausable {
    boolean isOnWifi();

    boolean isConnected();
}
