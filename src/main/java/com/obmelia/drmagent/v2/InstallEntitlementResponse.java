/*
 * Mutable holder for the result of installing entitlements: an outcome type and a byte buffer.
 * Both fields start null, and the setters store the given references as is. The array returned by
 * the getter is therefore the same one that was set, and changing it changes the response.
 */
package com.obmelia.drmagent.v2;

public class InstallEntitlementResponse {
    private byte[] mInstallEntitlementResponseBuffer;
    private InstallEntitlementResponse$InstallEntitlementResponseType mInstallEntitlementResponseType;

    public byte[] getInstallEntitlementResponseBuffer() {
        return mInstallEntitlementResponseBuffer;
    }

    public void setInstallEntitlementResponseBuffer(final byte[] installEntitlementResponseBuffer) {
        this.mInstallEntitlementResponseBuffer = installEntitlementResponseBuffer;
    }

    public InstallEntitlementResponse$InstallEntitlementResponseType getInstallEntitlementResponseType() {
        return mInstallEntitlementResponseType;
    }

    public void setInstallEntitlementResponseType(final InstallEntitlementResponse$InstallEntitlementResponseType installEntitlementResponseType) {
        this.mInstallEntitlementResponseType = installEntitlementResponseType;
    }
}
