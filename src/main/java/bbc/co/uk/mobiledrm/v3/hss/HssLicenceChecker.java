/*
 * Runs SDK initialisation as a licence check and reports the outcome to a LicenceCheck.Listener.
 * check builds a fresh parameter set, optionally turns logging on, and initialises the agent with
 * the security adapter and the licence key bytes. On success it registers the connectivity
 * callback and then notifies the listener. On failure it maps the agent's reason code to a
 * Failure, and any thrown Exception or Error becomes UNKNOWN_EXCEPTION.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

import bbc.co.uk.mobiledrm.v3.download.LicenceCheck;
import bbc.co.uk.mobiledrm.v3.download.LicenceCheck.Failure;

import com.cytavex.hss.HSSParams;
import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.tools.requests.RQMLog;

public class HssLicenceChecker implements LicenceCheck {

    private Context appContext;
    private boolean wifiOnly;
    private HssAgent agent;
    private HSSSecurityHandler securityHandler;
    private ContentBytes licenceKeySource;
    private boolean debugLogs;

    HssLicenceChecker(HssAgent agent, Context context, ReleaseCallback securityListener, ContentBytes licenceKeySource, boolean debugLogs, boolean wifiOnly, ConnectivityCallback onSuccess) {
        this.agent = agent;
        this.wifiOnly = wifiOnly;
        this.appContext = context.getApplicationContext();
        // SDK security events reach the ReleaseCallback through this adapter.
        this.securityHandler = new SecurityEventAdapter(securityListener);
        this.licenceKeySource = licenceKeySource;
        this.debugLogs = debugLogs;
        this.onSuccess = onSuccess;
    }

    /**
     * Rebuilt on every check call; the field holds only the set from the most recent call.
     */
    private HSSParams params;
    private ConnectivityCallback onSuccess;

    @Override
    public void check(LicenceCheck.Listener listener) {
        try {
            params = createParams();

            // Runs after createParams, which switches both log flags off, so debug mode overrides
            // those defaults.
            if (debugLogs) {
                params.playerLogsEnabled = true;
                params.hssLogsEnabled = true;
                RQMLog.setLogLevel(100);
            }

            if (agent.initialize(appContext, params, securityHandler , licenceKeySource.getBytes())) {
                // The connectivity callback is registered before listener.onSuccess, and only when
                // initialisation succeeded.
                onSuccess.register();
                listener.onSuccess();
            } else {
                listener.onFailure(mapErrorCode());
            }
        } catch (Exception | Error e) {
           // Catching Error as well means linkage and similar errors reach the listener as a
           // failure instead of propagating out of check.
           listener.onFailure(Failure.UNKNOWN_EXCEPTION);
        }
    }
    /**
     * Maps the SDK failure reason to a Failure; any code outside 1 to 5 becomes
     * UNKNOWN_ERROR_CODE.
     */
    private Failure mapErrorCode() {
        switch (agent.getInitializeFailedReason()) {
            case 1:
                return Failure.NO_LICENCE_KEY;
            case 2:
                return Failure.NO_LICENCE;
            case 3:
                return Failure.LICENCE_EXPIRED;
            case 4:
                return Failure.WRONG_PARAMETERS;
            case 5:
                return Failure.LICENCE_CORRUPTED;
        }

        return Failure.UNKNOWN_ERROR_CODE;
    }

    private HSSParams createParams() {
        HSSParams params = new HSSParams();
        params.autoDeleteExpired = false;
        applyPauseSettings(params);
        disableEagerDownloadLibs(params);
        // Wi-Fi-only selects constraint value 8 and otherwise 1; the builder defaults wifiOnly to
        // true.
        if (wifiOnly) {
            params.defaultNetworkConstraints = 8;
        } else {
            params.defaultNetworkConstraints = 1;
        }
        params.autoSelectSaveLocation = false;
        // Caps the SDK at two simultaneous downloads.
        params.maxSimultaneousDownloads = 2;

        params.hssLogsEnabled = false;
        params.playerLogsEnabled = false;
        return params;
    }

    private void applyPauseSettings(HSSParams params) {
        params.pauseDownloadsWhenPlaying = true;
    }

    private void disableEagerDownloadLibs(HSSParams params) {
        params.downloadLibsRightAway = false;
    }
}
