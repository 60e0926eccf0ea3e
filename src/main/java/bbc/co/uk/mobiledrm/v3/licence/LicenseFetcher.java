/*
 * Callback-based license request: the result arrives as a body string on success or as a DrmError
 * on failure.
 */
package bbc.co.uk.mobiledrm.v3.licence;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;

public interface LicenseFetcher {
    void requestLicense(DrmRequest request, LicenseCallback callback);

    interface LicenseCallback {
        void onSuccess(String body);
        void onError(DrmError drmError);
    }
}
