/*
 * Kinds of entitlement data an install request can carry; the request stores one, and maps four
 * content types onto the PR_ values.
 */
package com.obmelia.drmagent.v2;

/**
 * The {@link InstallEntitlementRequest} type.
 */
public enum InstallEntitlementRequest$InstallEntitlementRequestType {
    OMA_RIGHTS,
    OMA_BINARY_RIGHTS,
    OMA_TRIGGER,
    OMA_BINARY_TRIGGER,
    OMA_RIGHTS_PDU,
    
    WM_LICENSE_RESPONSE,
    PR_INITIATOR,
    PR_LICENSE_RESPONSE,
    PR_JOIN_DOMAIN_RESPONSE,
    PR_REVOCATION_DATA
}
