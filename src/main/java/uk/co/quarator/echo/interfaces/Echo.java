package uk.co.quarator.echo.interfaces;

/**
 * The public Echo API: the AV and lifecycle actions plus version and device queries.
 * getLogicalVersion and getBuildVersion are deprecated but kept for existing callers.
 */
public interface Echo extends AVActions, LifecycleActions {
    
    /**
     * Method to return the Echo library version.
     * 
     * @return String representation of the Echo library version.
     */
    String getImplementationVersion();
    
    /**
     * API version of the library.
     * 
     * @return String representation of the API being used.
     */
    String getAPIVersion();
    
    /**
     * @return String
     * 
     */
    @Deprecated
    String getLogicalVersion();

    /**
     * @return String
     */
    @Deprecated
    String getBuildVersion();

    /**
     * Get the device identifier that is being reported by this Echo instance.
     * 
     * @return String representing the device that Echo is running on.
     */
    String getDeviceId();
}
