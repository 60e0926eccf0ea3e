package uk.co.quarator.android.iplayerradiov2.listoperations;

/**
 * Definitions for operations that can be performed on lists.
 */
public enum ListOperation {
    /**
     * Add.
     */
    ADD,

    /**
     * Remove.
     */
    REMOVE
}
