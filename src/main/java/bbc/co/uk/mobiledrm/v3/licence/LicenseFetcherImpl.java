/*
 * Fetches a license over HTTP. The TokenProvider turns the DrmRequest into the address to request,
 * the Requester sends it, and the outcome goes to the LicenseCallback. A success delivers the
 * response body decoded as a string. A failure becomes a DrmError built from the HTTP response
 * when one exists, and from the network error's own code and message when it does not.
 */
package bbc.co.uk.mobiledrm.v3.licence;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;

import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

public final class LicenseFetcherImpl implements LicenseFetcher {
    private final Requester service;
    private final TokenProvider tokenProvider;

    public LicenseFetcherImpl(Requester service, TokenProvider tokenProvider) {
        this.service = service;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public void requestLicense(DrmRequest drmRequest, final LicenseCallback callback) {
        String token = tokenProvider.getToken(drmRequest);
        // The token is used directly as the request URL.
        Request2 request = RequestBuilder.forUrl(token).build();

        service.request(request, new Requester.SuccessListener() {
            @Override
            public void success(Response2 response) {
                // The bytes are decoded with the platform default charset.
                String license = new String(response.body);
                callback.onSuccess(license);
            }
        }, new Requester.ErrorListener() {
            @Override
            public void error(NetworkError networkError) {
                if (networkError.response != null) {
                    // A response without a body gives a DrmError with a null message.
                    String body = networkError.response.body != null
                            ? new String(networkError.response.body)
                            : null;
                    callback.onError(new DrmError(networkError.response.statusCode,
                            body));
                } else {
                    callback.onError(new DrmError(networkError.code, networkError.message));
                }
            }
        });
    }

}
