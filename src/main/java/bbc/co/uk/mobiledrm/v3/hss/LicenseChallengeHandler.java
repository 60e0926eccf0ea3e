/*
 * Receives a download's licence challenge together with the SDK's callback and returns a boolean
 * to the SDK.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.ParameterRunnable;

interface LicenseChallengeHandler {

    boolean handleChallenge(DownloadItem download, int type, ParameterRunnable runnable);
}
