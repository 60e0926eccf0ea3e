/*
 * Holds the license server's response bytes, optional custom data and an optional join-domain
 * handler for one join.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMJoinDomainHandler;

/**
 * A request to join the domain that a license server asked for, made from the server's license
 * response. Without a handler the agent joins silently.
 */
public class JoinDomainRequest {

    private final byte[] acquireLicenseResponse;
    private String customData;
    private PlayReadyDRMJoinDomainHandler joinDomainHandler;

    public JoinDomainRequest(byte[] acquireLicenseResponse) {
        // A null response fails at construction with IllegalArgumentException, so
        // getAcquireLicenseResponse never returns null.
        AgentLog.checkNotNull("acquireLicenseResponse", acquireLicenseResponse);
        this.acquireLicenseResponse = acquireLicenseResponse;
    }

    public byte[] getAcquireLicenseResponse() {
        // Returns the array itself, not a copy, so changes made through it show in the request.
        return acquireLicenseResponse;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public PlayReadyDRMJoinDomainHandler getDrmJoinDomainHandler() {
        return joinDomainHandler;
    }
}
