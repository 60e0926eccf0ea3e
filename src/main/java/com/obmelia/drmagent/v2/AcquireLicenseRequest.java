/*
 * Bundles the content, an optional acquisition handler, optional custom data and an async flag for
 * one license acquisition.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.AgentLog;

/**
 * A request to acquire a license for a content, handed to {@link DRMAgent#acquireLicense}. Without
 * a handler the agent acquires silently; the requested scheme is the handler's, else the content's.
 * The acquisition runs on the calling thread unless asynchronous use is asked for.
 */
public class AcquireLicenseRequest {

    private final DRMContent drmContent;
    private final DRMLicenseAcquisitionHandler handler;
    private String customData;
    /**
     * False by default; setUseAsync(true) must be called before the request is handed over for
     * acquisition to run off the calling thread.
     */
    private boolean useAsync = false;

    public AcquireLicenseRequest(DRMContent drmContent) {
        this(drmContent, null);
    }

    public AcquireLicenseRequest(DRMContent drmContent, DRMLicenseAcquisitionHandler handler) {
        // A null content fails here with IllegalArgumentException, so getDRMContent and
        // getDRMScheme can use it without checks.
        AgentLog.checkNotNull("drmContent", drmContent);
        this.drmContent = drmContent;
        this.handler = handler;
    }

    public DRMContent getDRMContent() {
        return drmContent;
    }

    public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() {
        return handler;
    }

    public DRMScheme getDRMScheme() {
        // The handler's required scheme wins over the content's own; for example, a handler
        // requiring PLAYREADY yields PLAYREADY whatever the content reports.
        return handler != null ? handler.getRequiredDRMScheme() : drmContent.getDRMScheme();
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public boolean useAsync() {
        return useAsync;
    }

    public void setUseAsync(boolean useAsync) {
        this.useAsync = useAsync;
    }
}
