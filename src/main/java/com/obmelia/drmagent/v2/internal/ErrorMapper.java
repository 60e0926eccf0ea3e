/*
 * Translates native return codes into DRMError values through one switch, with several alias
 * methods that all delegate to it.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMError;

/**
 * Maps the native agent's return codes to DRMErrors: 0 is SUCCESS, unknown codes are
 * GENERAL_DRM_ERROR.
 */
public final class ErrorMapper {

    private ErrorMapper() {
    }

    /**
     * Several codes can share a value: -7 and -14 both give NO_RIGHTS. Any code not listed,
     * positive ones included such as 1, gives GENERAL_DRM_ERROR, so a new native code needs its
     * own case here.
     */
    public static DRMError toDRMError(int code) {
        switch (code) {
            case 0:
                return DRMError.SUCCESS;
            case -7:
            case -14:
                return DRMError.NO_RIGHTS;
            case -8:
                return DRMError.IO_ERROR;
            case -16:
                return DRMError.DRM_DATABASE_KEY_MISMATCH;
            case -20:
                return DRMError.UNTRUSTED_TIME;
            case -22:
                return DRMError.POLICY_CHECK_FAILURE;
            case -44:
                return DRMError.IO_NETWORK_ERROR;
            case -49:
                return DRMError.IO_HTTP_ERROR;
            case -50:
                return DRMError.ENTITLEMENT_PROCESSING_ERROR;
            case -52:
                return DRMError.IO_HTTP_OFFLINE_MODE_ERROR;
            case -53:
                return DRMError.API_USAGE_EXPIRED;
            case -54:
                return DRMError.DEVICE_NOT_TIED;
            case -55:
                return DRMError.RAD_PARSE_ERROR;
            default:
                return DRMError.GENERAL_DRM_ERROR;
        }
    }

    /**
     * toDrmError, map and fromNativeCode all return this method's result, so the switch above is
     * the only place to change the mapping.
     */
    public static DRMError toDrmError(int code) {
        return toDRMError(code);
    }

    public static DRMError map(int code) {
        return toDRMError(code);
    }

    public static DRMError fromNativeCode(int code) {
        return toDRMError(code);
    }
}
