/*
 * Declares a one-shot licence check: an implementation reports the outcome by calling the
 * listener's onSuccess, or onFailure with one of the Failure constants.
 */
package bbc.co.uk.mobiledrm.v3.download;

/**
 * A check of the download SDK's licence, reported once through the listener.
 */
public interface LicenceCheck {
    void check(Listener listener);

    /**
     * Reasons a licence check for downloaded content can fail.
     */
    enum Failure {
        UNKNOWN_ERROR_CODE,
        UNKNOWN_EXCEPTION,
        NO_LICENCE_KEY,
        NO_LICENCE,
        LICENCE_EXPIRED,
        WRONG_PARAMETERS,
        LICENCE_CORRUPTED
    }

    /**
     * Result of a licence check for downloaded content.
     */
    interface Listener {
        void onSuccess();

        void onFailure(Failure e);
    }

}
