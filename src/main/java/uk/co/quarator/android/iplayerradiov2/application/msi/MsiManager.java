package uk.co.quarator.android.iplayerradiov2.application.msi;

/**
 * Provides the current status of MSI,
 * and allows users to listen for when it changes.
 */
public interface MsiManager {
    /**
     * Returns the current MSI status
     *
     * @return MsiStatus
     */
    MsiStatus getStatus();


    /**
     * True only when the user is signed out and the policy requires mandatory sign-in.
     */
    boolean isMandatory();

    /**
     * Adds a listener to track changes for status.
     *
     * @param listener MsiStatusListener
     */
    void addListener(MsiStatusListener listener);

    /**
     * Removes a listener.
     *
     * @param listener MsiStatusListener
     */
    void removeListener(MsiStatusListener listener);
}
