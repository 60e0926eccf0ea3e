package uk.co.quarator.auth;

import uk.co.quarator.http.request.Request2;

class HttpsOnlyPolicy implements AuthCheck {

    @Override
    public boolean isValid(Request2 request) {
        return request.url.startsWith("https://");
    }
}
