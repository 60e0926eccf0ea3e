/*
 * Three protection schemes plus CLEARTEXT; AcquireLicenseRequest reports one from its handler or
 * from its content.
 */
package com.obmelia.drmagent.v2;

/**
 * The DRM schemes the agent knows of; CLEARTEXT is content without protection.
 */
public enum DRMScheme {
    PLAYREADY,
    WMDRM,
    OMA_V20,
    CLEARTEXT
}
