/*
 * Runs from CLOSED through the open and downloading states, then closing and releasing, ending at
 * RELEASED.
 */
package com.obmelia.drmagent.v2;

/**
 * Life cycle of a DRMContent instance.
 */
public enum DRMContentState {
    CLOSED,
    INITIALIZED,
    OPEN,
    DOWNLOADING,
    OPEN_AND_DOWNLOADING,
    CLOSING,
    RELEASING,
    RELEASED
}
