package uk.co.quarator.android.iplayerradiov2.listoperations;

/**
 * Results of operations performed on lists.
 */
public enum ListOperationResult {
    /**
     * The operation was successful.
     */
    SUCCESS,

    /**
     * The operation was a failure.
     */
    FAILURE
}
