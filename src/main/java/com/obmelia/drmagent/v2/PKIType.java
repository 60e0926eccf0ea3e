/*
 * Two PKI kinds; PLAYREADY reaches native code as 0 and WMDRM as 1.
 */
package com.obmelia.drmagent.v2;

/**
 * Kinds of PKI data that {@link DRMAgent.DRMAgentFactory#installPKI} installs; the native agent
 * receives the ordinal.
 */
public enum PKIType {
    PLAYREADY,
    WMDRM
}
