package com.cytavex.hss;

import java.util.Map;

/**
 * Lets the application send licence requests itself. Returning true means the application sends it and
 * later answers through HSSAgent.processLicenseResponse(requestId, response).
 */
public interface HSSLicenseAcquisitionDeledate {
    boolean onHSSShouldSendLicenseRequest(int requestId, int drmType, byte[] keyId, byte[] spcData, String assetId,
                                          String licenseUrl, Map<String, String> postUrlParams);
}
