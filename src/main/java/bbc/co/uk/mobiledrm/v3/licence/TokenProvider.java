/*
 * Gives the token that LicenseFetcherImpl uses as the license request URL.
 */
package bbc.co.uk.mobiledrm.v3.licence;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;

public interface TokenProvider {
    String getToken(DrmRequest request);
}
