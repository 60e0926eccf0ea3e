package com.cytavex.splayer;

/**
 * Lets the application take part in PlayReady licence acquisition.
 */
public interface SPlayerPlayreadyHandler {
    /** Sends the challenge itself and puts the response in dataRet; true if it did. */
    boolean onPlayreadyLicenseRequest(String url, String postData, StringBuffer dataRet);

    /** Fills in the url and custom data for the challenge; false leaves the player's own. */
    boolean onPlayreadyLicenseNeeded(String keyId, StringBuffer url, StringBuffer data);
}
