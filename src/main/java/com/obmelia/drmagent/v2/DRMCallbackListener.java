/*
 * Three callbacks: errors with the URI they concern, media descriptors that the listener may
 * replace, and notice of silent acquisitions carrying their AcquireLicenseRequest.
 */
package com.obmelia.drmagent.v2;

import java.net.URI;

/**
 * Receives the agent's errors and media descriptors, and hears of silent license acquisitions.
 */
public interface DRMCallbackListener {

    void errorReceived(DRMError drmError, URI uri);

    /**
     * @return the descriptor to use instead, or null to keep it unchanged.
     */
    String mediaDescriptorReceived(String mediaDescriptor, URI uri);

    void silentEntitlementAcquisitionInitiated(AcquireLicenseRequest acquireLicenseRequest);
}
