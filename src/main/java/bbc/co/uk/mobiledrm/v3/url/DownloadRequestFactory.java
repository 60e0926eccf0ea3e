/*
 * Builds a download's DrmRequest from its id, URI and task number.
 */
package bbc.co.uk.mobiledrm.v3.url;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;

import java.net.URI;

public interface DownloadRequestFactory {
    DrmRequest createRequest(String id, URI uri, int taskId);
}
