/*
 * Four kinds of PlayReady entitlement payload: license, join domain, revocation data and initiator
 * XML.
 */
package com.obmelia.drmagent.v2;

/**
 * Mime types of the entitlement data an InstallEntitlementRequest can carry.
 */
public enum DRMContentType {
    DRM_MIMETYPE_PR_LICENSE_STRING,
    DRM_MIMETYPE_PR_JOIN_DOMAIN_STRING,
    DRM_MIMETYPE_PR_REVOCATION_DATA,
    DRM_MIMETYPE_PR_INITIATOR_XML_STRING
}
