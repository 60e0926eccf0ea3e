package uk.co.quarator.iDAuth.session;

import uk.co.quarator.iDAuth.token.RefreshToken;

public interface TokenRefresher {

    /**
     * Reports whether a refresh succeeded, with a status and message on failure.
     */
    interface RefreshListener {
        void onSuccess();
        void onFailure(int status, String message);
    }

    void refresh(RefreshToken refreshToken, RefreshListener listener);

}
