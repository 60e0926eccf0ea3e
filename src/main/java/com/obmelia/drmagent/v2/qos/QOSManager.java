package com.obmelia.drmagent.v2.qos;

import java.util.List;
import java.util.UUID;

/**
 * This interface contains methods for retrieving and managing statistics.
 */
public interface QOSManager {

    /**
     * Determines whether QOS is currently enabled.
     * @return true if QOS has been enabled, false otherwise
     */
    boolean isQOSEnabled();

    /**
     * Retrieves playback statistics for the specified session identifier.
     * @param sessionID session identifier
     * @return an instance of {@link QOSInfo.PlaybackStatistics}
     */
    QOSInfo.PlaybackStatistics getPlaybackStatistics(UUID sessionID);

    /**
     * Clears playback statistics for the specified session identifier.
     * @param sessionID session identifier
     */
    void clearPlaybackStatistics(UUID sessionID);

    /**
     * Helper method for obtaining all session identifiers at once.
     * @return a list of identifiers
     */
    List<UUID> getSessionIdentifiers();

    /**
     * Clears playback statistics for all session identifiers.
     */
    void clearPlaybackStatistics();

    /**
     * Retrieves network related statistics that are not stored per session.
     * @return an instance of {@link QOSInfo.NetworkStatistics}
     */
    QOSInfo.NetworkStatistics getNetworkStatistics();

    /**
     * Resets the current stored network statistics.
     */
    void clearNetworkStatistics();
}
