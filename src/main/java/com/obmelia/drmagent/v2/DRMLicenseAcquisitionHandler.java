/*
 * Given the content, the acquisition URL and the agent's challenge, fetches the license; it also
 * names the scheme it requires.
 */
package com.obmelia.drmagent.v2;

import java.net.URL;

/**
 * Acquires a license for a content from a license server, given the challenge the agent made.
 */
public interface DRMLicenseAcquisitionHandler {

    void acquireLicense(DRMContent drmContent, URL licenseAcquisitionUrl, String challenge);

    DRMScheme getRequiredDRMScheme();
}
