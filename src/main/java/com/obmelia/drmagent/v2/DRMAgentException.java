/*
 * An unchecked exception whose constructors all funnel into the three-argument one, so getDRMError
 * is null only when a caller passes null explicitly.
 */
package com.obmelia.drmagent.v2;

/**
 * Thrown by the agent; carries the DRMError that describes the failure, GENERAL_DRM_ERROR when none
 * is given.
 */
public class DRMAgentException extends RuntimeException {

    private final DRMError drmError;

    public DRMAgentException(String message) {
        this(message, DRMError.GENERAL_DRM_ERROR, null);
    }

    public DRMAgentException(String message, Throwable cause) {
        this(message, DRMError.GENERAL_DRM_ERROR, cause);
    }

    public DRMAgentException(String message, DRMError drmError) {
        this(message, drmError, null);
    }

    public DRMAgentException(String message, DRMError drmError, Throwable cause) {
        // Message and cause go to RuntimeException, so getMessage and getCause behave as usual.
        super(message, cause);
        this.drmError = drmError;
    }

    public DRMError getDRMError() {
        return drmError;
    }
}
