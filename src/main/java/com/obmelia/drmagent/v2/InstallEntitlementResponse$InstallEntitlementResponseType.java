/*
 * Outcomes an entitlement install can report back to the caller.
 */
package com.obmelia.drmagent.v2;

public enum InstallEntitlementResponse$InstallEntitlementResponseType {
	SUCCESS,
	JOIN_DOMAIN_REQUIRED,
	LICENSE_ACKNOWLEDGEMENT_REQUESTED
}
