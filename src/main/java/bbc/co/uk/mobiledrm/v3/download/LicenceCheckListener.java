package bbc.co.uk.mobiledrm.v3.download;

public interface LicenceCheckListener {
    /**
     * Reasons a licence check for downloaded content can fail.
     */
    enum LicenceError {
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
    interface Callback {
        void onSuccess();

        void onError(LicenceError e);
    }

}
