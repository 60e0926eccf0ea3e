/*
 * Both fields are package-private; data starts null and the type starts as SUCCESS.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * Filled by the native agent when it installs an entitlement: the response data and the name of
 * the InstallEntitlementResponseType, SUCCESS unless the native agent says otherwise.
 */
final class NativeInstallLicenseResponseHolder {

    byte[] responseData;

    /**
     * Stays SUCCESS unless overwritten, so a holder the native side never fills reads as a
     * success.
     */
    String responseType = "SUCCESS";
}
