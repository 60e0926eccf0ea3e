package uk.co.quarator.iDAuth.session;

public interface TokenProvider {

    /**
     * The returned string is used as a request URL by RefreshRequest.
     */
    String getRefreshUrl();

}
